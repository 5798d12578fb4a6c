/*
 * Implements the ISDKApi channel contract for the default channel by sending most calls to the
 * aggregation server through LittleApiImp and opening server pages with ACTION_VIEW. Login stores
 * a result handler in JuheDemoLoginActivity's static loginSuccessCallBack field and then starts
 * that activity. The handler records userId, which pay and showUserCenter later send, and logout
 * clears it again. The Activity kept by init or login is reused by exitGame and openPage, so one
 * of those must run first. Server replies reach IFlashCallback with code 0 as success, while other
 * results are passed through or mapped to JUHE_RESULT codes.
 */
package com.norretia.juhesdk.app.channel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.norretia.juhesdk.activity.JuheDemoLoginActivity;
import com.norretia.juhesdk.interfaces.ISDKApi;
import com.norretia.juhesdk.interfaces.JuheDemoOnLoginSuccess;
import com.norretia.juhesdk.middle.common.JUHE_RESULT;
import com.norretia.juhesdk.middle.data.GameData;
import com.norretia.juhesdk.middle.data.PayInfo;
import com.norretia.juhesdk.middle.manager.ConfigManager;
import com.norretia.juhesdk.middle.manager.LittleApiImp;
import com.norretia.juhesdk.sdk.IFlashCallback;
import com.norretia.juhesdk.sdk.OnLoginCallback;
import com.norretia.juhesdk.web.WebAPICallback;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 默认渠道(渠道号0)：登录走聚合服务器的演示登录页，支付、角色上报等直接请求聚合服务器
 */
public class DefaultImp implements ISDKApi {
    private static final String TAG = "DefaultImp";
    /**
     * Activity last passed to init or login; exitGame and openPage use it, so it is null until one
     * of those has run.
     */
    private Activity activity;
    /**
     * Listener from the most recent login; switchAccount reuses it and logout reports to it.
     */
    private OnLoginCallback loginCallback;
    /**
     * Set from the login result's "userId" (optString gives "" when the key is absent) and reset
     * by logout; pay and showUserCenter send whatever value it holds at that moment.
     */
    private String userId = "";

    @Override
    public void init(Activity activity, IFlashCallback iFlashCallback, Bundle savedInstanceState) {
        this.activity = activity;
        // This channel needs no setup, so init only keeps the Activity and reports success at
        // once.
        iFlashCallback.onSuccess("default channel init success");
    }

    @Override
    public void pay(Context contextObject, PayInfo payInfo, final IFlashCallback iFlashCallback) {
        ConfigManager config = ConfigManager.instance();
        LittleApiImp.pay(config.getAppId(), config.getJuheChannel(), userId, payInfo, new WebAPICallback() {
            @Override
            public void onSuccess(JSONObject res) {
                // A reply with no "code" field counts as SERVER_ERROR (-1002), so it goes to
                // onFailed. Example: {"code":0,...} gives onSuccess with the whole JSON text, and
                // {"code":5,"msg":"x"} gives onFailed(5, "x").
                int code = res.optInt("code", JUHE_RESULT.SERVER_ERROR.code);
                if (code == 0) {
                    iFlashCallback.onSuccess(res.toString());
                } else {
                    iFlashCallback.onFailed(code, res.optString("msg"));
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // Every transport failure reaches the game as NETWORK_ERROR (-1003), whatever code
                // the web callback received.
                iFlashCallback.onFailed(JUHE_RESULT.NETWORK_ERROR.code, msg);
            }
        });
    }

    @Override
    public void switchAccount(Activity activity) {
        // Logging out first tells the old listener through onLogoutSuccess and clears userId
        // before the login page reopens; with no earlier login there is no listener to reuse, so
        // only the logout happens.
        logout();
        if (loginCallback != null) {
            login(activity, loginCallback);
        }
    }

    @Override
    public void login(Activity activity, final OnLoginCallback juHeLoginListener) {
        this.activity = activity;
        loginCallback = juHeLoginListener;
        // The static field is overwritten on every call, so only the latest login's listener
        // receives the login page's result.
        JuheDemoLoginActivity.loginSuccessCallBack = new JuheDemoOnLoginSuccess() {
            @Override
            public void onLoginSuccess(JSONObject loginResult) {
                // Stored before the game is notified, so a pay call made from inside
                // onLoginSuccess already carries the id.
                userId = loginResult.optString("userId");
                juHeLoginListener.onLoginSuccess(loginResult.toString());
            }

            @Override
            public void onLoginFailed(int code, String msg) {
                juHeLoginListener.onLoginFailed(code, msg);
            }
        };
        Intent intent = new Intent(activity, JuheDemoLoginActivity.class);
        // The configured channel number goes to the login page as the "channelId" extra.
        intent.putExtra("channelId", ConfigManager.instance().getJuheChannel());
        activity.startActivity(intent);
    }

    @Override
    public void getServerState(Activity activity, final IFlashCallback iFlashCallback) {
        ConfigManager config = ConfigManager.instance();
        LittleApiImp.getServerState(config.getAppId(), config.getJuheChannel(), new WebAPICallback() {
            @Override
            public void onSuccess(JSONObject res) {
                JSONObject data = res.optJSONObject("data");
                // Success needs both code 0 and a "data" object, and only that object is passed
                // on, not the whole reply; a missing code reads as -1 and fails.
                if (res.optInt("code", -1) == 0 && data != null) {
                    iFlashCallback.onSuccess(data.toString());
                } else {
                    // All other replies report SERVER_ERROR, whatever code the server sent.
                    iFlashCallback.onFailed(JUHE_RESULT.SERVER_ERROR.code, res.optString("msg"));
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                iFlashCallback.onFailed(JUHE_RESULT.NETWORK_ERROR.code, msg);
            }
        });
    }

    @Override
    public void exitGame() {
        // Confirming finishes the stored activity, which is the whole exit; the cancel button has
        // no listener and only dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setTitle("退出游戏")
                .setMessage("确定要退出游戏吗？")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    @Override
    public void submitGameData(GameData gameData, int juHeDataType) {
        ConfigManager config = ConfigManager.instance();
        // No callback is passed, so the outcome of this upload only appears in LittleApiImp's log.
        LittleApiImp.submitGameData(config.getAppId(), config.getJuheChannel(), gameData, juHeDataType);
    }

    @Override
    public void showUserCenter() {
        // LinkedHashMap keeps the query parameters in insertion order in the built URL.
        Map<String, String> query = new LinkedHashMap<>();
        query.put("appId", String.valueOf(ConfigManager.instance().getAppId()));
        query.put("userId", userId);
        openPage("userCenter", query);
    }

    @Override
    public void showContact(String roleId, String roleName, String serverId, String serverName) {
        Map<String, String> query = new LinkedHashMap<>();
        query.put("appId", String.valueOf(ConfigManager.instance().getAppId()));
        query.put("roleId", roleId);
        query.put("roleName", roleName);
        query.put("serverId", serverId);
        query.put("serverName", serverName);
        openPage("contact", query);
    }

    /**
     * 用户中心和客服中心是聚合服务器上的页面，用浏览器打开
     */
    private void openPage(String page, Map<String, String> query) {
        // HttpUrl.get inside getPageUrl throws IllegalArgumentException if the server address plus
        // page name is not a valid http or https URL.
        String url = LittleApiImp.getPageUrl(page, query);
        Log.d(TAG, "open " + url);
        // ACTION_VIEW hands the URL to whichever installed app handles web links.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    public void logout() {
        userId = "";
        if (loginCallback != null) {
            // The listener stays set after logout, so a later switchAccount can start a new login
            // with it.
            loginCallback.onLogoutSuccess("");
        }
    }

    @Override
    public void initSplashChannel(IFlashCallback iFlashCallback, Activity splashActivity) {
        // The default channel has no splash step, so it reports success with an empty message.
        iFlashCallback.onSuccess("");
    }

    /**
     * This channel keeps no lifecycle state, so this hook and the ones below do nothing.
     */
    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onBackPressed(Activity activity) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }
}

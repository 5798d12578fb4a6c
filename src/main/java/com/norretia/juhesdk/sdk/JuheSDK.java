/*
 * Static entry point the game calls for channel init, login, payment, lifecycle forwarding and
 * reporting. Almost every method fetches the channel object from SDKLoader, does nothing or fails
 * the callback when it is null, and otherwise forwards its arguments unchanged. init does its own
 * work first: it checks the application flag, prepares CommonUtils with the activity, may swap in
 * a cached server address and starts a CDN fetch, then runs channel init and an update check. init
 * and login wrap the game's callback so that LittleApiImp.sdkStage reports go out before the game
 * hears the result.
 */
package com.norretia.juhesdk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.norretia.juhesdk.app.JuHeApplication;
import com.norretia.juhesdk.middle.common.Constants;
import com.norretia.juhesdk.middle.common.JUHE_RESULT;
import com.norretia.juhesdk.middle.data.GameData;
import com.norretia.juhesdk.middle.data.PayInfo;
import com.norretia.juhesdk.middle.manager.ConfigManager;
import com.norretia.juhesdk.middle.manager.LittleApiImp;
import com.norretia.juhesdk.middle.view.CheckUpdateView;
import com.norretia.juhesdk.utils.CommonUtils;
import com.norretia.juhesdk.utils.GetWebUrlFromCDNTool;
import com.norretia.juhesdk.utils.JuHeToolUtils;
import com.norretia.juhesdk.web.WebAPICallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本类为SDK对外类，SDK启动后，游戏的所有功能API需要通过本类进行调用
 */
public class JuheSDK {
    /**
     * Log tag used by the network warning in init and the getChannelId trace logs.
     */
    private final static String TAG = "juhesdk_tag";

    /**
     * 初始化SDK，请在您游戏启动后在Activity的onCreate方法中进行调用
     *
     * @param activity Activity
     * @param cb       初始化结果回调
     */
    public static void init(final Activity activity, final IFlashCallback cb) {
        // Passes an empty Bundle rather than null, so this overload always hands the channel init
        // a non-null savedInstanceState.
        JuheSDK.init(activity, cb, new Bundle());

    }

    /**
     * Order matters here: the application check, CommonUtils setup and server address override all
     * finish before channel init, and the update check is sent right after initChannel returns
     * without waiting for cb, even when initChannel itself failed early.
     */
    public static void init(final Activity activity, final IFlashCallback cb, Bundle savedInstanceState) {
        /*
        判断application是否已经初始化完毕
         */
        if (!JuHeApplication.hasInJuHeApplication) {
            JuHeToolUtils.juHeToast(activity, "JuHeApplication未启动，初始化失败");
            // Fails with the fixed code -1 before CommonUtils or the network is touched; no stage
            // is reported and no update check is sent.
            cb.onFailed(-1, "app init failed");
            return;
        }
        final CommonUtils commonUtils = CommonUtils.instance();
        // Sets up the CommonUtils singleton with this activity; initChannel later reads the
        // activity context and device ids from it, so this call must stay before initChannel.
        commonUtils.init(activity);
        boolean network = commonUtils.isNetWorkActive();
        if (!network) {
            // A missing network is only logged; init carries on and the remote calls below are
            // still made.
            Log.d(TAG, "network is bad 网络已断开，请连接网络");
        }
        String juheCacheServerUrl = ConfigManager.instance().getJuheCacheServerUrl();
        // A non-empty cached address replaces one server constant: DEBUG_SERVER_URL when debug is
        // on, SERVER_URL otherwise, and the other one keeps its value; an empty cached string
        // leaves both unchanged.
        if (juheCacheServerUrl.length() > 0) {
            Log.d("juheCacheServerUrl", "Juhe获取的缓存server地址 =  " + juheCacheServerUrl);
            if (ConfigManager.instance().getIsDebug())
                Constants.DEBUG_SERVER_URL = juheCacheServerUrl;
            else
                Constants.SERVER_URL = juheCacheServerUrl;
        }

        /*
            从cdn中拉取最新正式环境服地址
         */
        new GetWebUrlFromCDNTool().beginFetch();

        /*
            检查SDK更新
         */
        final int juheChannel = ConfigManager.instance().getJuheChannel();
        // The app id, the channel and the app version name are the inputs the update check sends.
        final int appId = ConfigManager.instance().getAppId();
        String appVersionName = commonUtils.getAppVersionName();


        initChannel(activity, cb, savedInstanceState, juheChannel);

            // The update dialog depends only on this response, not on whether channel init
            // succeeded, so it can appear alongside an init failure.
            LittleApiImp.checkUpdate(appId, juheChannel, appVersionName, new WebAPICallback() {
                @Override
                public void onSuccess(JSONObject res) {
                    try {
                        JSONObject data = res.getJSONObject("data");
                        // Any non-zero need shows the dialog and is handed to the view as it is;
                        // for example data {need:1, url:...} shows it, while {need:0} shows
                        // nothing and url is never read.
                        final int need = data.getInt("need");
                        if (need != 0) {
                            // url is required once need is non-zero; if it is absent the
                            // JSONException below is hit and no dialog appears.
                            final String downloadUrl = data.getString("url");
                            String content = "";
                            // content is optional and the dialog gets an empty string when it is
                            // absent.
                            if (data.has("content")) {
                                content = data.getString("content");
                            }
                            CheckUpdateView v = new CheckUpdateView(activity, new CheckUpdateCallback() {
                                @Override
                                public void onCancelClick(String userId) {

                                }
                            });
                            // The view receives need, url and content before show, so all three
                            // are set by the time it is displayed.
                            v.setNeedUpdate(need);
                            v.setDownLoadUrl(downloadUrl);
                            v.setUpdateContent(content);
                            v.show();
                        }

                    } catch (JSONException e) {
                        // A missing data, need or url field ends here; the trace is printed and
                        // nothing is shown to the player.
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(int code, String msg) {

                }
            });

    }

    /**
     * 调用渠道SDK的初始化，并根据渠道设置设备唯一值
     *
     * @param activity           Activity
     * @param cb                 初始化结果回调
     * @param savedInstanceState Bundle
     * @param channelId          渠道号
     */
    private static void initChannel(final Activity activity, final IFlashCallback cb, Bundle savedInstanceState, final int channelId) {
        /*
            是否需要读取唯一值
         */
        final boolean needDeviceId = channelId != 35;
        // The flag is false only for channel 35. That channel gets no device id here, and the flag
        // is passed on to every stage report from this init.
        // With no channel, init fails at once with INIT_ERROR and no stage is reported, as login does.
        if (SDKLoader.instance().getSDK() == null) {
            cb.onFailed(JUHE_RESULT.INIT_ERROR.code, JUHE_RESULT.INIT_ERROR.msg);
            return;
        }
        // The channel's callback is wrapped: device id setup and stage reports run first, then the
        // game's cb receives the same userInfo or error.
        SDKLoader.instance().getSDK().init(activity, new IFlashCallback() {
            @Override
            public void onSuccess(String userInfo) {
                if (needDeviceId) {
                    // Channels 1 and 22 keep their id in the "Juhe" SharedPreferences under
                    // storage_android_id, so the value generated by getUniqueID on the first run
                    // is reused on every later launch.
                    if (channelId == 1 || channelId == 22) {
                        SharedPreferences prefs = CommonUtils.instance().getActivityContext().getSharedPreferences("Juhe", Context.MODE_PRIVATE);//获得一个sharedpreferences的对象
                        String prefsAndroidId = prefs.getString("storage_android_id", "");
                        // A stored non-empty value wins; getUniqueID is called only when the key
                        // is missing or empty.
                        if (!TextUtils.isEmpty(prefsAndroidId)) {
                            CommonUtils.instance().setmDeviceId(prefsAndroidId);
                        } else {
                            String deviceId = CommonUtils.instance().getUniqueID();
                            CommonUtils.instance().setmDeviceId(deviceId);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("storage_android_id", deviceId);
                            // commit writes synchronously on the calling thread, so the id is
                            // stored before the stage reports below go out; its boolean result is
                            // not checked.
                            editor.commit();
                        }
                    } else {
                        // Every other channel apart from 35 gets its id from
                        // getNoPermissionDeviceUniqueId on each init, and nothing is stored.
                        String deviceId = CommonUtils.instance().getNoPermissionDeviceUniqueId();
                        CommonUtils.instance().setmDeviceId(deviceId);
                    }
                }

                /*
                  初始化成功调用
                 */
                LittleApiImp.sdkStage(activity, 100, needDeviceId);
                LittleApiImp.sdkStage(activity, 102, needDeviceId);


                // Success reports 100 then 102 before the game's callback runs, and the channel's
                // userInfo is passed through unchanged.
                cb.onSuccess(userInfo);
            }

            @Override
            public void onFailed(int resultCode, String msg) {
                // Failure also reports 100, then 101 instead of 102, and passes the channel's code
                // and message through to the game.
                LittleApiImp.sdkStage(activity, 100, needDeviceId);
                LittleApiImp.sdkStage(activity, 101, needDeviceId);

                cb.onFailed(resultCode, msg);
            }
        }, savedInstanceState);
    }

    /**
     * 显示联系API
     */
    public static void showContact(String roleId, String roleName, String serverId, String serverName) {
        // Like most forwarders below, this becomes a silent no-op when no channel class could be
        // loaded.
        if (SDKLoader.instance().getSDK() != null) {
            SDKLoader.instance().getSDK().showContact(roleId, roleName, serverId, serverName);
        }
    }

    /**
     * 显示渠道用户中心
     */
    public static void showUserCenter() {
        if (SDKLoader.instance().getSDK() != null) {
            SDKLoader.instance().getSDK().showUserCenter();
        }
    }

    /**
     * 切换账号
     *
     * @param activity Activity
     */
    public static void switchAccount(Activity activity) {
        if (SDKLoader.instance().getSDK() != null) {
            SDKLoader.instance().getSDK().switchAccount(activity);
        }
    }

    /**
     * 调用登录API
     *
     * @param cb 登录结果回调，该回调请在SDK初始化完毕后再调用
     */
    public static void login(final Activity activity, final OnLoginCallback cb) {
        if (SDKLoader.instance().getSDK() == null) {

            // With no channel loaded, login fails at once with INIT_ERROR and reports no stage.
            cb.onLoginFailed(JUHE_RESULT.INIT_ERROR.code, JUHE_RESULT.INIT_ERROR.msg);
            return;
        }

        /*
         用户开始登陆调用
         */
        LittleApiImp.sdkStage(activity, 200, true);

        // Stage 200 is reported before the channel login starts; login always passes true for the
        // device flag, whereas init passes false for channel 35.
        SDKLoader.instance().getSDK().login(activity, new OnLoginCallback() {
            @Override
            public void onLoginSuccess(String userInfo) {
                /*
                  用户登陆成功调用
                 */
                LittleApiImp.sdkStage(activity, 500, true);

                // Success reports 500 before the game's callback.
                cb.onLoginSuccess(userInfo);
            }


            @Override
            public void onLoginFailed(int resultCode, String msg) {

                /*
                 用户登陆失败调用
                 */
                LittleApiImp.sdkStage(activity, 400, true);

                // Failure reports 400 before the game's callback, with the code and message
                // unchanged.
                cb.onLoginFailed(resultCode, msg);
            }

            @Override
            public void onLogoutSuccess(String userInfo) {

                // Logout and new-message events are relayed without any stage report.
                cb.onLogoutSuccess(userInfo);
            }

            @Override
            public void onHaveNewMessages() {

                cb.onHaveNewMessages();
            }
        });
    }

    /**
     * 注销登录API
     */
    public static void logout() {
        if (SDKLoader.instance().getSDK() != null) {
            SDKLoader.instance().getSDK().logout();
        }
    }

    /**
     * 对游戏数据的提交
     *
     * @param data GameData
     */
    public static void submitGameData(GameData data, int eventCode) {
        if (SDKLoader.instance().getSDK() != null) {
            SDKLoader.instance().getSDK().submitGameData(data, eventCode);
        }
    }


    /**
     * 充值API
     *
     * @param payInfo PayInfo
     * @param cb      IFlashCallback
     */
    public static void pay(Context context, final PayInfo payInfo, final IFlashCallback cb) {
        if (SDKLoader.instance().getSDK() == null) {
            // pay and getServerState fail with -1007 and their own message rather than INIT_ERROR
            // when no channel is loaded.
            cb.onFailed(-1007, "支付失败");
            return;
        }


        // The game's callback goes to the channel unwrapped, so a payment reports no stage here.
        SDKLoader.instance().getSDK().pay(context, payInfo, cb);


    }

    /**
     * 获取SDK服务器状态进行特定处理
     */
    public static void getServerState(Activity activity, final IFlashCallback cb) {
        if (SDKLoader.instance().getSDK() == null) {
            cb.onFailed(-1007, "获取状态失败");
            return;
        }
        SDKLoader.instance().getSDK().getServerState(activity, cb);
    }

    /**
     * 当您游戏启用**毫米第一个Activity（或Application）后，请在onStart方法中调用本方法
     *
     * @param activity Activity
     */
    public static void onStart(Activity activity) {
        // Each lifecycle forwarder below only relays to the channel; while the channel class fails
        // to load, SDKLoader retries the load on every call.
        if (SDKLoader.instance().getSDK() != null) {
            SDKLoader.instance().getSDK().onStart(activity);
        }
    }

    /**
     * 当您游戏启用**毫米第一个Activity（或Application）后，请在onRestart方法中调用本方法
     *
     * @param activity Activity
     */
    public static void onRestart(Activity activity) {
        if (SDKLoader.instance().getSDK() != null) {
            SDKLoader.instance().getSDK().onRestart(activity);
        }
    }

    /**
     * 当您游戏启用**毫米第一个Activity（或Application）后，请在onPause方法中调用本方法
     *
     * @param activity Activity
     */
    public static void onPause(Activity activity) {
        if (SDKLoader.instance().getSDK() != null) {
            SDKLoader.instance().getSDK().onPause(activity);
        }
    }

    /**
     * 当您游戏启用**毫米第一个Activity（或Application）后，请在onResume方法中调用本方法
     *
     * @param activity Activity
     */
    public static void onResume(Activity activity) {
        if (SDKLoader.instance().getSDK() != null) {
            SDKLoader.instance().getSDK().onResume(activity);
        }
    }

    /**
     * 当您游戏启用**毫米第一个Activity（或Application）后，请在onStop方法中调用本方法
     *
     * @param activity Activity
     */
    public static void onStop(Activity activity) {
        if (SDKLoader.instance().getSDK() != null) {
            SDKLoader.instance().getSDK().onStop(activity);
        }
    }

    /**
     * 按下返回键时调用
     * @param activity Activity
     */
    public static void onBackPressed(Activity activity) {
        if (SDKLoader.instance().getSDK() != null) {
            SDKLoader.instance().getSDK().onBackPressed(activity);
        }
    }

    /**
     * 当您游戏启用**毫米第一个Activity（或Application）后，请在onDestroy方法中调用本方法
     *
     * @param activity Activity
     */
    public static void onDestroy(Activity activity) {
        if (SDKLoader.instance().getSDK() != null) {
            SDKLoader.instance().getSDK().onDestroy(activity);
        }
    }

    /**
     * 当您游戏启用**毫米第一个Activity（或Application）后，请在onNewIntent方法中调用本方法
     *
     * @param intent Intent
     */
    public static void onNewIntent(Intent intent) {
        if (SDKLoader.instance().getSDK() != null) {
            SDKLoader.instance().getSDK().onNewIntent(intent);
        }
    }

    /**
     * 当您游戏启用**毫米第一个Activity（或Application）后，请在onActivityResult方法中调用本方法
     *
     * @param activity    Activity
     * @param requestCode 该值在Activity的api中必须
     * @param resultCode  该值在Activity的api中必须
     * @param data        Intent
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (SDKLoader.instance().getSDK() != null) {
            SDKLoader.instance().getSDK().onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * 当您游戏启用**毫米第一个Activity（或Application）后，请在onRequestPermissionsResult方法中调用本方法
     * 该方法在您进行权限请求时，将请求结果转发给SDK进行处理
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (SDKLoader.instance().getSDK() != null) {
            SDKLoader.instance().getSDK().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 当您游戏启用**毫米第一个Activity（或Application）后，请在onConfigurationChanged方法中调用本方法
     *
     * @param newConfig Configuration
     */
    public static void onConfigurationChanged(Configuration newConfig) {
        if (SDKLoader.instance().getSDK() != null) {
            SDKLoader.instance().getSDK().onConfigurationChanged(newConfig);
        }
    }

    /**
     * 当您的Activity调用onAttachedToWindow方法时候回调
     */
    public static void onAttachedToWindow() {
        if (SDKLoader.instance().getSDK() != null) {
            SDKLoader.instance().getSDK().onAttachedToWindow();
        }
    }

    /**
     * 当您游戏启用**毫米第一个Activity（或Application）后，请在finish方法中调用本方法
     */
    public static void finish() {
        if (SDKLoader.instance().getSDK() != null) {
            SDKLoader.instance().getSDK().finish();
        }
    }

    /**
     * activity的onWindowFocusChanged方法调用时
     *
     * @param hasFocus 有无焦点
     */
    public static void onWindowFocusChanged(boolean hasFocus) {
        if (SDKLoader.instance().getSDK() != null) {
            SDKLoader.instance().getSDK().onWindowFocusChanged(hasFocus);
        }
    }

    /**
     * activity的onSaveInstanceState方法调用时
     *
     * @param outState Bundle
     */
    public static void onSaveInstanceState(Bundle outState) {
        if (SDKLoader.instance().getSDK() != null) {
            SDKLoader.instance().getSDK().onSaveInstanceState(outState);
        }
    }

    /**
     * activity的onRestoreInstanceState方法调用时
     *
     * @param savedInstanceState Bundle
     */
    public static void onRestoreInstanceState(Bundle savedInstanceState) {
        if (SDKLoader.instance().getSDK() != null) {
            SDKLoader.instance().getSDK().onRestoreInstanceState(savedInstanceState);
        }
    }


    /**
     * 退出游戏时及点击退出按钮时调用
     */
    public static void exitGame() {
        if (SDKLoader.instance().getSDK() != null) {
            SDKLoader.instance().getSDK().exitGame();
        }
    }

    /**
     * 获取渠道的OaID
     */
    public static String getOaid() {
        if (SDKLoader.instance().getSDK() != null) {
            return SDKLoader.instance().getSDK().getOaid();
        }
        // Returns an empty string, not null, when no channel is loaded.
        return "";
    }

    /**
     * 游戏数据埋点
     *
     * @param type 埋点名称
     */
    public static void gameStage(String type) {
        // The toast needs an activity context, channel 0 and showReportToast set to "1". The event
        // is reported either way.
        if (CommonUtils.instance().getActivityContext() != null) {
            if (ConfigManager.instance().getJuheChannel() == 0) {
                if (ConfigManager.instance().getShowReportToast().equals("1"))
                    Toast.makeText(CommonUtils.instance().getActivityContext(), "gameStage埋点" + type + "成功！", Toast.LENGTH_SHORT).show();
            }
        }
        // The event is reported even when no activity context is set, for example before init has
        // run.
        LittleApiImp.gameStage(type);
    }

    /**
     * 获取渠道号
     */
    public static String getChannelId() {
        Log.d(TAG, "开始调用：getChannelId()");
        // The value comes from CommonUtils, not ConfigManager, and is logged both before and after
        // the lookup.
        String channelId = CommonUtils.instance().getChannelId();
        Log.d(TAG, "调用：getChannelId()返回值=" + channelId);
        return channelId;
    }

    /**
     * 获取游戏渠道号
     */
    @Deprecated
    public static String getGameChannelId() {

        return CommonUtils.instance().getGameChannelId();
    }

    /**
     * 获取当前的sdk版本号
     */
    public static String getJuHeSDKVersion() {
        return CommonUtils.instance().getJuHeSDKVersion();
    }

    public static String getExtrasParameters(Activity activity, String param) {
        try {
            // Looks up a string resource named param in the app's own package; getIdentifier
            // returns 0 for an unknown name, getString then throws, and the catch returns an empty
            // string, so for example param "abc" with no such resource yields "".
            return activity.getResources().getString(activity.getResources().getIdentifier(param, "string", activity.getPackageName()));
        } catch (Exception e) {
            return "";
        }

    }

    /**
     * 供TapTap渠道中游戏使用调用该方法跳转根据渠道设置的方法跳转到商店评价页面
     */
    public static void tapTapOpenReview() {
        if (SDKLoader.instance().getSDK() != null) {
            SDKLoader.instance().getSDK().tapTapOpenReview();
        }
    }

    /**
     * 获取APP的包版本号
     */
    public static String getAppPackageVersion() {
        return CommonUtils.instance().getAppVersionName();
    }


    /**
     * 获取APP的包构建号
     */
    public static String getAppPackageBuild() {
        // The build number comes from CommonUtils as a String, not as the integer version code.
        return CommonUtils.instance().getAppVersionCode();

    }

    /**
     * 获取APP的包名
     */
    public static String getAppPackageName() {
        return CommonUtils.instance().getPackageName();

    }

    /**
     * 供渠道客服中心清理webview 缓存
     */
    public static void clearWebCache() {
        if (SDKLoader.instance().getSDK() != null) {
            SDKLoader.instance().getSDK().clearWebCache();
        }

    }

    /**
     * 游戏数据埋点上报
     *
     * @param event  事件名称
     * @param extras 拓展对象
     */
    public static void eventRecord(String event, Bundle extras) {
        if (SDKLoader.instance().getSDK() != null) {
            SDKLoader.instance().getSDK().eventRecord(event, extras);
        }
    }

}

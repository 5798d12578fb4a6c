/*
 * Client for the aggregation server. Each public call builds an ordered form that starts with
 * appId and channel, adds its own fields, and hands it to post. post sends the form to the server
 * address plus an endpoint name through one shared OkHttpClient and calls WebAPICallback on the
 * main thread. Any JSON object reply goes to onSuccess regardless of HTTP status, and URL,
 * transport and parse errors go to onFailure. Report calls pass no callback, so their results only
 * reach the log. The address comes from Constants and ConfigManager's debug flag, so
 * ConfigManager.init must run first.
 */
package com.norretia.juhesdk.middle.manager;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.norretia.juhesdk.middle.common.Constants;
import com.norretia.juhesdk.middle.common.JUHE_RESULT;
import com.norretia.juhesdk.middle.data.GameData;
import com.norretia.juhesdk.middle.data.PayInfo;
import com.norretia.juhesdk.utils.CommonUtils;
import com.norretia.juhesdk.web.WebAPICallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 聚合服务器接口：请求在后台线程发出，结果在主线程回调
 */
public class LittleApiImp {
    private static final String TAG = "LittleApiImp";
    /**
     * One client serves every request, so its connection pool and dispatcher are shared; connect
     * and read each time out after 15 seconds, which surfaces through onFailure.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    /**
     * 当前使用的服务器地址，debug时为测试服
     */
    public static String getServerUrl() {
        // The debug address is chosen when ConfigManager reports debug mode (JUHE_DEBUG true).
        String url = ConfigManager.instance().getIsDebug() ? Constants.DEBUG_SERVER_URL : Constants.SERVER_URL;
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * 服务器上的页面地址(用户中心、客服中心等)
     */
    public static String getPageUrl(String page, Map<String, String> query) {
        // HttpUrl.get throws IllegalArgumentException for a combined address that is not a valid
        // http or https URL; unlike post, this method does not catch it.
        HttpUrl.Builder builder = HttpUrl.get(getServerUrl() + page).newBuilder();
        for (Map.Entry<String, String> e : query.entrySet()) {
            // addQueryParameter percent-encodes each key and value, adding them in the map's
            // iteration order.
            builder.addQueryParameter(e.getKey(), e.getValue());
        }
        return builder.build().toString();
    }

    /**
     * Every request starts with these two fields, and LinkedHashMap keeps the form fields in
     * insertion order.
     */
    private static Map<String, String> params(int appId, int channel) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("appId", String.valueOf(appId));
        params.put("channel", String.valueOf(channel));
        return params;
    }

    /**
     * 登录验证
     *
     * @param data    渠道登录数据(JSON字符串)
     * @param userId  渠道用户id，没有时传null
     * @param token   渠道token，没有时传null
     */
    public static void juheLogin(int appId, int channel, String data, String userId, String token, WebAPICallback cb) {
        Map<String, String> params = params(appId, channel);
        params.put("data", data);
        // A null userId or token is left out of the map, while a null data stays in the map and is
        // dropped later by post.
        if (userId != null) {
            params.put("userId", userId);
        }
        if (token != null) {
            params.put("token", token);
        }
        post("login", params, cb);
    }

    /**
     * 检查更新
     */
    public static void checkUpdate(int appId, int channel, String versionName, WebAPICallback cb) {
        Map<String, String> params = params(appId, channel);
        params.put("versionName", versionName);
        post("checkUpdate", params, cb);
    }

    /**
     * SDK阶段上报
     *
     * @param needDeviceId 是否带上设备唯一值
     */
    public static void sdkStage(Activity activity, int stage, boolean needDeviceId) {
        ConfigManager config = ConfigManager.instance();
        Map<String, String> params = params(config.getAppId(), config.getJuheChannel());
        params.put("stage", String.valueOf(stage));
        if (needDeviceId) {
            // Sends whatever id setmDeviceId last stored, which is "" until then.
            params.put("deviceId", CommonUtils.instance().getmDeviceId());
        }
        // No callback is passed, so post only logs the result; gameStage and submitGameData work
        // the same way.
        post("sdkStage", params, null);
    }

    /**
     * 游戏埋点上报
     */
    public static void gameStage(String type) {
        ConfigManager config = ConfigManager.instance();
        Map<String, String> params = params(config.getAppId(), config.getJuheChannel());
        params.put("type", type);
        params.put("deviceId", CommonUtils.instance().getmDeviceId());
        post("gameStage", params, null);
    }

    /**
     * 下单支付，返回code为0时订单已支付
     */
    public static void pay(int appId, int channel, String userId, PayInfo payInfo, WebAPICallback cb) {
        Map<String, String> params = params(appId, channel);
        params.put("userId", userId);
        params.put("cpOrderId", payInfo.getCpOrderId());
        params.put("amount", payInfo.getAmount());
        params.put("productId", payInfo.getProductId());
        params.put("productName", payInfo.getProductName());
        params.put("serverId", payInfo.getServerId());
        params.put("serverName", payInfo.getServerName());
        params.put("roleId", payInfo.getRoleId());
        params.put("roleName", payInfo.getRoleName());
        // The primitive level is always sent, as "0" when unset; null string fields are dropped in
        // post.
        params.put("roleLevel", String.valueOf(payInfo.getRoleLevel()));
        params.put("extraParam", payInfo.getExtraParam());
        post("pay", params, cb);
    }

    /**
     * 服务器状态
     */
    public static void getServerState(int appId, int channel, WebAPICallback cb) {
        // This request carries only appId and channel.
        post("serverState", params(appId, channel), cb);
    }

    /**
     * 角色数据上报
     */
    public static void submitGameData(int appId, int channel, GameData gameData, int type) {
        Map<String, String> params = params(appId, channel);
        params.put("submitType", String.valueOf(type));
        params.put("roleId", gameData.getRoleId());
        params.put("roleName", gameData.getRoleName());
        params.put("roleLevel", String.valueOf(gameData.getRoleLevel()));
        params.put("roleCreateTime", String.valueOf(gameData.getRoleCreateTime()));
        params.put("serverId", gameData.getServerId());
        params.put("serverName", gameData.getServerName());
        params.put("battlePoint", String.valueOf(gameData.getBattlePoint()));
        params.put("vipLevel", String.valueOf(gameData.getVipLevel()));
        post("submitGameData", params, null);
    }

    private static void post(final String api, Map<String, String> params, final WebAPICallback cb) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // Null values are skipped, so an unset field is absent from the body rather than sent
            // empty.
            if (e.getValue() != null) {
                body.add(e.getKey(), e.getValue());
            }
        }
        // Bound to the main looper, so every callback runs on the UI thread whichever thread
        // called post or delivered the response.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        Request request;
        try {
            // A server address without an http or https scheme makes the builder throw
            // IllegalArgumentException; it is reported as a failure instead of reaching the
            // caller.
            request = new Request.Builder().url(getServerUrl() + api).post(body.build()).build();
        } catch (IllegalArgumentException e) {
            deliverFailure(mainHandler, api, cb, "服务器地址错误: " + getServerUrl());
            return;
        }
        // enqueue runs the call on OkHttp's dispatcher threads, so post returns immediately.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverFailure(mainHandler, api, cb, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // Reads the whole body as text; a body that is not a JSON object, such as an
                    // HTML error page, throws JSONException and is reported with the HTTP status.
                    final JSONObject res = new JSONObject(response.body().string());
                    Log.d(TAG, api + " -> " + res);
                    // The reply is parsed and logged even without a callback, so the results of
                    // report calls still reach the log.
                    if (cb != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                cb.onSuccess(res);
                            }
                        });
                    }
                } catch (IOException | JSONException e) {
                    deliverFailure(mainHandler, api, cb, "HTTP " + response.code() + ": " + e.getMessage());
                } finally {
                    // Closing in finally releases the connection on both the success and
                    // parse-error paths.
                    response.close();
                }
            }
        });
    }

    private static void deliverFailure(Handler mainHandler, String api, final WebAPICallback cb, final String msg) {
        // The failure is logged even when cb is null, which is the only trace a failed report
        // leaves.
        Log.w(TAG, api + " failed: " + msg);
        if (cb != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // URL, transport and parse failures all carry NETWORK_ERROR (-1003), so only
                    // the message tells them apart.
                    cb.onFailure(JUHE_RESULT.NETWORK_ERROR.code, msg);
                }
            });
        }
    }
}

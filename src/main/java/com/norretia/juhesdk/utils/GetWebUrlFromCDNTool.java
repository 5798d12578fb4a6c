/*
 * Requests the server address from the configured CDN URL on a background thread and saves it
 * through ConfigManager.setJuheCacheServerUrl. The address used by the current run is not changed.
 * beginFetch returns at once, and failures only reach the log.
 */
package com.norretia.juhesdk.utils;

import android.util.Log;

import com.norretia.juhesdk.middle.manager.ConfigManager;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 从CDN拉取最新的服务器地址并缓存，下次初始化时使用
 */
public class GetWebUrlFromCDNTool {
    private static final String TAG = "GetWebUrlFromCDNTool";

    public void beginFetch() {
        String cdnUrl = ConfigManager.instance().getCdnUrl();
        // HttpUrl.parse returns null for anything that is not an http or https URL, including an
        // unset address, so no request is made.
        if (HttpUrl.parse(cdnUrl) == null) {
            Log.w(TAG, "CDN地址未配置: " + cdnUrl);
            return;
        }
        // A new client with 10-second connect and read timeouts is built on each fetch.
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build();
        client.newCall(new Request.Builder().url(cdnUrl).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w(TAG, "CDN拉取失败: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The body is trimmed before the check, so a trailing newline in the CDN file
                    // does not break parsing.
                    String serverUrl = response.body().string().trim();
                    // A 2xx status and a body that parses as an http or https URL are both
                    // required, so an error page is never cached.
                    if (response.isSuccessful() && HttpUrl.parse(serverUrl) != null) {
                        ConfigManager.instance().setJuheCacheServerUrl(serverUrl);
                        Log.d(TAG, "CDN服务器地址: " + serverUrl);
                    } else {
                        Log.w(TAG, "CDN返回无效: HTTP " + response.code() + " " + serverUrl);
                    }
                } finally {
                    // Closing in finally releases the connection even if reading the body throws.
                    response.close();
                }
            }
        });
    }
}

/*
 * Reads the app's aggregation settings once from the application meta-data and serves them through
 * a lazily created singleton. init also writes the release and debug server addresses into
 * Constants. It must run before any getter is relied on and before the cache-address methods,
 * since prefs() uses the Context that init stores. A server address fetched from the CDN is kept
 * in SharedPreferences, separate from the meta-data values.
 */
package com.norretia.juhesdk.middle.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.norretia.juhesdk.middle.common.Constants;

/**
 * 读取应用的聚合SDK配置(Application的meta-data)，在JuHeApplication.attachBaseContext中初始化
 */
public class ConfigManager {
    private static final String TAG = "ConfigManager";
    private static final String PREFS_NAME = "Juhe";
    private static final String KEY_CACHE_SERVER_URL = "juhe_cache_server_url";
    private static ConfigManager imp = null;

    private Context context;
    private int appId;
    private int juheChannel;
    private boolean isDebug;
    private String channelClassName = "";
    private String showReportToast = "0";
    private String cdnUrl = "";

    public static ConfigManager instance() {
        if (imp == null) {
            imp = new ConfigManager();
        }
        return imp;
    }

    /**
     * 读取配置，并以配置中的服务器地址初始化Constants
     */
    public void init(Context context) {
        this.context = context;
        Bundle metaData = null;
        try {
            metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "读取配置失败", e);
        }
        // A failed lookup or an app without meta-data gets an empty Bundle, so every key below
        // falls back to its default.
        if (metaData == null) {
            metaData = new Bundle();
        }
        // A value that is not an integer makes parseInt throw NumberFormatException out of init.
        // Example: JUHE_APP_ID stored as 1001 reads back as "1001" and parses to 1001.
        appId = Integer.parseInt(read(metaData, "JUHE_APP_ID", "0"));
        juheChannel = Integer.parseInt(read(metaData, "JUHE_CHANNEL", "0"));
        // parseBoolean yields true only for "true" in any letter case; anything else, including
        // "1", gives false.
        isDebug = Boolean.parseBoolean(read(metaData, "JUHE_DEBUG", "false"));
        channelClassName = read(metaData, "JUHE_CHANNEL_CLASS", "");
        showReportToast = read(metaData, "JUHE_SHOW_REPORT_TOAST", "0");
        cdnUrl = read(metaData, "JUHE_CDN_URL", "");
        // Each init call overwrites the shared addresses in Constants.
        Constants.SERVER_URL = read(metaData, "JUHE_SERVER_URL", "");
        Constants.DEBUG_SERVER_URL = read(metaData, "JUHE_DEBUG_SERVER_URL", "");
        Log.d(TAG, "appId=" + appId + " channel=" + juheChannel + " debug=" + isDebug);
    }

    /**
     * meta-data中的数字和布尔值由aapt存为对应类型，这里统一按字符串读取
     */
    private static String read(Bundle metaData, String key, String defaultValue) {
        // An absent key yields the default; a present value goes through String.valueOf and trim,
        // so the integer 1001 becomes "1001".
        Object value = metaData.get(key);
        return value == null ? defaultValue : String.valueOf(value).trim();
    }

    public int getAppId() {
        return appId;
    }

    public int getJuheChannel() {
        return juheChannel;
    }

    public boolean getIsDebug() {
        return isDebug;
    }

    public String getChannelClassName() {
        return channelClassName;
    }

    public String getShowReportToast() {
        return showReportToast;
    }

    public String getCdnUrl() {
        return cdnUrl;
    }

    /**
     * CDN上次拉取到的服务器地址，没有时为""
     */
    public String getJuheCacheServerUrl() {
        return prefs().getString(KEY_CACHE_SERVER_URL, "");
    }

    public void setJuheCacheServerUrl(String url) {
        // commit writes synchronously and blocks the calling thread; GetWebUrlFromCDNTool calls
        // this from an OkHttp background thread.
        prefs().edit().putString(KEY_CACHE_SERVER_URL, url).commit();
    }

    private SharedPreferences prefs() {
        // Uses the Context saved by init, so init must have run before either cache method.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}

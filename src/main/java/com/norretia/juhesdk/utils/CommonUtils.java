/*
 * Provides device and app details through a lazily created singleton. Package, version, network
 * and resource lookups use the application context of the Activity given to init, falling back to
 * JuHeApplication's context before that. getActivityContext returns only the stored Activity, so
 * it is null until init. The device id is held only through setmDeviceId and is read by
 * LittleApiImp for stage reports. getUniqueID returns a new random value on each call, while
 * getNoPermissionDeviceUniqueId derives a repeatable value from device properties.
 */
package com.norretia.juhesdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.norretia.juhesdk.app.JuHeApplication;
import com.norretia.juhesdk.middle.manager.ConfigManager;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * 设备与应用信息，JuheSDK.init时传入游戏的Activity
 */
public class CommonUtils {
    private static final String TAG = "CommonUtils";
    private static final String JUHE_SDK_VERSION = "2.0.0";
    private static CommonUtils imp = null;

    private Activity activity;
    private String mDeviceId = "";

    public static CommonUtils instance() {
        if (imp == null) {
            imp = new CommonUtils();
        }
        return imp;
    }

    public void init(Activity activity) {
        this.activity = activity;
    }

    public Context getActivityContext() {
        return activity;
    }

    /**
     * 应用信息取自Application，JuheSDK.init之前也可调用
     */
    private Context appContext() {
        return activity != null ? activity.getApplicationContext() : JuHeApplication.getContextObject();
    }

    public boolean isNetWorkActive() {
        ConnectivityManager cm = (ConnectivityManager) appContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A missing ConnectivityManager or no active network both count as offline.
        return info != null && info.isConnected();
    }

    private PackageInfo packageInfo() {
        try {
            return appContext().getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "读取包信息失败", e);
            // Returning null makes both version getters fall back to an empty string.
            return null;
        }
    }

    public String getAppVersionName() {
        PackageInfo pi = packageInfo();
        return pi == null || pi.versionName == null ? "" : pi.versionName;
    }

    public String getAppVersionCode() {
        PackageInfo pi = packageInfo();
        // versionCode is the int field, returned as its decimal text.
        return pi == null ? "" : String.valueOf(pi.versionCode);
    }

    public String getPackageName() {
        return appContext().getPackageName();
    }

    public void setmDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    public String getmDeviceId() {
        return mDeviceId;
    }

    /**
     * 新生成的唯一值，需由调用方保存
     */
    public String getUniqueID() {
        // A random UUID has 36 characters; removing the four dashes leaves 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 由无需权限即可读取的设备信息生成的唯一值，同一设备上保持不变
     */
    public String getNoPermissionDeviceUniqueId() {
        String androidId = Settings.Secure.getString(appContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // String concatenation turns a null ANDROID_ID into "null", so a value is still produced.
        String source = androidId + Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE
                + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT;
        // nameUUIDFromBytes hashes the text with MD5 into a version 3 UUID, so the same inputs
        // always give the same 32-character result, and it changes if ANDROID_ID or any of these
        // Build fields change.
        return UUID.nameUUIDFromBytes(source.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }

    public String getChannelId() {
        // The meta-data channel number as text, e.g. 3 becomes "3".
        return String.valueOf(ConfigManager.instance().getJuheChannel());
    }

    /**
     * 游戏渠道号，取自应用的字符串资源channel
     */
    public String getGameChannelId() {
        Context context = appContext();
        // getIdentifier returns 0 when the app defines no string resource named channel, and that
        // maps to an empty string.
        int id = context.getResources().getIdentifier("channel", "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }

    public String getJuHeSDKVersion() {
        return JUHE_SDK_VERSION;
    }
}

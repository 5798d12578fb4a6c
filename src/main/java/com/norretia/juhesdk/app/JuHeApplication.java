/*
 * Application subclass that, in attachBaseContext, installs MultiDex and initializes
 * ConfigManager. It then picks a channel-specific IAppApi from SDKLoader using the configured
 * channel number. Later lifecycle events (onCreate, configuration changes and termination) are
 * forwarded to that IAppApi. The delegate must therefore be set in attachBaseContext, which
 * Android runs before onCreate.
 */
package com.norretia.juhesdk.app;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.norretia.juhesdk.interfaces.IAppApi;
import com.norretia.juhesdk.middle.manager.ConfigManager;
import com.norretia.juhesdk.sdk.SDKLoader;
import com.quicksdk.QuickSdkApplication;

/**
 * 复写Application的方法
 *
 */
public class JuHeApplication extends QuickSdkApplication {
    /**
     * Application context, assigned only in onCreate; until then getContextObject returns null.
     */
    private static Context context;
    /**
     * Becomes true once attachBaseContext has run, so other code can tell this Application is in
     * use.
     */
    public static boolean hasInJuHeApplication = false;

    IAppApi iAppApi;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        iAppApi.initApp();

    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed before ConfigManager and SDKLoader are touched, so their classes
        // can load from secondary dex files.
        MultiDex.install(this);
        //快速初始化 ConfigManager
        ConfigManager.instance().init(base);

        hasInJuHeApplication = true;

        //attach渠道
        int channel = ConfigManager.instance().getJuheChannel();

        Log.d("JuHeApplication", "调用attachBaseContext: " + channel);

        // The channel number from ConfigManager selects which IAppApi implementation receives all
        // later forwarded calls.
        iAppApi = SDKLoader.instance().getApp(channel);
        Log.d("JuHeApplication", "调用attachBaseContext: " + iAppApi);

        Log.d("JuHeApplication", "调用attachBaseContext: " + this);

        iAppApi.attachBaseContext(this);






    }


    /**
     * 返回JuHeApplication的上下文
     *
     * @return 返回JuHeApplication的上下文
     */
    public static Context getContextObject() {

        // A null context is logged but still returned, so callers must handle null before
        // onCreate.
        if (context == null) {
            Log.d("JuHeApplication", "JuHeApplication为初始化");
        }
        return context;
    }

    /**
     * 横竖屏切换的时候使用
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        iAppApi.onConfigurationChanged(newConfig);

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        iAppApi.onTerminate();
    }


}

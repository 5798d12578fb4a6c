/*
 * Application-level hooks implemented per channel. JuHeApplication calls attachBaseContext,
 * initApp, onConfigurationChanged and onTerminate at the matching Application lifecycle points.
 */
package com.norretia.juhesdk.interfaces;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

public interface IAppApi {
    /**
     * Application初始化
     */
    void initApp();

    /**
     * 在Application的attachBaseContext中调用
     *
     * @param context
     */
    void attachBaseContext(Context context);

    /**
     * 检测权限
     *
     * @param activity
     */
    boolean checkedPermission(Activity activity);

    /**
     * 当App被关闭时回调
     */
    void onTerminate();

    /**
     * 横竖屏转换
     */
    void onConfigurationChanged(Configuration newConfig);
}

/*
 * Application class for the game: it takes the Juhe SDK setup from JuHeApplication and adds
 * initSDK, which starts loading the X5 WebView core and logs the two results that loading reports.
 */
package com.talneto.mlbbgl;

import android.util.Log;

import com.norretia.juhesdk.app.JuHeApplication;
import com.tencent.smtt.sdk.QbSdk;

/**
 * 游戏的Application，继承JuHeApplication以完成聚合SDK的初始化
 */
public class MyApplication extends JuHeApplication {
    private static final String TAG = "MyApplication";

    /**
     * 初始化X5内核，在创建游戏WebView之前调用；没有X5内核时WebView使用系统内核
     */
    public void initSDK() {
        // initX5Environment returns at once, and both callbacks below arrive later and only log.
        QbSdk.initX5Environment(this, new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
                Log.d(TAG, "X5 core init finished");
            }

            @Override
            public void onViewInitFinished(boolean isX5) {
                Log.d(TAG, isX5 ? "X5 web core ready" : "X5 web core not loaded, using the system WebView");
            }
        });
    }
}

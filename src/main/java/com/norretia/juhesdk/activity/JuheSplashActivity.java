/*
 * Splash screen on top of QuickSdkSplashActivity that reads the class name of the next activity
 * from its own manifest meta-data "Juhe.MainActivity.Path". When the base class signals
 * onSplashStop, it starts that class and finishes itself. If the key is absent, the sentinel
 * "empty" remains, a toast asks for configuration, and the splash stays open. A second instance
 * that is not the task root and whose intent carries an action is finished at once.
 */
package com.norretia.juhesdk.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

import com.norretia.juhesdk.utils.JuHeToolUtils;
import com.quicksdk.QuickSdkSplashActivity;

/**
 * 闪屏页面
 */
public class JuheSplashActivity extends QuickSdkSplashActivity {
    /**
     * 定义权限申请编号
     */
    public static int REQUEST_PERMISSION_CODE = 1;
    /**
     * 日志打印TAG
     */
    private static final String TAG = "quicksdkImp";
    /**
     * 目标类的名称，如com.juhe.demo.DemoMainActivity
     */
    private String targetClassName;




    @Override
    protected void onCreate(Bundle savedInstance) {
        Log.d(TAG, "开始获取targetClassName");
        // Read before super.onCreate so the field is already populated while base-class creation
        // code runs.
        targetClassName = getMetaDataStringFromActivity("Juhe.MainActivity.Path", "empty");
        super.onCreate(savedInstance);
        Log.d(TAG, "targetClassName = " + targetClassName);

        // 不是任务栈根且带有action时，关闭重复创建的闪屏页
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            final String intentAction = intent.getAction();
            // Only instances whose intent has an action are closed; a non-root instance without an
            // action continues normally.
            if (intentAction != null) {
                Log.d(TAG, "JuheSplashActivit重建");
                finish();
            }
        }
    }

    /**
     * 闪屏结束，跳转到目标主页
     */
    @Override
    public void onSplashStop() {
        Log.d(TAG, "targetClassName = " + targetClassName);
        //判断targetClassName是否为初始化值，如果是,则吐司提示
        if (targetClassName.equals("empty")) {
            // The "empty" sentinel means the meta-data key was missing or could not be read.
            JuHeToolUtils.juHeToast(this, "请配置闪屏跳转页");
        } else {
            finishJuheSplashActivity();
        }

    }

    /**
     * 跳转到目标主页并关闭闪屏页
     */
    private void finishJuheSplashActivity() {
        Intent mainIntent = new Intent();
        // The class is resolved within this app's package context, so the name must be a fully
        // qualified activity declared in this app.
        mainIntent.setClassName(this, targetClassName);
        startActivity(mainIntent);
        // Finishing here removes the splash from the back stack, so pressing back does not return
        // to it.
        finish();

    }


    /**
     * 获取Activity的MetaData参数（类型：String）
     *
     * @param key          MetaData的key
     * @param defaultValue 默认值
     */
    private String getMetaDataStringFromActivity(String key, String defaultValue) {
        String value = defaultValue;
        Bundle metaData = getActivityMetaDataBundle(this.getPackageManager(), this.getComponentName());
        if (metaData != null) {
            // The default is used only when the key is absent or the meta-data bundle is null.
            if (metaData.containsKey(key)) {
                value = metaData.getString(key);
            }
        }
        return value;
    }

    /**
     * 获取Activity的MetaData
     *
     * @param pm PackageManager对象
     * @param cn ComponentName对象
     */
    private Bundle getActivityMetaDataBundle(PackageManager pm, ComponentName cn) {
        Bundle value = null;
        try {
            ActivityInfo ai = pm.getActivityInfo(cn, PackageManager.GET_META_DATA);
            value = ai.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // Lookup failure is logged and null is returned, so the caller falls back to its
            // default value.
            Log.e("getMetaDataBundle", e.getMessage(), e);
        }
        return value;
    }

    /**
     * 获取背景色
     */
    @Override
    public int getBackgroundColor() {
        return Color.WHITE;
    }

}

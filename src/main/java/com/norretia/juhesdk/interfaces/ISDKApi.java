package com.norretia.juhesdk.interfaces;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.norretia.juhesdk.middle.data.GameData;
import com.norretia.juhesdk.middle.data.PayInfo;
import com.norretia.juhesdk.sdk.IFlashCallback;
import com.norretia.juhesdk.sdk.OnLoginCallback;

/**
 * 针对sdk中间层定义接口
 */

public interface ISDKApi {

    /**
     * sdk初始化
     *
     * @param activity 游戏状态下会传入activity，后台运行情况下传入跳转页
     * @param iFlashCallback 初始化回调，后台运行情况下传入null
     * @param savedInstanceState
     */
    void init(Activity activity, IFlashCallback iFlashCallback, Bundle savedInstanceState);

    /**
     * 支付接口
     *
     * @param contextObject   上下文环境信息
     * @param payInfo         支付数据
     * @param iFlashCallback  支付回调
     */
    void pay(Context contextObject, PayInfo payInfo, IFlashCallback iFlashCallback);

    /**
     * 切换账号
     *
     * @param activity 游戏传入的activity
     */
    void switchAccount(Activity activity);

    /**
     *  登录接口
     *
     * @param activity            游戏传入的activity
     * @param juHeLoginListener 游戏中的登录回调
     */
    void login(Activity activity, OnLoginCallback juHeLoginListener);


    /**
     * 获取服务器状态
     * @param activity
     * @param iFlashCallback
     */
    void getServerState(Activity activity, IFlashCallback iFlashCallback);

    /**
     * sdk退出接口
     */
    void exitGame();


    /**
     * 向渠道提交游戏数据
     *
     * @param gameData      游戏数据
     * @param juHeDataType  数据类型
     */
    void submitGameData(GameData gameData, int juHeDataType);

    /**
     * 显示sdk用户中心
     */
    void showUserCenter();


    /**
     * 显示客服接口
     *
     * @param roleId     角色id
     * @param roleName   角色名称
     * @param serverId   角色服务器ID
     * @param serverName 角色服务器名称
     */
    void showContact(String roleId, String roleName, String serverId, String serverName);


    /**
     * 注销
     */
    void logout();

    /**
     * 前段切换启动页面的渠道
     * @param iFlashCallback
     * @param splashActivity
     */
    void initSplashChannel(IFlashCallback iFlashCallback, Activity splashActivity);

    /**
     * 清除webview相关的缓存
     */
    default void clearWebCache(){

    }

    /**
     * 注销账号
     */
    default void finish(){

    }

    /**
     * 获取OAID
     * @return
     */
    default String getOaid(){
        // Default result is an empty string, so callers must treat "" as no OAID.
        return "";
    }

    /**
     * 　打开评价页面
     */
    default void tapTapOpenReview(){

    }

    /**
     * 悬浮按钮显示
     */
    default void onAttachedToWindow() {

    }

    /**
     * 窗口焦点变化时调用
     */
    default void onWindowFocusChanged(boolean hasFocus) {

    }

    /**
     * 横竖屏切换的时候调用
     * @param newConfig
     */
    default void onConfigurationChanged(Configuration newConfig) {

    }

    /**
     * 向游戏发起事件统计
     * @param eventName 事件名
     * @param bundle 事件可能携带的参数
     */
    default void eventRecord(String eventName, Bundle bundle) {

    }

    /**
     * activity生命周期接口，游戏中需要回调
     * 游戏需要安放的生命周期的地方有:
     *  Activity onStart()
     *  Activity onResume()
     *  Activity onRestart
     *  Activity onBackPressed
     *  Activity onNewIntent
     * @param activity
     */

    void onStart(Activity activity);
    /**
     * These lifecycle methods have no default, so every channel implementation must provide all of
     * them. The game must forward each call from its Activity.
     */
    void onResume(Activity activity);
    void onRestart(Activity activity);
    void onStop(Activity activity);
    void onPause(Activity activity);
    void onDestroy(Activity activity);
    void onBackPressed(Activity activity);
    /**
     * requestCode tells which earlier request this result belongs to.
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
    /**
     * Unlike its neighbours, this one receives no Activity, only the new Intent.
     */
    void onNewIntent(Intent intent);
    /**
     * The arrays are parallel: grantResults[i] is the outcome for permissions[i].
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    /**
     * Optional hook with an empty default. A channel overrides it only when it keeps state across
     * Activity recreation.
     */
    default void onSaveInstanceState(Bundle outState){

    }

    /**
     * Counterpart of onSaveInstanceState; it receives the Bundle saved there.
     */
    default void onRestoreInstanceState(Bundle savedInstanceState){

    }


}

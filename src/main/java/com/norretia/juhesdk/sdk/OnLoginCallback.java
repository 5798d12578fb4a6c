package com.norretia.juhesdk.sdk;

/**
 * 登录结果回调
 */
public interface OnLoginCallback {
    /**
     * 登录成功
     *
     * @param userInfo 用户信息(JSON字符串)
     */
    void onLoginSuccess(String userInfo);

    /**
     * 登录失败
     */
    void onLoginFailed(int code, String msg);

    /**
     * 注销成功
     */
    void onLogoutSuccess(String userInfo);

    /**
     * 有新消息
     */
    void onHaveNewMessages();
}

/*
 * Delivers the login page's outcome: a JSON result, or a code and message.
 */
package com.norretia.juhesdk.interfaces;

import org.json.JSONObject;

/**
 * 默认渠道登录页的结果回调
 */
public interface JuheDemoOnLoginSuccess {
    void onLoginSuccess(JSONObject loginResult);

    void onLoginFailed(int code, String msg);
}

package com.norretia.juhesdk.web;

import org.json.JSONObject;

/**
 * 聚合服务器接口回调，在主线程中调用
 */
public interface WebAPICallback {
    /**
     * 服务器返回的JSON
     */
    void onSuccess(JSONObject res);

    /**
     * 请求未能到达服务器或返回无法解析
     */
    void onFailure(int code, String msg);
}

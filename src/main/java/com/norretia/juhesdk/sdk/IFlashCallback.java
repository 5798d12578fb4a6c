package com.norretia.juhesdk.sdk;

/**
 * 初始化、支付等操作的结果回调
 */
public interface IFlashCallback {
    /**
     * 操作成功
     *
     * @param msg 渠道或服务器返回的信息
     */
    void onSuccess(String msg);

    /**
     * 操作失败
     *
     * @param code 错误码
     * @param msg  错误信息
     */
    void onFailed(int code, String msg);
}

/*
 * Fixed SDK error codes, all negative and so distinct from 0, the success code DefaultImp checks.
 */
package com.norretia.juhesdk.middle.common;

/**
 * SDK返回给游戏的错误码
 */
public enum JUHE_RESULT {
    INIT_ERROR(-1001, "SDK未初始化"),
    SERVER_ERROR(-1002, "服务器返回错误"),
    NETWORK_ERROR(-1003, "网络错误");

    public final int code;
    public final String msg;

    JUHE_RESULT(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}

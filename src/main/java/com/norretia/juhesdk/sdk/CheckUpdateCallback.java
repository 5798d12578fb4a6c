package com.norretia.juhesdk.sdk;

/**
 * 更新弹窗回调
 */
public interface CheckUpdateCallback {
    /**
     * 玩家点击了取消(仅非强制更新)
     */
    void onCancelClick(String userId);
}

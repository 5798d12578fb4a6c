/*
 * Shows msg as a short Android Toast, so call it from a thread that has a Looper.
 */
package com.norretia.juhesdk.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * SDK内部使用的小工具
 */
public class JuHeToolUtils {
    /**
     * 吐司提示
     */
    public static void juHeToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}

/*
 * Lets an activity's window draw into the display cutout along the short screen edges, through a
 * lazily created singleton; below API 28 the call does nothing.
 */
package com.norretia.juhesdk.notchlib;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

/**
 * 刘海屏适配
 */
public class NotchScreenManager {
    private static NotchScreenManager imp = null;

    public static NotchScreenManager getInstance() {
        if (imp == null) {
            imp = new NotchScreenManager();
        }
        return imp;
    }

    /**
     * 内容延伸到刘海区域(Android 9及以上系统提供的刘海屏接口)
     */
    public void setDisplayInNotch(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            // SHORT_EDGES lets content extend into cutouts on the short edges in portrait and
            // landscape, and setAttributes applies the changed parameters to the window.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(lp);
        }
    }
}

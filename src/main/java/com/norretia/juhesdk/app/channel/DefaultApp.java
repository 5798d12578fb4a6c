/*
 * IAppApi implementation that only logs in initApp and attachBaseContext, reports permissions as
 * granted, and does nothing on termination or configuration changes.
 */
package com.norretia.juhesdk.app.channel;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.norretia.juhesdk.interfaces.IAppApi;

public class DefaultApp implements IAppApi {
    @Override
    public void initApp() {
        Log.v("juheApplicaton initApp", "juheApplicaton init succcess");
    }

    @Override
    public void attachBaseContext(Context context) {
        Log.v("baidu", "attachBaseContext");

    }

    @Override
    public boolean checkedPermission(Activity activity) {
        // Always reports true without inspecting the activity.
        return true;
    }

    @Override
    public void onTerminate() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }
}

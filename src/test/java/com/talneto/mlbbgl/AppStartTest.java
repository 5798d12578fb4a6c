/*
 * Robolectric checks of app start. The Application must be MyApplication with the Juhe SDK
 * attached, its settings must be read (app id 1001, channel 0, debug off) and channel 0 must be
 * served by DefaultApp. The splash screen is tested three ways: as the task root it opens the main
 * activity named in its meta-data after a delay and then finishes; when it is not the task root it
 * finishes at once and opens nothing; without that meta-data it shows a toast and stays open.
 */
package com.talneto.mlbbgl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import com.norretia.juhesdk.activity.JuheSplashActivity;
import com.norretia.juhesdk.app.JuHeApplication;
import com.norretia.juhesdk.app.channel.DefaultApp;
import com.norretia.juhesdk.middle.common.Constants;
import com.norretia.juhesdk.middle.manager.ConfigManager;
import com.norretia.juhesdk.sdk.SDKLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import juheserver.JuheServerStub;

public class AppStartTest extends AppTestBase {

    @Test
    public void applicationReadsSettingsAndAttachesTheDefaultChannel() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertTrue(JuHeApplication.hasInJuHeApplication);
        assertNotNull(JuHeApplication.getContextObject());
        ConfigManager config = ConfigManager.instance();
        assertEquals(1001, config.getAppId());
        assertEquals(0, config.getJuheChannel());
        assertFalse(config.getIsDebug());
        // SERVER_URL is expected to be the test server's base plus juhe/, so the SDK's calls in
        // these tests reach the server that AppTestBase starts.
        assertEquals(JuheServerStub.BASE + "juhe/", Constants.SERVER_URL);
        assertTrue(SDKLoader.instance().getApp(0) instanceof DefaultApp);
    }

    /**
     * Only builds the controller; the lifecycle runs at setup, so a test can change shadow state
     * before that.
     */
    private ActivityController<JuheSplashActivity> splash(Intent intent) {
        return Robolectric.buildActivity(JuheSplashActivity.class, intent);
    }

    /**
     * The intent a launch from the home screen sends.
     */
    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    @Test
    public void splashOpensTheMainActivityNamedInItsMetaData() {
        JuheSplashActivity activity = splash(launcher()).setup().get();
        // Nothing starts during setup; the jump comes only after the main looper has run for up to
        // 2 seconds.
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Html5WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRecreatedSplashClosesItselfAndOneWithoutMetaDataToasts() {
        ActivityController<JuheSplashActivity> again = splash(launcher());
        // Marked as not the task root before setup, so the splash finishes during setup and starts
        // nothing even after 2 seconds.
        shadowOf(again.get()).setIsTaskRoot(false);
        again.setup();
        assertTrue(again.get().isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(again.get()).getNextStartedActivity());

        // Removes the target key from the package manager's own copy of the splash's ActivityInfo,
        // so the next splash that is built reads meta-data without it.
        for (ActivityInfo info : shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).activities) {
            if (info.name.equals(JuheSplashActivity.class.getName())) {
                info.metaData.remove("Juhe.MainActivity.Path");
            }
        }
        JuheSplashActivity activity = splash(launcher()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Expects the toast text for a splash with no configured target; that splash starts
        // nothing and does not finish.
        assertEquals("请配置闪屏跳转页", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}

/*
 * Checks JuheSDK's initialisation against JuheServerStub. It covers the two stage reports and
 * their fields, and the failure when the app did not start as JuHeApplication. It also covers the
 * server address taken from the CDN and used from the next start on, the debug server path, and
 * the update dialog in its optional and forced forms. Static flags and server settings that a test
 * changes are put back in finally, so later tests see the defaults.
 */
package com.talneto.mlbbgl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.norretia.juhesdk.app.JuHeApplication;
import com.norretia.juhesdk.middle.common.Constants;
import com.norretia.juhesdk.middle.manager.ConfigManager;
import com.norretia.juhesdk.sdk.IFlashCallback;
import com.norretia.juhesdk.sdk.JuheSDK;
import com.norretia.juhesdk.utils.CommonUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import juheserver.JuheServerStub;

public class SdkInitTest extends AppTestBase {

    @Test
    public void initReportsStages100And102WithTheDeviceIdThenStartsTheGame() throws Exception {
        startGame();
        // A set is compared because the order in which stages 100 and 102 arrive is not checked.
        List<JuheServerStub.Call> stages = awaitCalls("sdkStage", 2);
        // The device id the SDK holds must be non-empty, and it must equal the deviceId sent with
        // each stage; appId must be 1001.
        String deviceId = CommonUtils.instance().getmDeviceId();
        assertFalse(deviceId.isEmpty());
        Set<String> reported = new HashSet<>();
        for (JuheServerStub.Call stage : stages) {
            reported.add(stage.params.get("stage"));
            assertEquals(deviceId, stage.params.get("deviceId"));
            assertEquals("1001", stage.params.get("appId"));
        }
        assertEquals(Set.of("100", "102"), reported);
        assertTrue(loads.get(0).startsWith(JuheServerStub.BASE + "game/index.html"));
    }

    @Test
    public void initWithoutJuHeApplicationToastsAndFails() {
        List<String> results = new ArrayList<>();
        // The flag is static and restored in finally, so an exception from init cannot leave it
        // false for later tests.
        JuHeApplication.hasInJuHeApplication = false;
        try {
            // results is read right after init returns, so the failure callback must run
            // synchronously.
            JuheSDK.init(Robolectric.buildActivity(Activity.class).setup().get(), new IFlashCallback() {
                public void onSuccess(String msg) {
                    results.add("success");
                }

                public void onFailed(int code, String msg) {
                    results.add("failed " + code);
                }
            });
        } finally {
            JuHeApplication.hasInJuHeApplication = true;
        }
        // Exactly one callback is expected, onFailed with -1, and no stage request is sent.
        assertEquals(List.of("failed -1"), results);
        assertEquals("JuHeApplication未启动，初始化失败", ShadowToast.getTextOfLatestToast());
        assertTrue(server.calls("sdkStage").isEmpty());
    }

    @Test
    public void anAddressFromTheCdnReplacesServerUrlOnTheNextInit() throws Exception {
        String newest = JuheServerStub.BASE + "v2/";
        server.cdnServerUrl = newest;
        try {
            startGame();
            // The first start only saves the CDN address in the config cache, so SERVER_URL still
            // ends in juhe/.
            await("the CDN address saved", () -> newest.equals(ConfigManager.instance().getJuheCacheServerUrl()));
            assertEquals(JuheServerStub.BASE + "juhe/", Constants.SERVER_URL);
            // clearCalls drops the first start's requests, so awaitCalls counts only the second
            // start's.
            server.clearCalls();
            startGame();
            assertEquals(newest, Constants.SERVER_URL);
            // The /v2/sdkStage path shows the second start sent its reports to the saved address.
            assertEquals("/v2/sdkStage", awaitCalls("sdkStage", 2).get(0).path);
        } finally {
            server.cdnServerUrl = JuheServerStub.BASE + "juhe/";
        }
    }

    @Test
    public void theDebugFlagSendsTheReportsToTheDebugServer() throws Exception {
        // isDebug is private, so reflection sets it on the ConfigManager singleton before the
        // start.
        Field debug = ConfigManager.class.getDeclaredField("isDebug");
        debug.setAccessible(true);
        debug.set(ConfigManager.instance(), true);
        startGame();
        for (JuheServerStub.Call stage : awaitCalls("sdkStage", 2)) {
            // With debug on, every stage report goes to /juhe-debug/ instead of /juhe/.
            assertEquals("/juhe-debug/sdkStage", stage.path);
        }
    }

    @Test
    public void anOlderVersionGetsTheUpdateDialogACurrentOneNone() throws Exception {
        startGame();
        // The server answers need 0 when the versionName sent equals newestVersion. After that
        // answer, the sleep and pump give a dialog time to appear before the check that none did.
        awaitCalls("checkUpdate", 1);
        Thread.sleep(300);
        pump();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // With 1.1.0 as newest, the server answers need = updateNeed (1) plus the download URL and
        // the message. Need 1 gives a cancelable dialog whose positive button opens the URL and
        // closes the dialog.
        server.newestVersion = "1.1.0";
        try {
            startGame();
            await("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("新版本1.1.0已发布，请更新", shadowOf(dialog).getMessage().toString());
            assertTrue(shadowOf(dialog).isCancelable());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Intent download = shadowOf(game).getNextStartedActivity();
            assertEquals(JuheServerStub.BASE + "download/mlbbgl-1.1.0.apk", download.getDataString());
            assertFalse(dialog.isShowing());

            // Need 2 is the forced form: the dialog cannot be cancelled, the negative button is
            // hidden, and the dialog stays showing after the download opens.
            server.updateNeed = 2;
            startGame();
            // The wait is for a dialog other than the first one, because the first stays the
            // latest until a new dialog appears.
            await("the forced update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
            AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
            assertFalse(shadowOf(forced).isCancelable());
            assertEquals(View.GONE, forced.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
            forced.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertNotNull(shadowOf(game).getNextStartedActivity());
            assertTrue(forced.isShowing());
        } finally {
            server.newestVersion = "1.0.0";
            server.updateNeed = 1;
        }
    }
}

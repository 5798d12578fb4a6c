/*
 * Swaps the channel object that SDKLoader keeps in its private sdk field, using reflection, for
 * either a dynamic proxy that logs each ISDKApi method name or null, and checks what reaches the
 * channel. The field's value is saved before each test and restored after it, so the swap does not
 * carry into other tests. Proxy calls and the results given to the callbacks share one list, so
 * the assertions fix their exact order. Two tests run with no channel at all, to check that calls
 * fail at once and which values JuheSDK reads from the app and its settings.
 */
package com.talneto.mlbbgl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import com.norretia.juhesdk.interfaces.ISDKApi;
import com.norretia.juhesdk.middle.common.JUHE_RESULT;
import com.norretia.juhesdk.middle.data.PayInfo;
import com.norretia.juhesdk.middle.manager.ConfigManager;
import com.norretia.juhesdk.sdk.IFlashCallback;
import com.norretia.juhesdk.sdk.JuheSDK;
import com.norretia.juhesdk.sdk.OnLoginCallback;
import com.norretia.juhesdk.sdk.SDKLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import juheserver.JuheServerStub;

/** What JuheSDK hands the channel, seen through a recording channel in place of the loaded one. */
public class ChannelForwardingTest extends AppTestBase {
    /**
     * The proxy and recordingCallback both write here, so channel calls and the results the game
     * receives interleave in one order.
     */
    private final List<String> calls = new ArrayList<>();
    private Field sdkField;
    private Object loadedChannel;

    @Before
    public void keepLoadedChannel() throws Exception {
        sdkField = SDKLoader.class.getDeclaredField("sdk");
        sdkField.setAccessible(true);
        // Saves the channel loaded at startup so that the @After method can put it back.
        loadedChannel = sdkField.get(SDKLoader.instance());
    }

    @After
    public void restoreLoadedChannel() throws Exception {
        sdkField.set(SDKLoader.instance(), loadedChannel);
    }

    /**
     * init is answered through its second argument, either with success and recorded or with
     * failure, code 3 and refused. A method that returns String gets oaid and every other method
     * gets null; a method with a primitive return type would therefore throw a
     * NullPointerException from the proxy.
     */
    private void useRecordingChannel(boolean initSucceeds) throws Exception {
        sdkField.set(SDKLoader.instance(), Proxy.newProxyInstance(ISDKApi.class.getClassLoader(),
                new Class<?>[]{ISDKApi.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    if (method.getName().equals("init") && initSucceeds) {
                        ((IFlashCallback) args[1]).onSuccess("recorded");
                    } else if (method.getName().equals("init")) {
                        ((IFlashCallback) args[1]).onFailed(3, "refused");
                    } else if (method.getName().equals("eventRecord")) {
                        // Also logs the event name and the Bundle's level, for example level_up
                        // level=5.
                        calls.add(args[0] + " level=" + ((Bundle) args[1]).getString("level"));
                    }
                    return method.getReturnType() == String.class ? "oaid" : null;
                }));
    }

    /**
     * Logs success, or failed followed by the code.
     */
    private IFlashCallback recordingCallback() {
        return new IFlashCallback() {
            public void onSuccess(String msg) {
                calls.add("success");
            }

            public void onFailed(int code, String msg) {
                calls.add("failed " + code);
            }
        };
    }

    @Test
    public void aChannelThatFailsToInitReportsStages100And101AndFailsTheGame() throws Exception {
        useRecordingChannel(false);
        JuheSDK.init(Robolectric.buildActivity(Activity.class).setup().get(), recordingCallback());
        // Exactly two entries: the channel's init, then failed 3, so the channel's code reaches
        // the game unchanged; the server also receives stages 100 and 101.
        assertEquals(List.of("init", "failed 3"), calls);
        Set<String> stages = new HashSet<>();
        for (JuheServerStub.Call call : awaitCalls("sdkStage", 2)) {
            stages.add(call.params.get("stage"));
        }
        assertEquals(Set.of("100", "101"), stages);
    }

    @Test
    public void lifecycleAndGameCallsReachTheChannel() throws Exception {
        useRecordingChannel(true);
        // Uses a controller rather than startGame so the test can later drive pause, stop, restart
        // and destroy; setup by itself produces init, onStart and onResume.
        ActivityController<Html5WebViewActivity> controller = Robolectric.buildActivity(Html5WebViewActivity.class).setup();
        game = controller.get();
        page().eventRecord("{\"param\":{\"name\":\"level_up\",\"level\":\"5\"}}");
        game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.onActivityResult(7, Activity.RESULT_OK, null);
        game.onRequestPermissionsResult(8, new String[0], new int[0]);
        // restart makes the controller run onRestart and then onStart, which is why onStart
        // appears twice in the list.
        controller.pause().stop().restart().pause().stop().destroy();
        // Each static JuheSDK call below is expected to reach the channel as the method of the
        // same name, in this order.
        JuheSDK.onNewIntent(new Intent());
        JuheSDK.onConfigurationChanged(new Configuration());
        JuheSDK.onWindowFocusChanged(true);
        JuheSDK.onSaveInstanceState(new Bundle());
        JuheSDK.onRestoreInstanceState(new Bundle());
        JuheSDK.onBackPressed(game);
        JuheSDK.onAttachedToWindow();
        JuheSDK.finish();
        JuheSDK.tapTapOpenReview();
        JuheSDK.clearWebCache();
        assertEquals("oaid", JuheSDK.getOaid());
        assertEquals(List.of("init", "onStart", "onResume", "eventRecord", "level_up level=5", "exitGame",
                "onActivityResult", "onRequestPermissionsResult", "onPause", "onStop", "onRestart", "onStart",
                "onPause", "onStop", "onDestroy", "onNewIntent", "onConfigurationChanged", "onWindowFocusChanged",
                "onSaveInstanceState", "onRestoreInstanceState", "onBackPressed", "onAttachedToWindow", "finish",
                "tapTapOpenReview", "clearWebCache", "getOaid"), calls);
    }

    @Test
    public void withNoChannelInitLoginPayAndServerStateFailAtOnce() throws Exception {
        // Saves the configured class name for the finally block, then clears the loaded channel
        // and sets the name to MissingImp, so that no channel is available.
        Field className = ConfigManager.class.getDeclaredField("channelClassName");
        className.setAccessible(true);
        Object configured = className.get(ConfigManager.instance());
        sdkField.set(SDKLoader.instance(), null);
        className.set(ConfigManager.instance(), "com.norretia.juhesdk.app.channel.MissingImp");
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            IFlashCallback flash = recordingCallback();
            JuheSDK.init(activity, flash);
            JuheSDK.login(activity, new OnLoginCallback() {
                public void onLoginSuccess(String userInfo) {
                    calls.add("login");
                }

                public void onLoginFailed(int code, String msg) {
                    calls.add("login failed " + code);
                }

                public void onLogoutSuccess(String userInfo) {
                }

                public void onHaveNewMessages() {
                }
            });
            JuheSDK.pay(activity, new PayInfo(), flash);
            JuheSDK.getServerState(activity, flash);
            // All four calls fail before returning: init and login with INIT_ERROR's code, and pay
            // and getServerState with -1007.
            assertEquals(List.of("failed " + JUHE_RESULT.INIT_ERROR.code, "login failed " + JUHE_RESULT.INIT_ERROR.code, "failed -1007", "failed -1007"), calls);
            assertEquals("", JuheSDK.getOaid());
        } finally {
            className.set(ConfigManager.instance(), configured);
        }
        // The pause gives any asynchronous stage report time to arrive; with no channel, none is
        // expected.
        Thread.sleep(200);
        assertTrue(server.calls("sdkStage").isEmpty());
    }

    @Test
    public void infoComesFromTheAppAndItsSettings() throws Exception {
        // With no channel loaded, getOaid gives an empty string, while the other values come from
        // the package and its settings.
        sdkField.set(SDKLoader.instance(), null);
        startGame();
        assertEquals("", JuheSDK.getOaid());
        assertEquals("0", JuheSDK.getChannelId());
        assertEquals("default", JuheSDK.getGameChannelId());
        assertEquals("2.0.0", JuheSDK.getJuHeSDKVersion());
        assertEquals("1.0.0", JuheSDK.getAppPackageVersion());
        assertEquals("1", JuheSDK.getAppPackageBuild());
        assertEquals("com.talneto.mlbbgl", JuheSDK.getAppPackageName());
        assertEquals("default", JuheSDK.getExtrasParameters(game, "channel"));
        // An unknown name gives an empty string, not null.
        assertEquals("", JuheSDK.getExtrasParameters(game, "no_such_name"));
        assertEquals("1.0.0", Html5WebViewActivity.getAppVersionName(game));
        assertTrue(Html5WebViewActivity.getMetaDataFromAppication(game, "YOFI_GAME_URL").endsWith("/game/index.html?gameId=1001"));
        assertTrue(game.fileIsExists(game.getCacheDir().getPath()));
        assertFalse(game.fileIsExists(game.getCacheDir().getPath() + "/missing"));

        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.talneto.mlbbgl"));
        // checkAppInstalled takes a URI string; it answers false until a resolver entry is
        // registered for a VIEW intent with that URI, and true after.
        assertFalse(Html5WebViewActivity.checkAppInstalled(game, store.getDataString()));
        ResolveInfo market = new ResolveInfo();
        market.activityInfo = new ActivityInfo();
        market.activityInfo.packageName = "com.example.market";
        market.activityInfo.name = "Store";
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(store, market);
        assertTrue(Html5WebViewActivity.checkAppInstalled(game, store.getDataString()));
    }
}

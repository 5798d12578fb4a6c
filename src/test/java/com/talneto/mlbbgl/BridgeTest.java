/*
 * Drives the game screen through its page bridge as the page would. Each call gets a JSON string
 * naming a callback and, where needed, a param object, and the test then waits for the server
 * calls this causes or for the javascript: URL the WebView loads. Answers have the form
 * callback(code[,data]), and in the checks below code 0 marks a completed action. Each test begins
 * with ready(), so only the calls made after the two startup stage reports are counted.
 */
package com.talneto.mlbbgl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.norretia.juhesdk.activity.JuheDemoLoginActivity;
import com.norretia.juhesdk.sdk.JuheSDK;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import juheserver.JuheServerStub;

/** The page's part: it calls the "yofi" bridge and reads the javascript:cb(...) the WebView loads. */
public class BridgeTest extends AppTestBase {
    /**
     * A JSON fragment without braces that is spliced into param objects; the second showContact
     * call leaves out serverName to check that the service centre needs all four values.
     */
    private static final String ROLE = "\"roleId\":\"r1\",\"roleName\":\"勇者\",\"serverId\":\"s1\",\"serverName\":\"一服\"";

    /**
     * Startup reports two sdkStage calls; waiting for both before clearing keeps late startup
     * reports out of each test's counts.
     */
    private void ready() throws Exception {
        startGame();
        awaitCalls("sdkStage", 2);
        server.clearCalls();
    }

    /** The stages reported, once that many have arrived (each report travels on its own). */
    private Set<String> stages(int count) throws InterruptedException {
        // The stages go into a set because their order varies; the count is awaited on the call
        // list, so stages(2) still waits for two calls even if both carry the same stage.
        Set<String> stages = new HashSet<>();
        for (JuheServerStub.Call call : awaitCalls("sdkStage", count)) {
            stages.add(call.params.get("stage"));
        }
        return stages;
    }

    /** Logs in on the demo login screen that the channel opened. */
    private void logIn(String name, String password) {
        // Takes the activity the game started last, expected to be the demo login screen for
        // channel 0, builds it from that same intent, fills in both fields and taps login.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(JuheDemoLoginActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, intent.getIntExtra("channelId", -1));
        JuheDemoLoginActivity screen = Robolectric.buildActivity(JuheDemoLoginActivity.class, intent).setup().get();
        ((TextView) screen.findViewById(R.id.login_name_editText)).setText(name);
        ((TextView) screen.findViewById(R.id.password_editText)).setText(password);
        screen.findViewById(R.id.login_action_btn).performClick();
    }

    @Test
    public void loginSwitchAccountRefusalAndLogoutReachThePage() throws Exception {
        ready();
        page().login("{\"callback\":\"cb\"}");
        // The login screen must not open within 2.9 seconds of the call, but must open after
        // another 0.1 seconds, so it opens at about 3 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(game).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The name differs on each run; the later login with the wrong password uses the same
        // name.
        String name = "player" + System.nanoTime();
        logIn(name, "secret");
        // After the login answer the game loads deviceName with the device model, so the test
        // waits for that load and reads the answer from the load just before it.
        await("the deviceName call", () -> lastLoad().equals("javascript:deviceName('" + Build.MODEL + "')"));
        String answer = loads.get(loads.size() - 2);
        assertTrue(answer, answer.startsWith("javascript:cb(0,"));
        // Drops the javascript:cb(0, prefix and the closing parenthesis, so javascript:cb(0,{...})
        // leaves {...} to parse.
        JSONObject user = new JSONObject(answer.substring("javascript:cb(0,".length(), answer.length() - 1));
        assertEquals(name, user.getString("userName"));
        assertFalse(user.getString("userId").isEmpty());
        assertFalse(user.getString("accessToken").isEmpty());
        assertEquals(Set.of("200", "500"), stages(2));

        server.clearCalls();
        // the channel's login screen again, under the game's login callback: no new stage 200
        JuheSDK.switchAccount(game);
        pump();
        // switchAccount answers cb(4) at once on the game's login callback; the refused password
        // then answers cb(1) and reports only stage 400.
        assertEquals("javascript:cb(4)", lastLoad());
        logIn(name, "wrong");
        await("cb(1)", () -> lastLoad().equals("javascript:cb(1)"));
        assertEquals(Set.of("400"), stages(1));

        // Logout is given the callback out, yet its answer arrives as cb(4) through the login
        // callback.
        page().logout("{\"callback\":\"out\"}");
        pump();
        assertEquals("javascript:cb(4)", lastLoad());
    }

    @Test
    public void payAnswersUnpaidUntilTheServerMarksTheOrderPaid() throws Exception {
        ready();
        String order = "order" + System.nanoTime();
        String pay = "{\"callback\":\"paid\",\"param\":{\"cpOrderId\":\"" + order + "\",\"amount\":\"6.00\","
                + "\"productId\":\"gem60\",\"productName\":\"60钻石\"," + ROLE + ",\"roleLevel\":12,\"extraParam\":\"x\"}}";
        page().pay(pay);
        // While the order is unpaid the first pay answers paid(1); the server receives the amount
        // as the string 6.00 and the numeric roleLevel as 12.
        await("paid(1)", () -> lastLoad().equals("javascript:paid(1)"));
        Map<String, String> sent = server.calls("pay").get(0).params;
        assertEquals("6.00", sent.get("amount"));
        assertEquals("12", sent.get("roleLevel"));
        // Once the server marks the order paid, the same request answers paid(0).
        server.markPaid(order);
        page().pay(pay);
        await("paid(0)", () -> lastLoad().equals("javascript:paid(0)"));
    }

    @Test
    public void serverStateRoleDataAndGameStagesGoThroughTheChannelToTheServer() throws Exception {
        ready();
        // The finally block puts serverState back to 1 even when the wait fails, so the later
        // checks run with 1 again.
        server.serverState = 3;
        try {
            page().getServerState("{\"callback\":\"state\"}");
            await("state(0,...)", () -> lastLoad().equals("javascript:state(0,{\"state\":3})"));
        } finally {
            server.serverState = 1;
        }

        // No callback is given; the numeric JSON values reach the server as strings, so submitType
        // 3 arrives as 3 and battlePoint 3000 as 3000.
        page().submitGameData("{\"param\":{" + ROLE + ",\"roleLevel\":12,\"roleCreateTime\":\"1700000000\","
                + "\"battlePoint\":3000,\"vipLevel\":2,\"submitType\":3}}");
        Map<String, String> role = awaitCalls("submitGameData", 1).get(0).params;
        assertEquals("3", role.get("submitType"));
        assertEquals("勇者", role.get("roleName"));
        assertEquals("1700000000", role.get("roleCreateTime"));
        assertEquals("3000", role.get("battlePoint"));

        page().gameStage("{\"param\":\"tutorial_done\"}");
        // The toast naming the stage is already showing when the call returns, so it is checked
        // before waiting for the gameStage call.
        assertEquals("gameStage埋点tutorial_done成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("tutorial_done", awaitCalls("gameStage", 1).get(0).params.get("type"));
    }

    @Test
    public void theBackKeyAsksToExitAndConfirmingFinishesTheGame() throws Exception {
        ready();
        // onKeyDown returns false and opens the exit dialog; the game finishes only after the
        // positive button is clicked and pump runs whatever the click queued.
        assertFalse(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出游戏吗？", shadowOf(dialog).getMessage().toString());
        assertFalse(game.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        pump();
        assertTrue(game.isFinishing());
    }

    @Test
    public void theServiceCentreOpensOnlyWithAllFourValuesTheUserCentreAlways() throws Exception {
        ready();
        page().showContact("{\"callback\":\"c\",\"param\":{" + ROLE + "}}");
        Uri contact = shadowOf(game).getNextStartedActivity().getData();
        assertEquals("/juhe/contact", contact.getPath());
        assertEquals("勇者", contact.getQueryParameter("roleName"));
        assertEquals("一服", contact.getQueryParameter("serverName"));

        page().showContact("{\"callback\":\"c\",\"param\":{\"roleId\":\"r1\",\"roleName\":\"勇者\",\"serverId\":\"s1\"}}");
        // Without serverName, no activity starts.
        assertNull(shadowOf(game).getNextStartedActivity());

        // The user centre needs no role values and opens from an empty JSON object.
        page().showUserCenter("{}");
        Intent userCentre = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, userCentre.getAction());
        assertEquals("/juhe/userCenter", userCentre.getData().getPath());
    }

    /** The answer a bridge call loads, told apart from an equal one before it. */
    private String answer(Consumer<String> bridgeCall) {
        ((android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) game.findViewById(R.id.wv_pay)).getView()).loadUrl("about:blank");
        // The about:blank load above means that, if the bridge call loads nothing, pump records
        // about:blank and the check fails, instead of passing on an equal earlier answer such as
        // javascript:v(0,0).
        bridgeCall.accept("{\"callback\":\"v\"}");
        pump();
        return lastLoad();
    }

    @Test
    public void theBridgesOwnAnswers() throws Exception {
        ready();
        // The expected strings fix each format: the version is quoted, the SDK name is not, an
        // empty phone number leaves nothing after the comma, and age and tourist state are both 0.
        assertEquals("javascript:v(0,'1.0.0')", answer(page()::getVersion));
        assertEquals("javascript:v(0,YoFiSDK)", answer(page()::getSDKName));
        assertEquals("javascript:v(0,)", answer(page()::getPhoneNum));
        assertEquals("javascript:v(0,0)", answer(page()::getAge));
        assertEquals("javascript:v(0,0)", answer(page()::isTourist));
        TextView label = game.findViewById(R.id.progress_label);
        View background = game.findViewById(R.id.bgImageView);
        // startGame hides the label and the background; showStartBGImage shows both again and
        // replaces the text that showLoadingLog set with the game_loading string.
        page().startGame("{\"callback\":\"started\"}");
        pump();
        assertEquals("javascript:started(0)", lastLoad());
        assertEquals(View.GONE, label.getVisibility());
        assertEquals(View.GONE, background.getVisibility());

        page().showLoadingLog("{\"param\":\"资源加载 50%\"}");
        pump();
        assertEquals("资源加载 50%", label.getText().toString());
        page().showStartBGImage("{\"callback\":\"shown\"}");
        pump();
        assertEquals("javascript:shown(0)", lastLoad());
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals(View.VISIBLE, background.getVisibility());
        assertEquals(game.getString(R.string.game_loading), label.getText().toString());
    }
}

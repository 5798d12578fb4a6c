/*
 * Drives the Juhe demo login screen under Robolectric and checks what reaches its static login
 * callback and the test server. The @Before hook installs a callback that records each success as
 * its JSONObject and each failure as "code msg" in one list. Each test then types into the two
 * fields and clicks login through login(), and asserts on that list. Empty or blank input must be
 * refused with a toast before any request is sent. A good login closes the screen, while a refused
 * login leaves it open.
 */
package com.talneto.mlbbgl;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.TextView;

import com.norretia.juhesdk.activity.JuheDemoLoginActivity;
import com.norretia.juhesdk.interfaces.JuheDemoOnLoginSuccess;
import com.norretia.juhesdk.middle.common.Constants;
import com.norretia.juhesdk.middle.common.JUHE_RESULT;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class DemoLoginTest extends AppTestBase {
    private final List<Object> results = new ArrayList<>();

    @Before
    public void recordResults() {
        // The callback field is static, so it is replaced before every test. The list belongs to
        // the test instance, and JUnit builds a new instance for each test.
        JuheDemoLoginActivity.loginSuccessCallBack = new JuheDemoOnLoginSuccess() {
            public void onLoginSuccess(JSONObject loginResult) {
                results.add(loginResult);
            }

            public void onLoginFailed(int code, String msg) {
                results.add(code + " " + msg);
            }
        };
    }

    private JuheDemoLoginActivity open() {
        // channelId 0 goes into the intent, and the first login test expects that same 0 back as
        // the result's channelId.
        return Robolectric.buildActivity(JuheDemoLoginActivity.class, new Intent().putExtra("channelId", 0)).setup().get();
    }

    private JuheDemoLoginActivity login(String name, String password) {
        JuheDemoLoginActivity screen = open();
        ((TextView) screen.findViewById(R.id.login_name_editText)).setText(name);
        ((TextView) screen.findViewById(R.id.password_editText)).setText(password);
        // Nothing is awaited here. Callers poll results with await, because the answer comes back
        // after the click returns.
        screen.findViewById(R.id.login_action_btn).performClick();
        return screen;
    }

    @Test
    public void anEmptyOrBlankFieldToastsAndSendsNothing() throws Exception {
        JuheDemoLoginActivity screen = open();
        // Both fields start filled with demo_account, so login() overwrites text rather than
        // filling empty fields.
        assertEquals("demo_account", ((TextView) screen.findViewById(R.id.login_name_editText)).getText().toString());
        assertEquals("demo_account", ((TextView) screen.findViewById(R.id.password_editText)).getText().toString());
        login("", "secret");
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        // Three spaces are refused like an empty name. A single-space password gets the password
        // prompt instead.
        login("   ", "secret");
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        login("someone", " ");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // The sleep and pump give any request that did go out time to arrive and be answered, so
        // the two empty checks below are meaningful.
        Thread.sleep(200);
        pump();
        assertTrue(server.calls("login").isEmpty());
        assertTrue(results.isEmpty());
    }

    @Test
    public void aFirstLoginSucceedsAndClosesAWrongPasswordIsRefusedAndStays() throws Exception {
        // nanoTime gives a name the server has not seen. JuheServerStub keeps, for the whole
        // process, the first password each name logs in with.
        String name = "player" + System.nanoTime();
        JuheDemoLoginActivity screen = login(name, "secret");
        await("the login result", () -> !results.isEmpty());
        JSONObject result = (JSONObject) results.get(0);
        assertEquals(name, result.getString("userName"));
        assertFalse(result.getString("userId").isEmpty());
        assertFalse(result.getString("accessToken").isEmpty());
        assertEquals(0, result.getInt("code"));
        assertEquals("登录成功", result.getString("msg"));
        assertEquals(0, result.getInt("channelId"));
        assertTrue(screen.isFinishing());

        results.clear();
        JuheDemoLoginActivity again = login(name, "wrong");
        await("the refusal", () -> !results.isEmpty());
        // The server answers 1001 for a password that differs from the stored one. The app must
        // report this as SERVER_ERROR with the server's message.
        assertEquals(JUHE_RESULT.SERVER_ERROR.code + " 账号或密码错误", results.get(0));
        assertFalse(again.isFinishing());
    }

    @Test
    public void aTransportFailureReportsNetworkErrorAndCancelClosesSilently() throws Exception {
        // Nothing listens on localhost port 1, so the request fails to connect. Only the
        // NETWORK_ERROR code prefix is checked, not the message.
        Constants.SERVER_URL = "http://localhost:1/";
        login("someone", "secret");
        await("the failure", () -> !results.isEmpty());
        assertTrue(results.get(0).toString().startsWith(JUHE_RESULT.NETWORK_ERROR.code + " "));

        results.clear();
        JuheDemoLoginActivity screen = open();
        // Cancel must close the screen without calling either callback method.
        screen.findViewById(R.id.cancel_action_btn).performClick();
        assertTrue(screen.isFinishing());
        assertTrue(results.isEmpty());
    }
}

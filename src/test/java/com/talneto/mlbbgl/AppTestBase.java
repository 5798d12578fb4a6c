package com.talneto.mlbbgl;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.smtt.sdk.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import juheserver.JuheServerStub;

/** Runs the app under Robolectric with the Juhe server stand-in serving on this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected JuheServerStub server;
    protected Html5WebViewActivity game;
    /** Every URL the game WebView loaded, in order, as seen while the main thread runs. */
    protected final List<String> loads = new ArrayList<>();
    private Thread.UncaughtExceptionHandler savedHandler;

    @Before
    public void startServer() throws Exception {
        server = JuheServerStub.start();
        server.clearCalls();
        savedHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @After
    public void restoreHandler() {
        // Bugly installs a JVM-wide handler when the game screen starts
        Thread.setDefaultUncaughtExceptionHandler(savedHandler);
    }

    protected Html5WebViewActivity startGame() {
        game = Robolectric.buildActivity(Html5WebViewActivity.class).setup().get();
        pump();
        return game;
    }

    protected ShadowWebView webView() {
        WebView x5 = game.findViewById(R.id.wv_pay);
        return shadowOf((android.webkit.WebView) x5.getView());
    }

    /** The bridge object the page calls as "yofi". */
    protected Html5WebViewActivity page() {
        return (Html5WebViewActivity) webView().getJavascriptInterface("yofi");
    }

    protected String lastLoad() {
        return loads.isEmpty() ? "" : loads.get(loads.size() - 1);
    }

    /** Runs the main thread's due tasks one at a time, noting each URL the WebView loads. */
    protected void pump() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        note();
        while (!looper.isIdle()) {
            looper.runOneTask();
            note();
        }
    }

    private void note() {
        if (game == null || game.findViewById(R.id.wv_pay) == null) {
            return;
        }
        String url = webView().getLastLoadedUrl();
        if (url != null && (loads.isEmpty() || !loads.get(loads.size() - 1).equals(url))) {
            loads.add(url);
        }
    }

    /** Waits, running the main thread, until the condition holds (server answers arrive there). */
    protected void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            pump();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    protected List<JuheServerStub.Call> awaitCalls(String api, int count) throws InterruptedException {
        await(count + " " + api + " calls", () -> server.calls(api).size() >= count);
        return server.calls(api);
    }
}

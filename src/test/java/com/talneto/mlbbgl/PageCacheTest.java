/*
 * Calls the game WebViewClient's shouldInterceptRequest and shouldOverrideUrlLoading directly,
 * with the platform WebView that the smtt view holds. Server hit counts tell a network fetch apart
 * from an answer read from disk or from assets. The tests cover several behaviours: a .json under
 * game/res is downloaded once and then served from disk, and a bundled asset never reaches the
 * server. HTML pages and data: URLs get null, links inside and outside the game are handled
 * differently, and clearCache forces a fresh download.
 */
package com.talneto.mlbbgl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import juheserver.JuheServerStub;

/** The page's resource requests, made as the WebView makes them: through the game's WebViewClient. */
public class PageCacheTest extends AppTestBase {
    private static final String LEVEL = JuheServerStub.BASE + "game/res/level.json";

    private WebView systemWebView() {
        // The client methods take an android.webkit.WebView, so the one returned by getView is
        // passed instead of the smtt view.
        return (WebView) ((com.tencent.smtt.sdk.WebView) game.findViewById(R.id.wv_pay)).getView();
    }

    private WebResourceResponse request(String url) {
        return webView().getWebViewClient().shouldInterceptRequest(systemWebView(), url);
    }

    private static String body(WebResourceResponse response) throws IOException {
        try (InputStream in = response.getData()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void aConfiguredExtensionIsFetchedOnceThenServedFromDiskUntilDeleted() throws Exception {
        startGame();
        WebResourceResponse first = request(LEVEL);
        assertEquals("application/json", first.getMimeType());
        // The server answers any non-index file under /game/ with {"file":"<name>"}, so this body
        // shows the first request reached the network. The count of 1 after the second request
        // shows that one was read from disk.
        assertEquals("{\"file\":\"level.json\"}", body(first));
        assertEquals("{\"file\":\"level.json\"}", body(request(LEVEL)));
        assertEquals(1, server.calls("level.json").size());

        // game.deleteFile is given the resource URL and must report true. After that, the next
        // request goes to the server again and the count reaches 2.
        assertTrue(game.deleteFile(LEVEL));
        assertEquals("{\"file\":\"level.json\"}", body(request(LEVEL)));
        assertEquals(2, server.calls("level.json").size());
    }

    @Test
    public void assetsAreServedLocallyOtherRequestsAndLinksAreLeftToTheWebView() throws Exception {
        startGame();
        // hero.json comes from the app's assets: its body differs from the server's, and the
        // server sees no call.
        assertEquals("{\"hero\":\"from assets\"}", body(request(JuheServerStub.BASE + "game/res/hero.json")));
        assertTrue(server.calls("hero.json").isEmpty());
        // null leaves the request to the WebView itself. Both an .html page and a data: URL get
        // null.
        assertNull(request(JuheServerStub.BASE + "game/next.html"));
        assertNull(request("data:text/plain,hello"));

        String link = JuheServerStub.BASE + "game/next.html";
        // A link under the game address is loaded into the same WebView. true is returned so the
        // WebView does not also load it.
        assertTrue(webView().getWebViewClient().shouldOverrideUrlLoading(systemWebView(), link));
        assertEquals(link, webView().getLastLoadedUrl());

        Intent elsewhere = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/news.html"));
        // A link outside the game is claimed (true) but not loaded into the WebView. With no app
        // able to open it, nothing starts. Once a browser is registered for the intent, a VIEW
        // activity with that URL is started.
        assertTrue(webView().getWebViewClient().shouldOverrideUrlLoading(systemWebView(), elsewhere.getDataString()));
        assertEquals(link, webView().getLastLoadedUrl());
        assertNull(shadowOf(game).getNextStartedActivity());
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(elsewhere, browser);
        webView().getWebViewClient().shouldOverrideUrlLoading(systemWebView(), elsewhere.getDataString());
        assertEquals(link, webView().getLastLoadedUrl());
        assertEquals(elsewhere.getDataString(), shadowOf(game).getNextStartedActivity().getDataString());
    }

    @Test
    public void clearCacheEmptiesTheCacheThenCallsThePageBack() throws Exception {
        startGame();
        body(request(LEVEL));
        // The JSON argument's callback names the page function. The app answers by loading
        // javascript:cleared(0).
        page().clearCache("{\"callback\":\"cleared\"}");
        await("cleared(0)", () -> lastLoad().equals("javascript:cleared(0)"));
        body(request(LEVEL));
        // After clearing, the second request for level.json reaches the server again, so its count
        // is 2.
        assertEquals(2, server.calls("level.json").size());
    }
}

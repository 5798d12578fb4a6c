/*
 * Runs the start once and prints what happened instead of asserting. It opens the activity named
 * by the manifest's launch intent and reads the splash colour. It then advances the main looper by
 * SPLASH_MILLIS and builds whatever activity the splash started. Finally it reports the URL the
 * game WebView last loaded, the toasts shown and the newest alert dialog. The test fails only if a
 * step throws.
 */
package com.talneto.mlbbgl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;

import com.quicksdk.QuickSdkSplashActivity;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import juheserver.JuheServerStub;

/**
 * The app's start as its player gets it, in Robolectric (the host), with the Juhe server stand-in on
 * this machine: the launcher's splash, the screen it opens, the game address loaded, toasts and dialogs.
 * Not part of 'mvn test' (its name isn't a test's); the README gives its command.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerStart {

    @Test
    public void start() throws Exception {
        // start() returns the already running server if one exists in this process, so repeated
        // runs do not rebind the port.
        JuheServerStub.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the launch intent rather than being named, so whatever the manifest
        // marks as launcher is what runs. asSubclass throws if that class is not an Activity.
        Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        // The first child of the content view carries the splash colour as a ColorDrawable.
        // toHexString prints it as ARGB, for example ff000000 for opaque black.
        ColorDrawable colour = (ColorDrawable) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0).getBackground();
        say("launcher " + launch.getComponent().getShortClassName() + " shows its splash, colour #"
                + Integer.toHexString(colour.getColor()));
        // Advancing the main looper by SPLASH_MILLIS runs the splash's delayed onSplashStop before
        // the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(QuickSdkSplashActivity.SPLASH_MILLIS));
        Intent next = shadowOf(splash).getNextStartedActivity();
        say("the splash " + (splash.isFinishing() ? "closes" : "stays") + " and opens "
                + (next == null ? "nothing" : next.getComponent().getClassName()));
        if (next != null) {
            Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            // A fixed window of idle-then-sleep passes, up to 60 of 50 ms each in 3000 ms, gives
            // the server's answers time to arrive and be handled.
            long end = System.currentTimeMillis() + 3000;
            while (System.currentTimeMillis() < end) { // the server's answers arrive on the main thread
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            WebView webView = screen.findViewById(R.id.wv_pay);
            // The smtt view's getView is cast to the platform WebView, so Robolectric's shadow can
            // report the last loaded URL.
            say("the game WebView loaded: " + shadowOf((android.webkit.WebView) webView.getView()).getLastLoadedUrl());
        }
        say(ShadowToast.shownToastCount() == 0 ? "no toast" : ShadowToast.shownToastCount() + " toast(s), the latest: "
                + ShadowToast.getTextOfLatestToast());
        // getLatestAlertDialog is null when no dialog was shown, for example when the update check
        // finds nothing newer.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        say(dialog == null ? "no dialog" : "dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
    }

    private static void say(String line) {
        System.out.println("[player] " + line);
    }
}

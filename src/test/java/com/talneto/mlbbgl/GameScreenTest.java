/*
 * Opens the game screen through startGame and checks the address it loads, the background picked
 * for the saved orientation and the display-cutout mode. It also checks the toast shown when the
 * game address is missing from the manifest meta-data, and the deletion of old cache files. Each
 * case reads the loaded URLs from loads and the window and views from game.
 */
package com.talneto.mlbbgl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.WindowManager;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.regex.Pattern;

import juheserver.JuheServerStub;

public class GameScreenTest extends AppTestBase {

    private Bitmap background() {
        return ((BitmapDrawable) ((ImageView) game.findViewById(R.id.bgImageView)).getDrawable()).getBitmap();
    }

    @Test
    public void loadsTheGameAddressWithTheSavedOrientationAndItsBackground() {
        startGame();
        // Pattern.quote keeps the dots and "?" of the base literal, while \d+ accepts any round
        // number. The gameId=1001 expected here is absent once YOFI_GAME_URL is replaced below by
        // a bare address.
        assertTrue(loads.get(0), loads.get(0).matches(Pattern.quote(JuheServerStub.BASE
                + "game/index.html?gameId=1001&channelid=default&round=") + "\\d+&orientation=0"));
        // Orientation 0 expects a portrait background (taller than wide). After
        // saveOrientation(1), the next start expects a landscape one.
        assertTrue(background().getHeight() > background().getWidth());
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                game.getWindow().getAttributes().layoutInDisplayCutoutMode);

        // The next startGame picks up the saved value. loads is cleared so that loads.get(0) is
        // that start's first load.
        Html5WebViewActivity.saveOrientation(1, game);
        loads.clear();
        startGame();
        assertTrue(loads.get(0), loads.get(0).endsWith("&orientation=1"));
        assertTrue(background().getWidth() > background().getHeight());

        Application app = RuntimeEnvironment.getApplication();
        // Robolectric's mutable package info edits the app's manifest meta-data in place, and the
        // next start reads the edited value.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("YOFI_GAME_URL", JuheServerStub.BASE + "game/index.html");
        loads.clear();
        startGame();
        assertTrue(loads.get(0), loads.get(0).matches(Pattern.quote(JuheServerStub.BASE
                + "game/index.html?channelid=default&round=") + "\\d+&orientation=1"));
    }

    @Test
    public void withoutTheGameAddressItToastsAndLoadsNothing() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.remove("YOFI_GAME_URL");
        startGame();
        assertEquals("配置错误!", ShadowToast.getTextOfLatestToast());
        assertTrue(loads.isEmpty());
    }

    @Test
    public void cacheFilesOlderThan30DaysAreDeleted() throws Exception {
        // old gets a modified time 31 days back, one day past the limit; fresh keeps the current
        // time. 31L is needed because 31*24*60*60*1000 = 2,678,400,000, which would overflow an
        // int.
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cache_path_name");
        assertTrue(dir.mkdirs());
        File old = new File(dir, "old.1");
        File fresh = new File(dir, "fresh.1");
        assertTrue(old.createNewFile() && fresh.createNewFile());
        assertTrue(old.setLastModified(System.currentTimeMillis() - 31L * 24 * 60 * 60 * 1000));
        startGame();
        // The deletion is awaited rather than checked at once, since it is not assumed to be done
        // when startGame returns.
        await("the old file deleted", () -> !old.exists());
        assertTrue(fresh.exists());
    }
}

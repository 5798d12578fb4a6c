/*
 * Stand-in for androidx.multidex.MultiDex, which Maven Central does not serve. The real one loads the
 * secondary dex files on old Android versions; a VM that loads every dex file itself (Android 5.0 and
 * later, and the JVM under Robolectric) needs nothing, so install does nothing.
 */
package androidx.multidex;

import android.content.Context;

public final class MultiDex {
    private MultiDex() {
    }

    public static void install(Context context) {
    }
}

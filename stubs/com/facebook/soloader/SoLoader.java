// Stand-in for SoLoader, React Native's native-library loader: there are no native libraries here,
// so init only records that it ran.
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {
    private static boolean initialized;

    public static synchronized void init(Context context, boolean nativeExopackage) {
        initialized = true;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }
}

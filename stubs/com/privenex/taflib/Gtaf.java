/*
 * Stand-in for the maker's helper library (com.privenex.taflib), which is not served: only the
 * members this app calls, written from their callers.
 */
package com.privenex.taflib;

import android.util.Log;

public class Gtaf {
    public static String TAG = "Gtaf";

    /**
     * Debug logging is on when the "Gtaf" log tag is made loggable at debug level
     * (adb shell setprop log.tag.Gtaf DEBUG).
     */
    public static boolean isDebug() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }
}

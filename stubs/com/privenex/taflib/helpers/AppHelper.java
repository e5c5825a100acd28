/*
 * Stand-in for the maker's helper library (com.privenex.taflib), which is not served: only the
 * members this app calls, written from their callers.
 */
package com.privenex.taflib.helpers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;

public class AppHelper {

    public static void postOnUi(Context context, Runnable action) {
        new Handler(context.getMainLooper()).post(action);
    }

    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}

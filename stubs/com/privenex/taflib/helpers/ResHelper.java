/*
 * Stand-in for the maker's helper library (com.privenex.taflib), which is not served: only the
 * members this app calls, written from their callers.
 */
package com.privenex.taflib.helpers;

import android.content.Context;

public class ResHelper {

    public static String getResString(Context context, int resId) {
        return context.getResources().getString(resId);
    }
}

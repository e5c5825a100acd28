/*
 * Stand-in for the maker's helper library (com.privenex.taflib), which is not served: only the
 * members this app calls, written from their callers.
 */
package com.privenex.taflib.helpers;

import android.app.Dialog;

public class ActivityHelper {

    public static void dismissDialog(Dialog dialog) {
        try {
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }
}

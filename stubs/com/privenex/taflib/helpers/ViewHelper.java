/*
 * Stand-in for the maker's helper library (com.privenex.taflib), which is not served: only the
 * members this app calls, written from their callers.
 */
package com.privenex.taflib.helpers;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.core.content.ContextCompat;

public class ViewHelper {

    public static void setBackground(Context context, View view, int resId) {
        view.setBackground(ContextCompat.getDrawable(context, resId));
    }

    public static void removeOnGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    /**
     * Lays the views out in the direction of the context's language.
     */
    public static void fixViewGroupRtl(Context context, View view) {
        if (view != null)
            view.setLayoutDirection(context.getResources().getConfiguration().getLayoutDirection());
    }
}

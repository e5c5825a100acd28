/*
 * Holds a process-wide Context set by init; UiTaskManager's constructor reads it, so init must be
 * called first.
 */
package com.privenex.uitasks;

import android.content.Context;

public class UiTaskLib {
    static Context sContext;

    public static void init(Context context) {
        sContext = context;
    }

    public static Context getContext( ) {
        return sContext;
    }

}

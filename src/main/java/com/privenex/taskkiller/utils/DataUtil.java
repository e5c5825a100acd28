/*
 * Keeps a fixed list of package names behind a private helper, and exposes a context-taking loader
 * that only builds an empty local list.
 */
package com.privenex.taskkiller.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class DataUtil
{
    public static void loadInitialExcludedApps(Context context)
    {
        List<String> result = new ArrayList<>();
    }

    /**
     * Returns a new mutable list on each call, holding eleven package names in insertion order, so
     * callers may change it freely.
     */
    private static List<String> keyboardApps()
    {
        List<String> result = new ArrayList<>();
        result.add("com.syntellia.fleksy.keyboard");
        result.add("com.google.android.inputmethod.latin");
        result.add("com.cootek.smartinputv5");
        result.add("com.touchtype.swiftkey");

        result.add("com.nuance.swype.dtc");
        result.add("com.jb.gokeyboard");
        result.add("com.nuance.swype.trial");
        result.add("com.nuance.swype");
        result.add("com.touchtype.swiftkey.beta");
        result.add("com.qisiemoji.inputmethod");
        result.add("com.pinssible.fancykey");
        return result;
    }
}

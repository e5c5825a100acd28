/*
 * Stand-in for the maker's helper library (com.privenex.taflib), which is not served: only the
 * members this app calls, written from their callers.
 */
package com.privenex.taflib.helpers;

import android.content.res.Resources;

import java.util.Locale;

public class LocaleHelper {

    /**
     * The app's chosen locale: LocaleContextWrapper makes the locale it wraps a context in the
     * default one.
     */
    public static Locale getLocale() {
        return Locale.getDefault();
    }

    /**
     * The device's language, whatever the app chose.
     */
    public static String getLanguage() {
        return Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage();
    }
}

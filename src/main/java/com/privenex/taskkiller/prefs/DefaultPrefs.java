/*
 * Default theme and sort order, used by SettingsHelper for first-run values and read fallbacks.
 */
package com.privenex.taskkiller.prefs;

public interface DefaultPrefs {

    public static String THEME = ThemeValues.LIGHT;
    public static String SORT_TYPE = SortValues.BY_DATE_DESC;

}

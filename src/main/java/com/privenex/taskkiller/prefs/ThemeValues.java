/*
 * String values stored for the theme preference; LIGHT is the default.
 */
package com.privenex.taskkiller.prefs;

public interface ThemeValues {
    String LIGHT = "light";
    String DARK = "dark";
}

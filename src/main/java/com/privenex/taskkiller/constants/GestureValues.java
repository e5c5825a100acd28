/*
 * String keys for the two gesture modes, automatic and manual.
 */
package com.privenex.taskkiller.constants;

public interface GestureValues {

    public static final String AUTOMATIC_MODE = "automaticMode";
    public static final String MANUAL_MODE = "manualMode";

}

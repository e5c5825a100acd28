/*
 * Gives access to the upgrader, ad helper and a constraints check.
 */
package com.privenex.taskkiller.logic;

import com.privenex.taskkiller.ad.AdHelper;
import com.privenex.taskkiller.pro.Upgrader;

public interface AppController {
    Upgrader upgrader();

    AdHelper adHelper();

    boolean checkConstraints();
}

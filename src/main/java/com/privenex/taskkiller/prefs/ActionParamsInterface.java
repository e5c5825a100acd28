/*
 * Lets an implementer expose its ActionParamsDialog listener registry.
 */
package com.privenex.taskkiller.prefs;

public interface ActionParamsInterface {
    public ActionParamsDialog listeners();
}

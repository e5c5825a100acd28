/*
 * Lets an implementer say whether a back press may go ahead.
 */
package com.privenex.taskkiller.utils;

public interface BackNavInterface
{
    public boolean allowBackPress();
}

/*
 * Offers an update hook for a from/to pair; its body is empty.
 */
package com.privenex.taskkiller.utils;

public class UpdateUtil
{
    public static void runUpdates(int from, int to)
    {
    }
}

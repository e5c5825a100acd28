/*
 * Issues increasing ids from one shared counter; the first call returns 1.
 */
package com.privenex.taskkiller.utils;

public class AppUtil
{
    static int sIntId=0;
    public synchronized static int nextInt()
    {
               return ++sIntId;
    }
}

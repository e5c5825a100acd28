/*
 * Answers platform-version questions from Build.VERSION.SDK_INT so callers can branch on API
 * level. The Marshmallow check also counts a Lollipop MR1 or later build as Marshmallow when that
 * build reports a positive preview SDK number, which is read by reflection.
 */
package com.privenex.taskkiller.utils;

import android.os.Build;

import java.lang.reflect.Field;

public class ApiHelper
{
    public static boolean appsWatcherNeedsAccessibility()
    {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
    }

    public static boolean appsWatcherMayNeedAccessibility()
    {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.M;
    }

    public static boolean isFromLollipop()
    {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH);
    }

    public static boolean isFromMarshmallow()
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return true;
        else
            return isMPreview();
    }


    /**
     * Below Lollipop MR1 the answer is false without any reflection. If PREVIEW_SDK_INT is absent
     * or unreadable, both caught exceptions fall through to false.
     */
    private static boolean isMPreview()
    {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1)
            return false;

        try
        {
            Field previewSdkField = Build.VERSION.class.getField("PREVIEW_SDK_INT");
            return previewSdkField.getInt(null) > 0;
        }
        catch (NoSuchFieldException e)
        {
            // ignore
        }
        catch (IllegalAccessException e)
        {
            // ignore
        }

        return false;
    }

}

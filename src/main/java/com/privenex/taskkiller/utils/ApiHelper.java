package com.privenex.taskkiller.utils;

import android.os.Build;

import java.lang.reflect.Field;

public class ApiHelper
{
    public static boolean appsWatcherNeedsAccessibility()
    {
        return (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
    }

    public static boolean appsWatcherMayNeedAccessibility()
    {
        return android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.M;
    }

    public static boolean isFromLollipop()
    {
        // This checks KITKAT_WATCH (API 20), not LOLLIPOP, so API 20 devices also count as
        // Lollipop.
        return (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT_WATCH);
    }

    public static boolean isFromMarshmallow()
    {
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return true;
        else
            return isMPreview();
    }


    private static boolean isMPreview()
    {
        // Below API 22 this always answers false, and reflection is skipped there.
        if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1)
            return false;

        try
        {
            Field previewSdkField = android.os.Build.VERSION.class.getField("PREVIEW_SDK_INT");
            // Reads the static PREVIEW_SDK_INT; a value above zero marks a preview build, so an M
            // preview counts as Marshmallow.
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

/*
 * Gives a short haptic pulse; any failure, such as a missing vibrator service, is logged instead
 * of thrown.
 */
package com.privenex.taskkiller.utils;

import android.content.Context;
import android.os.Vibrator;

import com.privenex.taflib.helpers.LogHelper;

public class FeedbackUtil
{
    public static void vibrate(Context context)
    {
        try
        {
            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // Vibrate for 25 milliseconds
            v.vibrate(25);
        }
        catch (Exception e) {
            LogHelper.logx(e);
        }
    }
}

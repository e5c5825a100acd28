/*
 * Guesses whether notifications should use a dark theme. It draws the platform status bar item
 * background into a bitmap and averages each pixel's lightness. The average, from 0 to 255, is
 * compared with a fixed threshold, and any failure while measuring falls back to a version-based
 * default.
 */
package com.privenex.taskkiller.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.privenex.taflib.helpers.LogHelper;

public class NotifyUtil
{
    public static String TAG = "NotifyUtil";

    public static boolean useDarkThemeNotification(Context context)
    {
        // Fallback when measuring fails: dark backgrounds before Lollipop, light ones from it on.
        boolean result = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        try {
            int backgroundColorValue = getStatusBarBackgroundLightValue(context);
            int threshold = 125;
            // Only an average above 125 yields true, so a light background selects dark content;
            // exactly 125 gives false.
            result = backgroundColorValue > threshold;
        }catch (Exception e){
            LogHelper.logx(e);
        }
        return result;
    }

    public static int getStatusBarBackgroundLightValue(Context context)
    {
        // Copy the status bar background
        Drawable bgStatusBarDrawable = context.getResources().getDrawable(android.R.drawable.status_bar_item_background);

        long globalPixelColor = 0;

        // Sometimes, height and/or width value is -1
        int height = Math.max(1, bgStatusBarDrawable.getIntrinsicHeight());
        // Both sizes are clamped to at least 1, which keeps createBitmap valid and keeps the later
        // division by width * height from being zero.
        int width = Math.max(1, bgStatusBarDrawable.getIntrinsicWidth());

        Bitmap statusBarBackground = Bitmap.createBitmap(
                width,
                height,
                Bitmap.Config.ARGB_8888
        );

        // Draw the status bar background
        Canvas c = new Canvas(statusBarBackground);
        bgStatusBarDrawable.setBounds(0, 0, width, height);
        bgStatusBarDrawable.draw(c);

        // Compute globalColorValue
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int currentPixel = statusBarBackground.getPixel(x, y);
                int red = 0x000000ff & (currentPixel >> 16);
                int green = 0x000000ff & (currentPixel >> 8);
                int blue = 0x000000ff & currentPixel;

                int maxPixelValue = Math.max(blue, Math.max(green, red));
                int minPixelValue = Math.min(blue, Math.min(green, red));

                // Lightness is the mean of the largest and smallest channel: for red 200, green
                // 100 and blue 50 it is (200 + 50) / 2 = 125.
                int lightColorValue = (minPixelValue + maxPixelValue) / 2;

                globalPixelColor += lightColorValue;
            }
        }

        // The bitmap is recycled before returning, since only the computed value leaves this
        // method.
        statusBarBackground.recycle();
        return (int)Math.min(255, Math.max(globalPixelColor / (width * height), 0));
    }
}

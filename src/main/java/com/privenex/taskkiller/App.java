package com.privenex.taskkiller;

import android.app.Application;
import android.content.Context;

import com.privenex.taflib.helpers.LocaleContextWrapper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taskkiller.pro.Upgrader;
import com.privenex.taskkiller.prefs.SettingsHelper;
import com.privenex.uitasks.UiTaskLib;

import java.util.Locale;

/**
 * The application: gives the whole app its context and settings, and sets up the UI task library
 * before any task manager is built.
 */
public class App extends Application {
    public static String TAG = "App";

    private static App sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        LogHelper.log(TAG, "onCreate");
        sInstance = this;

        UiTaskLib.init(this);

        if (settings().getFirstTime()) {
            settings().loadDefaultPrefs();
        }
    }

    public static Context getContext() {
        return sInstance;
    }

    public static SettingsHelper settings() {
        return SettingsHelper.i();
    }

    public static boolean isPro() {
        return Upgrader.i().isPro();
    }

    /**
     * The application context in the language chosen in the settings.
     */
    public static Context getLocalizedContext() {
        return localize(sInstance);
    }

    /**
     * The context in the language chosen in the settings; activities take it as their base.
     */
    public static Context localize(Context context) {
        return LocaleContextWrapper.wrap(context, new Locale(settings().getLanguage()));
    }
}

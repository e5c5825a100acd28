package com.privenex.taskkiller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privenex.taflib.helpers.ThemeHelper;
import com.privenex.taskkiller.prefs.SettingsActivity;
import com.privenex.taskkiller.prefs.SettingsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestCase {
    ActivityController<MainActivity> mMain;
    ActivityController<SettingsActivity> mSettings;

    private PreferenceFragment settingsScreen() {
        // Lets the fragment attach before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The settings fragment fills android.R.id.content.
        return (PreferenceFragment) mSettings.get().getFragmentManager().findFragmentById(android.R.id.content);
    }

    private void openSettingsFromMenu() {
        mMain = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(mMain.get()).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(mMain.get()).getNextStartedActivity();
        // The main screen is paused and stopped, as it would be under the settings screen. Later
        // it is restarted from this controller.
        mMain.pause().stop();
        mSettings = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
    }

    private static String language(Activity activity) {
        return activity.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    @Test
    public void themeAndLanguageRestartBothScreensAndOutliveTheProcess() throws Exception {
        openSettingsFromMenu();
        assertEquals(context().getString(R.string.uiSettings_windowTitle), mSettings.get().getSupportActionBar().getTitle());
        // Light is the theme before anything is chosen.
        assertEquals(R.style.AppTheme_Light_Dialog, ThemeHelper.getResourceId(mSettings.get(), R.attr.customDialog));
        assertEquals("English", settingsScreen().findPreference(SettingsHelper.KEY_PREF_LANGUAGE).getSummary());
        assertEquals("Light", settingsScreen().findPreference(SettingsHelper.KEY_PREF_THEME).getSummary());

        ((ListPreference) settingsScreen().findPreference(SettingsHelper.KEY_PREF_THEME)).setValue("dark");
        ((ListPreference) settingsScreen().findPreference(SettingsHelper.KEY_PREF_LANGUAGE)).setValue("fr");
        // Lets both screens apply the new theme and language.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Dark", settingsScreen().findPreference(SettingsHelper.KEY_PREF_THEME).getSummary());
        assertEquals("Français", settingsScreen().findPreference(SettingsHelper.KEY_PREF_LANGUAGE).getSummary());
        // The main screen, though stopped, takes the new theme and locale too.
        for (Activity activity : new Activity[]{mSettings.get(), mMain.get()}) {
            assertEquals(R.style.AppTheme_Dark_Dialog, ThemeHelper.getResourceId(activity, R.attr.customDialog));
            assertEquals("fr", language(activity));
            // No translation ships, so the text stays as it is.
            assertEquals("Settings", activity.getString(R.string.uiSettings_windowTitle));
        }

        // A new process reads the same values and keeps them.
        Field settings = SettingsHelper.class.getDeclaredField("sInstance");
        settings.setAccessible(true);
        settings.set(null, null);
        ((App) context()).onCreate();
        assertEquals("dark", App.settings().getTheme());
        assertEquals("fr", App.settings().getLanguage());
    }

    @Test
    public void progressWindowNeedsTheOverlayPermission() {
        openSettingsFromMenu();
        CheckBoxPreference progressWindow = (CheckBoxPreference) settingsScreen().findPreference(SettingsHelper.KEY_PREF_SHOW_PROGRESS_WINDOW);

        progressWindow.setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Without the permission, checking the box shows a dialog asking for it, and the box goes
        // back to unchecked.
        assertEquals(context().getString(R.string.perm_msg_enableOverlayPermission),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(progressWindow.isChecked());
        assertFalse(App.settings().getShowProgressWindow());

        // With the permission granted, the check holds and is stored at once.
        ShadowSettings.setCanDrawOverlays(true);
        progressWindow.setChecked(true);
        assertTrue(App.settings().getShowProgressWindow());
    }

    @Test
    public void includedSystemAppsWithALauncherEntryAreListed() throws Exception {
        installApp("com.example.alpha", "Alpha");
        // Clock gets a launcher entry below and Service does not, so only Clock is listed of the
        // two.
        installApp("com.example.system", "Clock", true, ApplicationInfo.FLAG_SYSTEM);
        installApp("com.example.service", "Service", true, ApplicationInfo.FLAG_SYSTEM);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new android.content.pm.ActivityInfo();
        launcher.activityInfo.packageName = "com.example.system";
        launcher.activityInfo.name = "com.example.system.Main";
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.system"), launcher);
        openSettingsFromMenu();

        ((CheckBoxPreference) settingsScreen().findPreference(SettingsHelper.KEY_PREF_INCLUDE_SYSTEM_APPS)).setChecked(true);
        mSettings.pause();
        // The main list is read again as the screen comes back into view.
        mMain.restart().resume();

        final RecyclerView list = mMain.get().findViewById(R.id.apps_list);
        waitFor(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        // Row 1, after Alpha, by label.
        assertEquals("Clock", ((TextView) list.getChildAt(1).findViewById(R.id.app_title)).getText().toString());
    }
}

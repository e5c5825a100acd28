/*
 * Settings screen bound to the same SharedPreferences file that SettingsHelper uses, kept in step
 * with App.settings() in both directions. onCreate first exports the current settings into that
 * file and only then inflates R.xml.settings, so the widgets show stored values; it also builds
 * the overlay-permission dialog and fills the language and theme summaries. Between onResume and
 * onPause it listens for changes. Turning on the progress window without overlay permission shows
 * that dialog and puts the value back to false. Any other change is imported into App.settings(),
 * and a language or theme change also posts a sticky RestartAppEvent and recreates the activity.
 */
package com.privenex.taskkiller.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;

import com.privenex.taflib.helpers.ActivityHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.ViewHelper;
import com.privenex.taskkiller.App;
import com.privenex.taskkiller.R;
import com.privenex.taskkiller.events.RestartAppEvent;
import com.privenex.taskkiller.permission.OverlayPermission;
import com.privenex.taskkiller.permission.PermissionManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class SettingsFragment extends  PreferenceFragment
        implements  SharedPreferences.OnSharedPreferenceChangeListener ,
        Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    public static String TAG = "SettingsFragment";
    private Context mContext;
    private SharedPreferences mSharedPrefs;
    /**
     * Keys whose summaries onPrefChanged refreshes; changes to any other key are only logged
     * there.
     */
    private ArrayList<String> mAutoSummaryPrefs;
    /**
     * Created in onCreate for this fragment's activity and dismissed in onDestroy.
     */
    AppCompatDialog mRequestOverlayPermissionDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();

        mSharedPrefs = mContext.getSharedPreferences(SettingsHelper.SHARED_PREFERENCES_NAME,
                Context.MODE_PRIVATE);

        // The export and setSharedPreferencesName must both come before
        // addPreferencesFromResource, because preferences read their values from the named file
        // when they are inflated.
        App.settings().exportPrefs(mSharedPrefs);
        getPreferenceManager().setSharedPreferencesName(SettingsHelper.SHARED_PREFERENCES_NAME);
        addPreferencesFromResource(R.xml.settings);

        mRequestOverlayPermissionDialog = PermissionManager.createRequestOverlayPermissionDialog(getActivity());

        mAutoSummaryPrefs = new ArrayList<>();
        mAutoSummaryPrefs.add(SettingsHelper.KEY_PREF_LANGUAGE);
        mAutoSummaryPrefs.add(SettingsHelper.KEY_PREF_THEME);

        // Fills the summaries once at start, since no change event fires for values already
        // stored.
        for (String key : mAutoSummaryPrefs){
            onPrefChanged(key);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Set up a listener whenever a key changes
        mSharedPrefs.registerOnSharedPreferenceChangeListener(this);
    }
    @Override
    public void onPause() {
        super.onPause();

        // Unregistering here means changes written while the screen is paused are not handled by
        // this fragment.
        mSharedPrefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActivityHelper.dismissDialog(mRequestOverlayPermissionDialog);
    }


    public void onPrefChanged(String key){
        LogHelper.log("onPrefChanged : " + key);
        Preference pref = findPreference(key);
        if(mAutoSummaryPrefs.contains(key)){
            App.settings().updatePreferenceSummary(mContext, pref, key);
        }

    }

    @Override
    public boolean onPreferenceChange(Preference pref, Object newValue) {
        // Returning false tells the framework not to store the new value for any preference this
        // listener is attached to.
        return false;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Returning false lets default click handling run.
        return false;
    }

    @Override
    public void onSharedPreferenceChanged( SharedPreferences prefs, String key) {
        LogHelper.log("onSharedPreferenceChanged : " + key);

        // The overlay check applies only to the progress-window key; every other key goes through
        // the import branch.
        if(key.equals(SettingsHelper.KEY_PREF_SHOW_PROGRESS_WINDOW) && !OverlayPermission.hasOverlayPermissionGranted()) {

            mRequestOverlayPermissionDialog.show();
            // Both the checkbox and the stored value go back to false, so the setting stays off
            // until overlay permission is granted; commit writes synchronously.
            CheckBoxPreference preference = (CheckBoxPreference)findPreference(key);
            preference.setChecked(false);
            prefs.edit().putBoolean(key, false).commit();

        }else{
            // Passes the changed key and the file to App.settings().importPref before any restart.
            App.settings().importPref(key, prefs);

            if(key.equals(SettingsHelper.KEY_PREF_LANGUAGE)) {
                // Sticky, so a subscriber that registers after this post still gets the event;
                // recreate() then rebuilds the activity along with this fragment.
                EventBus.getDefault().postSticky(new RestartAppEvent());
                getActivity().recreate();
            }else if(key.equals(SettingsHelper.KEY_PREF_THEME)) {
                EventBus.getDefault().postSticky(new RestartAppEvent());
                getActivity().recreate();
            }



            // Refreshes the summary, which happens only for keys in mAutoSummaryPrefs.
            onPrefChanged(key);
        }
    }

    /**
     * Runs once the host activity exists, so its support action bar can be titled; the cast
     * expects an AppCompatActivity host.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((AppCompatActivity )getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.uiSettings_windowTitle ));
        ViewHelper.fixViewGroupRtl(mContext, getView());
    }


    /**
     * Permission results are ignored on this screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
    }

}

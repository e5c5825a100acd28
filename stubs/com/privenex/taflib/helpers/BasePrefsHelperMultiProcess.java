/*
 * Stand-in for the maker's helper library (com.privenex.taflib), which is not served: only the
 * members this app calls, written from their callers.
 */
package com.privenex.taflib.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.Preference;

import java.util.HashMap;
import java.util.Map;

/**
 * Typed settings in a shared preferences file that every process of the app reads afresh. Each key
 * is registered with its type, so the values can be copied to and from another preferences file.
 */
public class BasePrefsHelperMultiProcess {
    public static final int TYPE_BOOLEAN = 0;
    public static final int TYPE_INT = 1;
    public static final int TYPE_STRING = 2;

    protected Context mContext;
    private final Map<String, Integer> mPrefTypes = new HashMap<>();

    public BasePrefsHelperMultiProcess(Context context) {
        mContext = context;
    }

    protected String getSharedPreferencesName() {
        return mContext.getPackageName() + "_preferences";
    }

    @SuppressWarnings("deprecation")
    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(getSharedPreferencesName(), Context.MODE_MULTI_PROCESS);
    }

    public void setPrefType(String key, int type) {
        mPrefTypes.put(key, type);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public void put(String key, boolean value) {
        prefs().edit().putBoolean(key, value).commit();
    }

    public void put(String key, int value) {
        prefs().edit().putInt(key, value).commit();
    }

    public void put(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }

    public boolean getBoolean(String prefix, String key, boolean defValue) {
        return getBoolean(prefix + "_" + key, defValue);
    }

    public void put(String prefix, String key, boolean value) {
        put(prefix + "_" + key, value);
    }

    /**
     * Writes every stored value of a registered key into the target file, by its registered type.
     */
    public void exportPrefs(SharedPreferences target) {
        SharedPreferences.Editor editor = target.edit();
        for (Map.Entry<String, Integer> pref : mPrefTypes.entrySet()) {
            String key = pref.getKey();
            if (!prefs().contains(key))
                continue;
            switch (pref.getValue()) {
                case TYPE_BOOLEAN:
                    editor.putBoolean(key, getBoolean(key, false));
                    break;
                case TYPE_INT:
                    editor.putInt(key, getInt(key, 0));
                    break;
                default:
                    editor.putString(key, getString(key, null));
            }
        }
        editor.commit();
    }

    /**
     * Copies one registered key's value from the source file; unknown or absent keys are left alone.
     */
    public void importPref(String key, SharedPreferences source) {
        Integer type = mPrefTypes.get(key);
        if (type == null || !source.contains(key))
            return;
        switch (type) {
            case TYPE_BOOLEAN:
                put(key, source.getBoolean(key, false));
                break;
            case TYPE_INT:
                put(key, source.getInt(key, 0));
                break;
            default:
                put(key, source.getString(key, null));
        }
    }

    /**
     * A list shows the label of its chosen value, any other preference the stored value.
     */
    public void updatePreferenceSummary(Context context, Preference preference, String key) {
        if (preference == null)
            return;
        if (preference instanceof ListPreference) {
            preference.setSummary(((ListPreference) preference).getEntry());
        } else if (mPrefTypes.containsKey(key) && mPrefTypes.get(key) == TYPE_STRING) {
            preference.setSummary(getString(key, ""));
        }
    }
}

/*
 * Typed access to the app's settings, stored in the SharedPreferences file named "prefs" through
 * BasePrefsHelperMultiProcess. The constructor gives each key a value type, the getters supply a
 * default for any key not yet set, and loadDefaultPrefs writes the first-run values. i() hands out
 * one shared instance built on the application context. The first-run flag is kept as an int
 * sentinel instead of a boolean, and the action-consumed flag is kept once per storage id.
 */
package com.privenex.taskkiller.prefs;

import android.content.Context;

import com.privenex.taflib.helpers.AppHelper;
import com.privenex.taflib.helpers.BasePrefsHelperMultiProcess;
import com.privenex.taflib.helpers.DisplayHelper;
import com.privenex.taflib.helpers.LocaleHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taskkiller.App;
import com.privenex.taskkiller.R;

import java.util.Arrays;

public class SettingsHelper extends BasePrefsHelperMultiProcess {
    public static String TAG = "SettingsHelper";
    public static String SHARED_PREFERENCES_NAME = "prefs";

    /**
     * Synchronized, so two threads calling it at once still get a single instance; it is built on
     * App.getContext(), not on an activity.
     */
    static public synchronized SettingsHelper i(){
        if(sInstance == null){
            sInstance = new SettingsHelper(App.getContext());
        }
        return sInstance;
    }

    /**
     * Marker value: getFirstTime reports "not first time" only when exactly 777 is stored.
     */
    int NOT_FIRST_TIME_SIGNATURE = 777;

    public static String KEY_PREF_FIRST_TIME = "prefFirstTime";
    public static String KEY_PREF_APP_UPGRADED = "prefAppUpgraded";
    public static String KEY_PREF_UI_FIRST_TIME = "prefUiFirstTime";
    public static String KEY_PREF_VERSION_CODE = "prefVersionCode";
    public static String KEY_PREF_ACTION_CONSUMED = "prefActionConsumed";


    public static String KEY_PREF_FIRST_TIME_START_SERVER = "prefFirstTimeStartServer";
    public static String KEY_PREF_DB_INITIALIZED = "prefDbInitialized";
    public static String KEY_PREF_SORT_TYPE = "prefSortType";
    public static String KEY_PREF_SHOW_PROGRESS_WINDOW = "prefShowProgressWindow";
    public static String KEY_PREF_SELECT_ALL_APPS = "prefSelectAllApps";
    public static String KEY_PREF_INCLUDE_SYSTEM_APPS = "prefIncludeSystemApps";

    public static String KEY_PREF_LANGUAGE = "prefLanguage";
    public static String KEY_PREF_THEME = "prefTheme";
    public static String KEY_PREF_BACKUP = "prefBackup";
    public static String KEY_PREF_RESTORE = "prefRestore";
    private static SettingsHelper sInstance;


    /**
     * Each setPrefType call declares the value type for a key; KEY_PREF_FIRST_TIME is an int
     * because of the 777 marker.
     */
    public SettingsHelper(Context context){
        super(context);

        // getFirstTime and setFirstTime store an int under this key.
        setPrefType(KEY_PREF_FIRST_TIME, TYPE_INT);
        setPrefType(KEY_PREF_APP_UPGRADED, TYPE_BOOLEAN);
        setPrefType(KEY_PREF_UI_FIRST_TIME, TYPE_BOOLEAN);
        setPrefType(KEY_PREF_VERSION_CODE, TYPE_INT);
        setPrefType(KEY_PREF_ACTION_CONSUMED, TYPE_BOOLEAN);


        setPrefType(KEY_PREF_LANGUAGE, TYPE_STRING);
        setPrefType(KEY_PREF_THEME, TYPE_STRING);

        setPrefType(KEY_PREF_FIRST_TIME_START_SERVER, TYPE_BOOLEAN);
        setPrefType(KEY_PREF_SORT_TYPE, TYPE_STRING);

        setPrefType(KEY_PREF_DB_INITIALIZED , TYPE_BOOLEAN);
        setPrefType(KEY_PREF_SHOW_PROGRESS_WINDOW , TYPE_BOOLEAN);
        setPrefType(KEY_PREF_SELECT_ALL_APPS , TYPE_BOOLEAN);
        setPrefType(KEY_PREF_INCLUDE_SYSTEM_APPS , TYPE_BOOLEAN);
    }


    /**
     * The same name SettingsFragment opens, so the screen and this helper share one file.
     */
    @Override
    protected String getSharedPreferencesName(){
        return SHARED_PREFERENCES_NAME;
    }

    /**
     * Marks first run as done (stores 777), records the current version code and resets the other
     * settings to their defaults. It does not touch the UI-first-time, upgraded or first-start
     * flags.
     */
    public void loadDefaultPrefs(){
        LogHelper.log(TAG, "loadDefaultPrefs");

        DisplayHelper.getScreenSize(mContext);
        setFirstTime(false);
        setVersionCode(AppHelper.getVersionCode(mContext));
        setLanguage(getDefaultLanguage());
        setTheme(DefaultPrefs.THEME);
        setDbInitialized(false);
        setSortType(DefaultPrefs.SORT_TYPE);
        setShowProgressWindow(false);
        setSelectAllApps(false);
        setIncludeSystemApps(false);
    }


    /**
     * Keeps the device language only if it appears in R.array.prefLanguageValues; for example, a
     * language code missing from that array becomes "en".
     */
    public String getDefaultLanguage() {
        String language = LocaleHelper.getLanguage();
        String[] uiLanguagesValue = mContext.getResources().getStringArray(R.array.prefLanguageValues);
        if (!Arrays.asList(uiLanguagesValue).contains(language)) {
            language = "en";
        }
        return  language;
    }

    public boolean getIncludeSystemApps(){
        return getBoolean(KEY_PREF_INCLUDE_SYSTEM_APPS , false);
    }
    public void setIncludeSystemApps(boolean value){
        put(KEY_PREF_INCLUDE_SYSTEM_APPS , value);
    }

    public boolean getSelectAllApps(){
        return getBoolean(KEY_PREF_SELECT_ALL_APPS , false);
    }
    public void setSelectAllApps(boolean value){
        put(KEY_PREF_SELECT_ALL_APPS , value);
    }

    public boolean getShowProgressWindow(){
        return getBoolean(KEY_PREF_SHOW_PROGRESS_WINDOW , false);
    }
    public void setShowProgressWindow(boolean value){
        put(KEY_PREF_SHOW_PROGRESS_WINDOW , value);
    }

    public String getSortType(){
        return getString(KEY_PREF_SORT_TYPE , DefaultPrefs.SORT_TYPE);
    }
    public void setSortType(String val){
        put(KEY_PREF_SORT_TYPE , val);
    }

    public boolean getDbInitialized(){
        return getBoolean(KEY_PREF_DB_INITIALIZED , false);
    }
    public void setDbInitialized(boolean val){
        put(KEY_PREF_DB_INITIALIZED , val);
    }

    /**
     * Defaults to true, so a key that was never written reads as a first start.
     */
    public boolean getFirstTimeStart(){
        return getBoolean(KEY_PREF_FIRST_TIME_START_SERVER , true);
    }
    public void setFirstTimeStart(boolean v){
        put(KEY_PREF_FIRST_TIME_START_SERVER , v);
    }

    public int getVersionCode(){
        return getInt(KEY_PREF_VERSION_CODE, 0);
    }
    public void setVersionCode(int versionCode){
        put(KEY_PREF_VERSION_CODE, versionCode);
    }


    public boolean getUiFirstTime(){
        return getBoolean(KEY_PREF_UI_FIRST_TIME, true);
    }
    public void setUiFirstTime(boolean firstTime){
        put(KEY_PREF_UI_FIRST_TIME, firstTime);
    }

    public boolean getIsAppUpgraded(){
        return getBoolean(KEY_PREF_APP_UPGRADED, false);
    }
    public void setIsAppUpgraded(boolean set){
        put(KEY_PREF_APP_UPGRADED, set);
    }


    /**
     * A missing key reads as 0 and gives true; after setFirstTime(false) it reads 777 and gives
     * false; any other int, such as 5, also gives true.
     */
    public boolean getFirstTime(){
        int val = getInt(KEY_PREF_FIRST_TIME, 0);
        return val != NOT_FIRST_TIME_SIGNATURE;
    }
    public void setFirstTime(boolean firstTime){
        int val = firstTime?0:NOT_FIRST_TIME_SIGNATURE;
        put(KEY_PREF_FIRST_TIME, val);
    }

    /**
     * Each storage id has its own flag: the id is turned into a string (3 becomes "3") and handed
     * with the key to the base class.
     */
    public boolean getActionConsumed(int storageId){
        return getBoolean(""+storageId, KEY_PREF_ACTION_CONSUMED, false);
    }
    public void setActionConsumed(int storageId, boolean consumed){
        put(""+storageId , KEY_PREF_ACTION_CONSUMED, consumed);
    }

    public String getTheme(){
        return getString(KEY_PREF_THEME, DefaultPrefs.THEME);
    }
    public void setTheme(String theme){
        put(KEY_PREF_THEME, theme);
    }

    /**
     * Unlike getDefaultLanguage, the fallback here is the raw locale language with no "en"
     * substitution.
     */
    public String getLanguage(){
        return getString(KEY_PREF_LANGUAGE, LocaleHelper.getLanguage());
    }
    public void setLanguage(String lang){
        put(KEY_PREF_LANGUAGE, lang);
    }



}

package com.privenex.taskkiller.prefs;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.privenex.taskkiller.App;
import com.privenex.taskkiller.utils.UiUtil;

/**
 * Hosts the settings screen in the settings theme.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(App.localize(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        UiUtil.applySettingsTheme(this);
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }
}

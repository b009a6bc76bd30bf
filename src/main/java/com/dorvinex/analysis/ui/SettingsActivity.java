/*
 * Hosts the settings layout as a PreferenceActivity. It picks the dark dialog theme from the
 * "key_dark_theme" preference and seeds the engine hash preference from the launching intent.
 */
package com.dorvinex.analysis.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.dorvinex.common.util.SharedPrefsCompat;

import lib.common.res.AnimResources;
import lib.common.res.LayoutResources;
import lib.common.res.StyleResources;

public class SettingsActivity extends PreferenceActivity {

    public void applyBackTransition() {
        overridePendingTransition(AnimResources.fade_in,
                AnimResources.right_slide_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            String filePath = data.getStringExtra("KEY_FILE_PATH");
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity, and the transition call must follow it to
        // replace the closing animation.
        super.onBackPressed();
        applyBackTransition();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        // The theme has to be set before super.onCreate and setContentView so the views are built
        // with it.
        if(preferences.getBoolean("key_dark_theme", false)){
            setTheme(StyleResources.MyDialogThemeDark);
        }
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.layout_settings);
        Intent intent = getIntent();
        // A missing extra gives null, which saveEngineHash ignores.
        saveEngineHash(intent.getStringExtra("key_engine_hash"));
    }

    /**
     * Stores the passed hash only when it is non-empty, not "-1", and no value is saved yet, so a
     * hash already stored is never overwritten.
     */
    private void saveEngineHash(String engineHashStr) {
        if (!TextUtils.isEmpty(engineHashStr) && !"-1".equals(engineHashStr)){
            SharedPreferences sharedPreferences = PreferenceManager.
                    getDefaultSharedPreferences(this);
            String defaultHash = sharedPreferences.
                    getString(SettingsFragment.KEY_ENGINE_HASH, null);
            if (defaultHash == null) {
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putString(SettingsFragment.KEY_ENGINE_HASH, engineHashStr);
                SharedPrefsCompat.applyPreferences(edit);
            }
        }
    }
}

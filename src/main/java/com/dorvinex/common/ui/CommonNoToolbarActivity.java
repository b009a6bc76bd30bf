/*
 * Base activity for screens without a toolbar; it switches to the dark no-toolbar theme when
 * "key_dark_theme" is set.
 */
package com.dorvinex.common.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

import app.chess.util.Style;

public class CommonNoToolbarActivity extends AppCompatActivity {

    protected boolean darkThemeEnabled;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        darkThemeEnabled = sp.getBoolean("key_dark_theme", false);

        // When the flag is off no theme is set here, so the theme declared for the activity stays
        // in effect; setTheme must come before super.onCreate.
        if (darkThemeEnabled) setTheme(Style.Theme_MyThemeNoTool_Dark);

        super.onCreate(savedInstanceState);
    }
}

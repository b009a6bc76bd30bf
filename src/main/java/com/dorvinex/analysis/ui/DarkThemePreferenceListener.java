/*
 * Flags a dark-theme change for whoever opened the settings screen. Any change, whatever the new
 * value, sets a RESULT_OK result carrying key_dark_theme=true. Returning true lets the preference
 * store the new value.
 */
package com.dorvinex.analysis.ui;

import android.app.Activity;
import android.content.Intent;
import android.preference.Preference;

class DarkThemePreferenceListener implements Preference.OnPreferenceChangeListener {
    final SettingsFragment fragment;

    DarkThemePreferenceListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    public boolean onPreferenceChange(Preference preference, Object obj) {
        Intent intent = new Intent();
        intent.putExtra("key_dark_theme", true);
        fragment.getSettingsActivity().setResult(Activity.RESULT_OK, intent);
        return true;
    }
}

package com.dorvinex.analysis.ui;

import android.preference.Preference;

class SettingsClickListener implements Preference.OnPreferenceClickListener {
    final SettingsFragment fragment;

    SettingsClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Finishes the parent before its exit transition; returning false leaves default click
     * handling in place.
     */
    public boolean onPreferenceClick(Preference preference) {
        fragment.finishParentActivity();
        fragment.applyBackTransition();
        return false;
    }
}

/*
 * Warns with a long toast when the chosen core count is not "1" and equals the fragment's
 * maxThreads. For example, with maxThreads "4", choosing "4" warns and choosing "2" does not. The
 * change is always accepted.
 */
package com.dorvinex.analysis.ui;

import android.preference.Preference;
import android.widget.Toast;

import app.resources.StringResources;

class MaxCoresPreferenceListener implements Preference.OnPreferenceChangeListener {
    final SettingsFragment fragment;

    MaxCoresPreferenceListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    public boolean onPreferenceChange(Preference preference, Object obj) {
        if (!"1".equals(obj) && obj.equals(fragment.maxThreads))
            Toast.makeText(fragment.getSettingsActivity().getApplicationContext(), StringResources.max_cores_warning, Toast.LENGTH_LONG).show();
        return true;
    }
}

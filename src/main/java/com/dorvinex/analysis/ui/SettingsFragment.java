/*
 * Builds the settings screen from an XML resource and wires its preferences. Four toggles share
 * settingsClickListener, the thread list gets MaxCoresPreferenceListener, dark theme gets
 * DarkThemePreferenceListener, and board design and the Syzygy path are handled in
 * onPreferenceClick. The Syzygy folder is chosen through FileBrowserActivity with request code 1;
 * onActivityResult saves the returned path with SyzygyPreferences and shows it as the summary,
 * which onResume also refreshes. The fragment must live inside SettingsActivity, because
 * getSettingsActivity casts its host.
 */
package com.dorvinex.analysis.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.text.TextUtils;

import com.dorvinex.analysis.engine.SyzygyPreferences;
import com.dorvinex.common.ui.BoardThemeActivity;
import com.dorvinex.common.ui.FileBrowserActivity;
import com.dorvinex.common.util.ViewAnimator;

import java.util.ArrayList;
import java.util.List;

import lib.common.res.ArrayResources;
import lib.common.res.XmlResources;
import app.chess.util.BoardDefaults;

public class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {

    private static final String KEY_ENGINE_OPTIONS = "key_engine_options";
    private static final String KEY_THREADS = "key_engine_threads_2";
    private static final String KEY_PARENT_SETTINGS = "key_parent_settings";
    private static final String KEY_COORDINATES = "key_coordinates";
    private static final String KEY_DARK_THEME = "key_dark_theme";
    private static final String KEY_TILT_TO_MOVE = "key_tilt_to_move";
    private static final String KEY_SOUND = "key_sound";
    private static final String KEY_HIDE_NOTATION = "key_hide_notation";
    private static final String KEY_BOARD_DESIGN = "key_board_design";
    private static final String KEY_SYZYGY_PATH = "key_syzygy_path";
    static final String KEY_ENGINE_HASH = "key_engine_hash";

    /**
     * The thread choices offered in setupThreadOptions are capped by this count.
     */
    private int availableCores() {
        return Runtime.getRuntime().availableProcessors();
    }

    SettingsActivity getSettingsActivity() {
        return (SettingsActivity) getActivity();
    }

    /**
     * Opens the nested engine options screen as if it were tapped, by passing the preference's
     * order to the parent screen's onItemClick as the list position. This relies on that order
     * matching the row's position.
     */
    private void openEngineOptions() {
        PreferenceScreen prefScreen = (PreferenceScreen) this.
                findPreference(SettingsFragment.KEY_PARENT_SETTINGS);
        Preference prefToClick = prefScreen.findPreference(SettingsFragment.KEY_ENGINE_OPTIONS);
        int order = prefToClick.getOrder();
        prefScreen.onItemClick(null, null, order, 0);
    }

    private void bindDarkThemeListener() {
        Preference preference = findPreference(KEY_DARK_THEME);
        preference.setOnPreferenceChangeListener(new DarkThemePreferenceListener(this));
    }

    /**
     * One listener instance shared by the coordinates, tilt, sound and hide-notation preferences.
     */
    Preference.OnPreferenceClickListener settingsClickListener = new SettingsClickListener(this);

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 matches the folder picker started in onPreferenceClick; a cancel or any other
        // result leaves the path unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            String filePath = data.getStringExtra("KEY_FILE_PATH");
            SyzygyPreferences.setSyzygyPath(getSettingsActivity(),
                    filePath);
            updateSyzygySummary(filePath);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(XmlResources.settings);

        Preference coordinatePreference = this.findPreference(KEY_COORDINATES);
        coordinatePreference.setOnPreferenceClickListener(settingsClickListener);

        Preference tiltToMovePreference = this.findPreference(KEY_TILT_TO_MOVE);
        tiltToMovePreference.setOnPreferenceClickListener(settingsClickListener);

        Preference soundPreference = this.findPreference(KEY_SOUND);
        soundPreference.setOnPreferenceClickListener(settingsClickListener);

        Preference hideNotationPreference = this.findPreference(KEY_HIDE_NOTATION);
        hideNotationPreference.setOnPreferenceClickListener(settingsClickListener);
        ListPreference listPreference = (ListPreference) this.findPreference(KEY_THREADS);
        listPreference.setOnPreferenceChangeListener(new MaxCoresPreferenceListener(this));
        setupThreadOptions(listPreference);

        // Must run after addPreferencesFromResource so the nested screen exists; only the extra's
        // presence is checked, not its value.
        if (getSettingsActivity().getIntent() != null &&
                (getSettingsActivity().getIntent().
                        hasExtra("key_launch_engine_options"))) {
            openEngineOptions();
        }
        this.findPreference(KEY_BOARD_DESIGN).setOnPreferenceClickListener(this);
        this.findPreference(KEY_SYZYGY_PATH).setOnPreferenceClickListener(this);
        bindDarkThemeListener();

    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (KEY_BOARD_DESIGN.equals(preference.getKey())) {
            Activity activity = getActivity();
            Intent intent = new Intent(activity, BoardThemeActivity.class);
            // "isp" is true only when this app's package is the pro package.
            intent.putExtra("isp", new String(BoardDefaults.proPackageName).
                    equals(activity.getPackageName()));
            intent.putExtra("key_color", 3);
            intent.putExtra("key_sq_highlight", 0);
            startActivity(intent);
            ViewAnimator.applySlideTransition(activity);
        } else if (KEY_SYZYGY_PATH.equals(preference.getKey())) {
            // File open dialog
            Intent intent = new Intent(getSettingsActivity(), FileBrowserActivity.class);
            intent.putExtra("dontallownewfile", true);
            intent.putExtra("file_type", "atdir");
            // The browser is limited to choosing a directory, with no new-file option; its result
            // comes back to onActivityResult with request code 1.
            startActivityForResult(intent, 1);
            ViewAnimator.applySlideTransition(getActivity());
        }
        // Returning true marks the click as handled for both keys and for any other preference
        // this listener is attached to.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the stored path on each resume so the summary matches what was saved.
        String path = SyzygyPreferences.getSyzygyPath(getSettingsActivity());
        updateSyzygySummary(path);
    }

    /**
     * These helpers let listeners that hold this fragment run the host activity's back transition
     * and finish it.
     */
    void applyBackTransition() {
        getSettingsActivity().applyBackTransition();
    }

    void finishParentActivity() {
        getSettingsActivity().finish();
    }

    public void updateSyzygySummary(String path) {
        // An empty or null path leaves the summary from XML in place.
        if (!TextUtils.isEmpty(path)) {
            findPreference(KEY_SYZYGY_PATH).setSummary(path);
        }
    }

    /**
     * Offers only the thread counts from the engine_threads array that do not exceed the core
     * count. The array must be ascending, because the loop stops at the first value that is too
     * large: for 1, 2, 4, 8 on six cores the choices are 1, 2 and 4, and maxThreads becomes "4".
     * The first value must not exceed the core count, or choices is empty and reading its last
     * element throws.
     */
    private void setupThreadOptions(ListPreference listPreference) {
        int cores = availableCores();
        String[] defaultThreadOptions = this.getResources().
                getStringArray(ArrayResources.engine_threads);
        List<String> applicableOptions = new ArrayList<>();
        for (int i = 0; i < defaultThreadOptions.length; i++) {
            if (Integer.parseInt(defaultThreadOptions[i]) <= cores) {
                applicableOptions.add(defaultThreadOptions[i]);
            } else {
                break;
            }
        }
        String[] choices = applicableOptions.toArray(new String[applicableOptions.size()]);
        maxThreads = choices[choices.length - 1];
        listPreference.setEntryValues(choices);
        listPreference.setEntries(choices);
    }

    /**
     * Largest thread count offered, as text; set in onCreate through setupThreadOptions and null
     * until then.
     */
    String maxThreads;
}

/*
 * Opens the settings screen the way the board screen does, through its menu and a
 * started-for-result intent. It changes settings by clicking list rows or setting values, then
 * hands the settings result back to the board to check that the board applies it. The settings
 * covered are dark theme, coordinates, notation and square highlight. Other tests start the
 * settings screen directly: once with the engine options extra to pick the Syzygy folder through
 * the file browser, and once to check the thread choices, the hidden ad image and the all-cores
 * warning. main and settingsIntent are set only by openSettings and read by returnToMain, so
 * returnToMain works only after openSettings.
 */
package com.dorvinex.analysis.ui;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorvinex.analysis.EngineTests;
import com.dorvinex.analysis.R;
import com.dorvinex.analysis.engine.SyzygyPreferences;
import com.dorvinex.common.ui.FileBrowserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.dorvinex.analysis.EngineTests.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screen as the main screen opens it: what it hands back (dark theme, a board
 * setting), the Syzygy folder through the file browser, and the thread choices.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Application app;

    @Before
    public void bindAnalysisService() {
        // Each test starts from the application context, with the analysis service made bindable
        // through EngineTests before any screen is built.
        app = RuntimeEnvironment.getApplication();
        EngineTests.bindableAnalysisService();
    }

    /** The main screen, and the settings screen it opens from its menu. */
    private ActivityController<BoardActivity> main;
    private Intent settingsIntent;

    private SettingsActivity openSettings() {
        // The package's launch intent starts the board screen as the launcher would.
        main = Robolectric.buildActivity(BoardActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        idle();
        main.get().onOptionsItemSelected(new RoboMenuItem(R.id.menu_settings));
        // The intent is captured from the for-result start so that returnToMain can hand the reply
        // back against the same request.
        settingsIntent = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        // The settings screen is built from exactly the intent the board sent, with its extras.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, settingsIntent).setup().get();
        idle();
        return settings;
    }

    private static SettingsFragment fragment(SettingsActivity settings) {
        // The settings fragment lives in the platform fragment manager under the tag "settings".
        return (SettingsFragment) settings.getFragmentManager().findFragmentByTag("settings");
    }

    /** Clicks a row of the settings list as a finger would. */
    public static void click(SettingsActivity settings, String key) {
        // Finds the list row that holds the preference by identity; if no row matches, the
        // preference's order plus one is used as the position.
        SettingsFragment fragment = fragment(settings);
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        Preference preference = fragment.findPreference(key);
        // The loop keeps the last matching row, so a preference shown once yields its single row.
        int position = preference.getOrder() + 1;
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) == preference) {
                position = i;
            }
        }
        // The click goes through the list as a tap would, so the preference's own click and change
        // handling runs, and idle() then lets posted work finish.
        shadowOf(list).performItemClick(position);
        idle();
    }

    /** Hands the result the settings screen set back to the main screen. */
    private void returnToMain(SettingsActivity settings) {
        ShadowActivity shadow = shadowOf(settings);
        // The request intent is passed along with the settings screen's result code and intent, so
        // the shadow can match the reply to the board's original request.
        shadowOf(main.get()).receiveResult(settingsIntent, shadow.getResultCode(), shadow.getResultIntent());
        idle();
    }

    @Test
    public void darkThemeIsReturnedToTheMainScreen() {
        SettingsActivity settings = openSettings();
        // the rows show: the list's empty view stays hidden
        assertEquals(View.GONE, fragment(settings).getView().findViewById(android.R.id.empty).getVisibility());
        click(settings, "key_dark_theme");
        // One click turns the stored dark-theme flag on and sets RESULT_OK right away, without
        // closing the screen.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("key_dark_theme", false));
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());

        returnToMain(settings);
        TypedValue light = new TypedValue();
        // After the result is handled, the board's theme resolves isLightTheme to 0, that is
        // false, so the board now runs the dark theme.
        main.get().getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.isLightTheme, light, true);
        assertEquals(0, light.data);
    }

    @Test
    public void aBoardSettingClosesSettingsAndTheMainScreenAppliesIt() {
        SettingsActivity settings = openSettings();
        // Coordinates are off at first, and clicking the row closes settings at once.
        assertFalse(main.get().boardView.getDrawCoordinates());
        click(settings, "key_coordinates");
        assertTrue(settings.isFinishing());

        returnToMain(settings);
        // The board applies the change only after it receives the result.
        assertTrue(main.get().boardView.getDrawCoordinates());
    }

    @Test
    public void theNotationChosenInSettingsReachesTheMainScreen() {
        SettingsActivity settings = openSettings();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // A three-move game is pasted from the clipboard; with the default notation, the knight
        // move is written with a figurine before f3.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "1. e4 e5 2. Nf3 *"));
        main.get().onOptionsItemSelected(new RoboMenuItem(R.id.menu_paste));
        assertTrue(shadowOf(main.get().notationWebView).getLastLoadDataWithBaseURL().data.contains("\u2658f3"));

        ((ListPreference) fragment(settings).findPreference("key_notation_language")).setValue("1");
        returnToMain(settings);
        assertTrue(shadowOf(main.get().notationWebView).getLastLoadDataWithBaseURL().data.contains(" Nf3</a>"));
    }

    @Test
    public void squareHighlightChosenInSettingsReachesTheMainScreen() {
        SettingsActivity settings = openSettings();
        click(settings, "key_sq_highlight");
        // Clicking the row opens a single-choice dialog with two rows.
        ListView rows = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(2, rows.getCount());
        shadowOf(rows).performItemClick(1);
        idle();

        // Choosing row 1 stores "1", and the board already reports type 1 with no result handed
        // back, so this change reaches it without returnToMain.
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(app).getString("key_sq_highlight", null));
        assertEquals(1, main.get().boardView.getSquareHighlightType());
    }

    @Test
    public void syzygyFolderIsChosenInTheFileBrowser() {
        // Storage permissions are granted up front for the settings screen and the file browser.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The engine options extra opens the nested engine options screen in its own dialog as
        // soon as settings start.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(app, SettingsActivity.class).putExtra("key_launch_engine_options", true)).setup().get();
        idle();
        // the engine options open in their own dialog
        ListView options = (ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        PreferenceScreen screen = (PreferenceScreen) fragment(settings).findPreference("key_engine_options");
        // The click position is the Syzygy path preference's order inside the nested screen, so
        // this relies on rows having no header before them.
        shadowOf(options).performItemClick(screen.findPreference("key_syzygy_path").getOrder());
        idle();

        // Clicking the row must start the file browser for a result.
        ShadowActivity.IntentForResult browse = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(FileBrowserActivity.class.getName(), browse.intent.getComponent().getClassName());
        FileBrowserActivity browser = Robolectric.buildActivity(FileBrowserActivity.class, browse.intent).setup().get();
        idle();
        browser.findViewById(R.id.btnSelectDir).performClick();
        idle();
        // With no folder chosen before, selecting the current directory returns the external
        // storage root as KEY_FILE_PATH.
        String folder = Environment.getExternalStorageDirectory().getAbsolutePath();
        assertEquals(folder, shadowOf(browser).getResultIntent().getStringExtra("KEY_FILE_PATH"));

        // The browser's reply is handed back to settings, which must store the folder and show it
        // as the preference summary.
        shadowOf(settings).receiveResult(browse.intent, shadowOf(browser).getResultCode(),
                shadowOf(browser).getResultIntent());
        assertEquals(folder, SyzygyPreferences.getSyzygyPath(settings));
        assertEquals(folder, fragment(settings).findPreference("key_syzygy_path").getSummary());
    }

    @Test
    public void threadsAreLimitedToTheCoresAllCoresWarnAndNoAdShows() {
        // Started without extras, so no engine dialog opens.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        ListPreference threads = (ListPreference) fragment(settings).findPreference("key_engine_threads_2");
        int cores = Runtime.getRuntime().availableProcessors();
        CharSequence[] choices = threads.getEntryValues();
        // The last entry value is the largest thread choice; it must not exceed the core count and
        // must equal the fragment's maxThreads.
        String max = choices[choices.length - 1].toString();
        assertTrue(Integer.parseInt(max) <= cores);
        assertEquals(max, fragment(settings).maxThreads);

        // no ad is configured: its image stays hidden
        Preference ad = fragment(settings).findPreference("key_ad");
        assertEquals(View.GONE, ad.getView(null, null).findViewById(R.id.imgNetAd).getVisibility());
        // its image measured to a fixed height in a plain layout: the width keeps the image's shape
        new LinearLayout(settings).addView(ad.getView(null, null));
        ImageView image = (ImageView) ad.getView(null, null).findViewById(R.id.imgNetAd);
        // Given a 400×200 bitmap, measured with a free width and an exact height of 300, the image
        // reports 300 × 400 / 200 = 600 wide, which keeps the 2:1 shape.
        image.setImageBitmap(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
        image.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        assertEquals(600, image.getMeasuredWidth());

        // The toast count starts from zero, so the two checks below count only this test's
        // warnings.
        ShadowToast.reset();
        // One thread shows no warning.
        threads.getOnPreferenceChangeListener().onPreferenceChange(threads, "1");
        assertEquals(0, ShadowToast.shownToastCount());
        threads.getOnPreferenceChangeListener().onPreferenceChange(threads, max);
        // The largest choice warns once, unless the device has a single core, where the largest
        // choice is also 1 and nothing is shown.
        assertEquals("1".equals(max) ? 0 : 1, ShadowToast.shownToastCount());
    }
}

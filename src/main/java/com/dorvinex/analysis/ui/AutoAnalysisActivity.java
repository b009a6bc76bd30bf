/*
 * Settings screen for automatic analysis of the current game. The user picks seconds per move, an
 * engine and whether to add commentary, and the screen then starts AutoAnalysisService with those
 * choices plus the thread and hash values from the launching intent. Seconds per move and the
 * commentary choice are kept in default preferences under "aaspm" and "withcomm": initViews reads
 * them and onPause writes them back. onCreate has to assign prefs before calling initViews,
 * because initViews reads from it.
 */
package com.dorvinex.analysis.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import app.resources.StringResources;
import app.resources.AnimResources;
import app.resources.IdResources;
import app.resources.LayoutResources;
import app.resources.StyleResources;
import chess.game.Engine;
import com.dorvinex.analysis.BoardController;
import com.dorvinex.analysis.EngineInfo;
import com.dorvinex.analysis.MyApplication;
import com.dorvinex.analysis.autoanalysis.AutoAnalysisService;
import com.dorvinex.analysis.store.StoreUtils;
import com.dorvinex.common.controller.PgnGameUtil;
import com.dorvinex.common.util.SharedPrefsCompat;

import java.util.ArrayList;
import java.util.List;

public class AutoAnalysisActivity extends AppCompatActivity {

    /**
     * Seconds per move, sent to the service as "sec" and written to "aaspm" in onPause.
     */
    protected int seconds;
    boolean analysisFlag;
    private int threadCount;
    private int hashSize;
    private TextView secondsText;
    private TextView minutesText;
    private SharedPreferences prefs;
    private int savedSeconds;
    private CheckBox withCommentaryBox;
    /**
     * Total plies of the current game, used to estimate total time. It stays 0 when no game is
     * loaded, which makes every estimate 1 minute.
     */
    private int speedFactor;
    private boolean withCommentary;
    /**
     * Position in BoardController.engineInfos of the chosen engine, sent to the service as "eidx".
     * This class only reads it.
     */
    int engineIndex;

    /**
     * Estimated total time is seconds per move times plies, in whole minutes rounded down and
     * never below 1. For example, 5 s and 40 plies give 200 / 60 = 3 minutes, while 5 s and 10
     * plies give 0, which is shown as 1.
     */
    private int toMinutes(int secs) {
        int minutes = (secs * speedFactor) / 60;
        if (minutes == 0)
            minutes = 1;
        return minutes;
    }

    final void updateTimeLabels(int secs) {
        secondsText.setText(String.format(getString(StringResources.auto_analysis_seconds), secs));
        minutesText.setText(String.format(getString(StringResources.auto_analysis_total_time), toMinutes(secs)));
    }

    private void playExitAnimation() {
        overridePendingTransition(AnimResources.fade_in, AnimResources.right_slide_out);
    }

    private void initViews() {
        secondsText = (TextView) findViewById(IdResources.txtTimeInSeconds);
        minutesText = (TextView) findViewById(IdResources.txtTimeInMins);
        SeekBar seekBar = (SeekBar) findViewById(IdResources.seekSeconds);
        // Defaults to 5 seconds per move when nothing is stored.
        savedSeconds = prefs.getInt("aaspm", 5);
        seconds = savedSeconds;
        withCommentary = prefs.getBoolean("withcomm", true);
        withCommentaryBox = (CheckBox) findViewById(IdResources.chkBoxWithCommentary);
        withCommentaryBox.setChecked(withCommentary);
        Engine game = PgnGameUtil.currentGame;
        if (game != null) {
            speedFactor = game.getTotalPlies();
        }
        updateTimeLabels(savedSeconds);
        setupSeekBar(seekBar);
        setupEngineSpinner();
    }

    private void setupEngineSpinner() {
        Spinner spinner = (Spinner) findViewById(IdResources.spinnerEngine);
        spinner.setOnItemSelectedListener(new AutoAnalysisSpinnerListener(this));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, engineNames());
        adapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // Preselects the last entry of activeEngineIndices, used as a spinner position because the
        // spinner items follow engineInfos order.
        List<Integer> list = BoardController.activeEngineIndices;
        if (list != null && list.size() > 0) {
            int lastIndex = list.get(list.size() - 1);
            spinner.setSelection(lastIndex);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        playExitAnimation();
    }

    public void onClose(View v) {
        finish();
        playExitAnimation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is chosen before super.onCreate and setContentView so that the dark dialog
        // style takes effect.
        SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean darkThemeEnabled = defaultPreferences.getBoolean("key_dark_theme", false);
        if (darkThemeEnabled) {
            setTheme(StyleResources.MyDialogThemeDark);
        }
        super.onCreate(savedInstanceState);
        StoreUtils.logToCrashlytics("AAA oC");
        StoreUtils.trackActivityScreen(this, "AutoAnalysisActivity", AutoAnalysisActivity.class);
        setContentView(LayoutResources.layout_auto_analysis);
        analysisFlag = StoreUtils.isInAppPackage(this);
        Intent intent = getIntent();
        // Threads default to 1 and hash to -1 when the launcher supplies none. Both are forwarded
        // to the service unchanged.
        threadCount = intent.getIntExtra("threads", 1);
        hashSize = intent.getIntExtra("hash", -1);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        initViews();
    }


    @Override
    protected void onPause() {
        super.onPause();
        boolean checked = withCommentaryBox.isChecked();
        // Writes only when a value differs from what was loaded, and then writes both keys.
        if (savedSeconds != seconds || withCommentary != checked) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("aaspm", seconds);
            editor.putBoolean("withcomm", checked);
            SharedPrefsCompat.applyPreferences(editor);
        }
    }

    public void onStartAnalysis(View view) {
        boolean withCommentary = withCommentaryBox.isChecked();
        StoreUtils.logToCrashlytics("AAA oSA sec:" + seconds + ", threads: " + threadCount
                + ", hash: " + hashSize + ", currengine: " + engineIndex + " withcomm " + withCommentary);
        Intent serviceIntent = new Intent(this, AutoAnalysisService.class);
        serviceIntent.putExtra("sec", seconds);
        serviceIntent.putExtra("threads", threadCount);
        serviceIntent.putExtra("hash", hashSize);
        serviceIntent.putExtra("eidx", engineIndex);
        // The "withcomm" extra is left out entirely when commentary is off.
        if (withCommentary) {
            serviceIntent.putExtra("withcomm", withCommentary);
        }
        startService(serviceIntent);
        // The screen closes as soon as the service is started, and the tracked values are the ones
        // chosen here.
        finish();
        playExitAnimation();
        MyApplication myApplication = (MyApplication) getApplication();
        StoreUtils.trackScreen("AnalysisActivity", "AnalysisSetting", "sec", myApplication, String.valueOf(seconds));
        StoreUtils.trackScreen("AnalysisActivity", "AnalysisSetting", "withcomm", myApplication, String.valueOf(withCommentary));
    }


    /**
     * Display names in engineInfos order, or an empty list when engineInfos is null.
     */
    List engineNames() {
        List<String> engineNames = new ArrayList<>();
        List<EngineInfo> einfo = BoardController.engineInfos;
        if (einfo != null) {
            for (EngineInfo e : einfo) {
                engineNames.add(e.engineDisplayName);
            }
        }
        return engineNames;
    }

    private void setupSeekBar(SeekBar seekBar) {
        // the progress is the seconds per move minus one
        seekBar.setProgress(savedSeconds - 1);
        // With a maximum of 29 the range is 1 to 30 seconds, so a stored value of 5 appears as
        // progress 4.
        seekBar.setMax(29);
        SeekBar.OnSeekBarChangeListener listener = new AnalysisSeekBarListener(this);
        seekBar.setOnSeekBarChangeListener(listener);
    }
}

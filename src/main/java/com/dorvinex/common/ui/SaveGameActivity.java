/*
 * Lets the user edit a game's PGN headers and choose the file the game belongs to. The intent
 * supplies the file path, the game's position in that file, the header map and the move text.
 * Header fields are TextViews tagged with their header name and are filled from the map; a tagged
 * Spinner holds the result. With no usable file, a file browser opens, and its result replaces the
 * target and marks the game as new. buildPgnText turns the edited fields back into PGN text, and
 * computeLineOffset compares that text's line count with the game's old span in the loaded file.
 */
package com.dorvinex.common.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.chess.util.AnimResIds;
import app.chess.util.AppUtils;
import app.chess.util.Id;
import app.chess.util.LayoutResIds;
import app.chess.util.StringRes;

import chess.game.Engine;

import com.dorvinex.common.controller.PgnGameLoader;
import com.dorvinex.common.controller.PgnGameUtil;
import com.dorvinex.common.util.EcoClassifier;
import com.dorvinex.common.util.FileFilters;
import com.dorvinex.eco.ECOVO;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Controller for Save Game UI
 */
public class SaveGameActivity extends CommonActivity {

    /**
     * Tags always written first, in this order.
     */
    public static final String[] STANDARD_TAGS = new String[] { "Event", "Site", "Date", "Round", "White", "Black", "Result" };

    private static final List<String> standardTagList = Arrays.asList(STANDARD_TAGS);

    /**
     * Written after the standard tags, and only when set to something other than "?".
     */
    private static final String[] EXTRA_TAGS = new String[] { "ECO", "WhiteElo", "BlackElo" };

    private static final List<String> extraTagList = Arrays.asList(EXTRA_TAGS);

    private EditText ecoEdit;
    /**
     * Maps tag names to values and comes from the "pgn_headers" extra; buildPgnText writes edited
     * values back into it, so it must be non-null by then.
     */
    HashMap<String, String> headers;
    private EditText whiteEdit;
    private Button saveButton;
    private Button chooseButton;
    private RelativeLayout headerLayout;
    private Spinner resultSpinner;
    private String notation;
    String filePath;
    /**
     * gameNo, gameStartLine and gameMark give the game's place in filePath; -1 for all three means
     * a new game, and isNewGame tests only gameMark.
     */
    int gameNo = -1;
    int gameStartLine = -1;
    long gameMark = -1;
    private SharedPreferences prefs;

    private void applyExitTransition() {
        overridePendingTransition(AnimResIds.fade_in, AnimResIds.right_slide_out);
    }


    final void openFileBrowser(){
        Intent intent = new Intent(this, FileBrowserActivity.class);
        // Request code 1 is matched in onActivityResult; the extras limit the browser to .pgn
        // files and pass on the recent-files list stored in preferences.
        intent.putExtra("file_type", ".*\\.pgn");
        intent.putExtra("recent_files", PreferenceManager.getDefaultSharedPreferences(this).getString("recent_files"   , null));
        intent.putExtra("extra_dark_theme",  darkThemeEnabled);
        startActivityForResult(intent, 1);
        overridePendingTransition(AnimResIds.right_slide_in, AnimResIds.fade_out);
    }


    final String buildPgnText() {
        // Stays "*" unless the layout holds a tagged Spinner.
        String result = "*";
        for (int i = 0; i < headerLayout.getChildCount(); i++) {
            // EditText is a TextView, so every tagged edit field ends up here; an empty field is
            // stored as "?".
            if (headerLayout.getChildAt(i) instanceof TextView) {
                TextView tv = (TextView) headerLayout.getChildAt(i);
                String tag = (String) tv.getTag();
                if (tag != null) {
                    String value = tv.getText().toString();
                    if (TextUtils.isEmpty(value))
                        value = "?";
                    headers.put(tag, value);
                }
            } else if (headerLayout.getChildAt(i) instanceof Spinner) {
                Spinner spinner = (Spinner) headerLayout.getChildAt(i);
                String spinnerTag = (String) spinner.getTag();
                if (spinnerTag != null) {
                    result = (String) spinner.getSelectedItem();
                    // The spinner may show the ½-½ symbol, which is written as 1/2-1/2 in both the
                    // header and the move text.
                    if (result.equals("½-½")) {
                        result = "1/2-1/2";
                    }
                    headers.put((String) spinner.getTag(), result);
                }
            }
        }
        // Source is set to the app's label only when it has no value yet.
        if (TextUtils.isEmpty(headers.get("Source"))) {
            String app = getAppLabel(getApplicationContext());
            if (app != null)
                headers.put("Source", app);
        }
        StringBuilder builder = new StringBuilder();
        // Each standard tag is written, in STANDARD_TAGS order, whatever its value.
        for (int i = 0; i < standardTagList.size(); i++) {
            appendTag(builder, standardTagList.get(i), headers.get(standardTagList.get(i)));
        }

        for (int i = 0; i < extraTagList.size(); i++) {
            String extraTagValue = headers.get(extraTagList.get(i));
            if (!TextUtils.isEmpty(extraTagValue))
                if (!"?".equals(extraTagValue))
                    appendTag(builder, extraTagList.get(i), extraTagValue);
        }

        // The remaining tags follow in HashMap order, which is not fixed, skipping null values and
        // the literal text "null".
        for (String key : headers.keySet()) {
            String tagValue = headers.get(key);
            if (key != null && !standardTagList.contains(key) && !extraTagList.contains(key))
                if (tagValue != null && !"null".equals(tagValue))
                    appendTag(builder, key, tagValue);
        }

        // The output is the header lines, a blank line, the moves, a space, the result, then a
        // blank line; e.g. moves "1. e4 e5" and result 1-0 end in "1. e4 e5 1-0".
        return builder.append('\n').append(notation).append(' ').append(result).append('\n').append('\n').toString();
    }

    private void bindViews() {
        whiteEdit = (EditText) findViewById(Id.save_white);
        ecoEdit = (EditText) findViewById(Id.save_eco);
        resultSpinner = (Spinner) findViewById(Id.save_result);
        saveButton = (Button) findViewById(Id.btnSaveReplace);
        // The buttons are bound before loadIntentData runs, because it changes the save button's
        // text and focuses the White field.
        setSaveListener();
        chooseButton = (Button) findViewById(Id.btnChoose);
        setChooseListener();
        loadIntentData();
    }



    final boolean isNewGame() {
        return gameMark == -1;
    }



    /**
     * Other data loading from intent data
     */
    private void loadIntentData() {
        Intent i = getIntent();

        if (i != null) {
            String name = "";
            // A path that is empty or names no existing file opens the file browser instead, and
            // name then stays empty.
            if (i.hasExtra("KEY_FILE_PATH")) {
                filePath = i.getStringExtra("KEY_FILE_PATH");
                if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
                    name = filePath.substring(filePath.lastIndexOf(File.separator) + 1);
                    setTitleWithName(StringRes.replace_in, name);
                }
                else
                {
                    openFileBrowser();
                }
            }
            if (i.hasExtra("KEY_CURRENT_GAME_NO")) {
                gameNo = i.getIntExtra("KEY_CURRENT_GAME_NO", -1);
                gameStartLine = i.getIntExtra("KEY_CURRENT_GAME_START_LINE", -1);
                gameMark = i.getLongExtra("KEY_CURRENT_GAME_MARK", -1);
                // A new game gets the "save to" title and the Save label instead of the replace
                // wording.
                if (isNewGame()) {
                    setTitleWithName(StringRes.save_to, name);
                    saveButton.setText(StringRes.save);
                    whiteEdit.requestFocus();
                }
            }
            headers = (HashMap<String, String>) i.getSerializableExtra("pgn_headers");
            notation = i.getStringExtra("pgn_notation");
            headerLayout = (RelativeLayout) findViewById(Id.gameHeader);
            // Only TextView fields are filled; a value that is null or "?" leaves the field as
            // laid out.
            for (int j = 0; j < headerLayout.getChildCount(); j++) {
                if (headerLayout.getChildAt(j) instanceof TextView) {
                    TextView tv = (TextView) headerLayout.getChildAt(j);

                    String tag = (String) tv.getTag();
                    String valueString =  headers.get(tag);
                    if (isValidValue(valueString))
                        tv.setText(valueString );
                }
            }

            // Maps the Result header onto spinner positions 0 (1-0), 1 (0-1) and 2 (draw). An
            // existing game with any other result gets position 3, and a new game keeps the
            // default.
            String res = headers.get("Result");
            if ("1-0".equals(res)) {
                resultSpinner.setSelection(0);
            } else if ("0-1".equals(res)) {
                resultSpinner.setSelection(1);
            } else if ("1/2-1/2".equals(res) || "½-½".equals(res)) {
                resultSpinner.setSelection(2);
            } else if (gameNo != -1) {
                resultSpinner.setSelection(3);
            }

            // A missing ECO code is looked up off the main thread and written into the ECO field
            // when ready.
            if (TextUtils.isEmpty(headers.get("ECO"))) {
                new EcoLookupTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    private void setChooseListener() {
        chooseButton.setOnClickListener(new SaveGameCancelClickListener(this));
    }

    private void setSaveListener() {
        saveButton.setOnClickListener((new SaveGameConfirmClickListener(this)));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A file picked in the browser becomes the target and the game is treated as new, so all
        // three position fields are reset to -1.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            String path = data.getStringExtra("KEY_FILE_PATH");
            gameNo = -1;
            gameStartLine = -1;
            gameMark = -1;
            String pname = path.substring(path.lastIndexOf(File.separator) + 1);

            setTitleWithName(StringRes.save_to, new File(pname).getPath());
            this.filePath = path;
            saveButton.setText(StringRes.save);
            FileFilters.addRecentFile(path, prefs);
        } else if (TextUtils.isEmpty(this.filePath)) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        applyExitTransition();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResIds.layout_save);
        bindViews();
        // prefs is assigned after bindViews, so code run during loadIntentData cannot use it;
        // openFileBrowser reads preferences directly.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
    }

    /**
     * Counts lines as BufferedReader.readLine sees them: "a\nb" and "a\nb\n" both give 2, and an
     * empty string gives 0.
     */
    protected static int countLines(String str) {
        BufferedReader reader = new BufferedReader(new StringReader(str));
        int lines = 0;
        try {
            while (reader.readLine() != null)
                lines++;
        } catch (IOException ex) {

        } finally {
            try {
                reader.close();
            } catch (IOException ex) {

            }
        }
        return lines;
    }

    private boolean isValidValue(String value) {
        if (value == null)
            return false;
        return !"?".equals(value);
    }

    public int computeLineOffset(String pgnText) {
        int offset;
        if (gameNo + 1 < PgnGameLoader.games.size()) {
            int nextStartLine = PgnGameLoader.games.get(gameNo + 1).startLineNumber;
            offset = nextStartLine - gameStartLine;
            offset = countLines(pgnText) - offset;
        } else {
            offset = Integer.MAX_VALUE;
        }
        return offset;
    }

    private void setTitleWithName(int titleRes, String name) {
        // On small screens a single-word name longer than 10 characters is cut to 10 plus "...";
        // e.g. "openingsbook.pgn" becomes "openingsbo...".
        if (AppUtils.isSmallScreen(this) && name.indexOf(' ') == -1 && name.length() > 10)
            name = name.substring(0, 10) + "...";
        setTitle(getString(titleRes, name));
    }

    /**
     * Writes one PGN tag pair line, e.g. [White "Name"], followed by a newline.
     */
    private void appendTag(StringBuilder builder, String key, String value) {
        builder.append('[');
        builder.append(key);
        builder.append(' ');
        builder.append("\"");
        builder.append(value);
        builder.append("\"");
        builder.append(']');
        builder.append('\n');
    }

    public String getAppLabel(Context context) {
        String appName = null;
        if (context != null) {
            appName = context.getString(context.getApplicationInfo().labelRes);
        }
        return appName;
    }

    /* package */static class EcoLookupTask extends AsyncTask<String, String, ECOVO> {

        /**
         * Held for the whole lookup; onPostExecute checks isFinishing before it touches the
         * activity's views.
         */
        private final SaveGameActivity activity;

        public EcoLookupTask(SaveGameActivity activity) {
            this.activity = activity;
        }

        /**
         * Runs off the main thread and returns null when there is no EcoClassifier or no current
         * game.
         */
        @Override
        protected ECOVO doInBackground(String... arg0) {
            ECOVO eco = null;
            EcoClassifier classifier = EcoClassifier.getInstance(activity.getApplicationContext());
            if (classifier != null) {
                Engine game = PgnGameUtil.currentGame;
                if (game != null) {
                    eco = classifier.lookupEco(game);
                }
            }
            return eco;
        }

        @Override
        protected void onPostExecute(ECOVO eco) {
            super.onPostExecute(eco);
            if (eco != null && activity != null && !activity.isFinishing()) {
                activity.ecoEdit.setText(eco.eco);
            }
        }

    }

}

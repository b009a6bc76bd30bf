/*
 * Writes the PGN text built by SaveGameActivity into its file and reports the outcome to the
 * caller. A new game is appended at the end of the file, and the point where it starts is
 * recorded. An existing game is replaced between its start line and the next game's start line,
 * after which the stored indexes of later games are shifted. Either way the activity finishes with
 * RESULT_OK and an intent whose status extra reports success, along with the path, game number,
 * start line, mark and headers.
 */
package com.dorvinex.common.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.chess.util.AppUtils;

import com.dorvinex.common.controller.PgnGameLoader;
import com.dorvinex.common.util.FileNameUtil;

import java.io.File;

class SaveGameConfirmClickListener implements View.OnClickListener {
    final SaveGameActivity activity;

    SaveGameConfirmClickListener(SaveGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        boolean status = false;

        final String pgnTextToSave = activity.buildPgnText();
        boolean newGame = activity.isNewGame();
        if (newGame) {
            File file_to_save = new File(activity.filePath);
            long old_file_len = file_to_save.length();

            int fileLineCount = FileNameUtil.countLines(activity.filePath);
            int gameStartLine = fileLineCount + 1;
            status = FileNameUtil.appendToFile(activity.filePath, pgnTextToSave);
            if (status) {
                // The recorded position changes only when the append succeeded.
                activity.gameStartLine = gameStartLine;
                activity.gameMark = old_file_len;
            }

        } else {
            PgnGameLoader gameLoader = (GamesBrowserActivity.gameStore == null)
                    ? new PgnGameLoader() : GamesBrowserActivity.gameStore;
            int nextGameNo;
            // Stays -1 when gameNo is -1, and that -1 is what replaceGame receives as the next
            // game's start line.
            int nextGameStartLine = -1;
            if (activity.gameNo != -1) {
                nextGameNo = activity.gameNo + 1;
                nextGameStartLine = gameLoader.findStartLine(nextGameNo, activity.filePath,
                        activity.gameStartLine, activity.gameMark);
            }
            final long charCount = FileNameUtil.replaceGame(pgnTextToSave,
                    activity.gameStartLine, nextGameStartLine, activity.filePath);
            // Long.MAX_VALUE from replaceGame and Integer.MAX_VALUE from computeLineOffset count
            // as failures. Indexes shift only when both succeed, but status becomes true once the
            // replace succeeded.
            if (charCount != Long.MAX_VALUE) {
                final int lineCount = activity.computeLineOffset(pgnTextToSave);
                if (lineCount != Integer.MAX_VALUE) {
                    nextGameNo = activity.gameNo + 1;
                    PgnGameLoader.shiftGameIndexes(nextGameNo, lineCount, charCount, false);
                }
                status = true;
            }


        }

        // On failure, the save state and the full PGN text are logged through AppUtils.
        if (!status) {
            AppUtils.logToCrashlytics("newgame=" + newGame + "\nmfilepathtosave=" + activity.filePath +
                    "\nmcurrentgamenum=" + activity.gameNo +
                    "\nmCurrentGameStartLine=" + activity.gameStartLine);
            AppUtils.logToCrashlytics(pgnTextToSave);
        }

        Intent intent = new Intent();
        intent.putExtra("status", status);
        intent.putExtra("KEY_FILE_PATH", activity.filePath);
        intent.putExtra("KEY_CURRENT_GAME_NO", activity.gameNo);
        intent.putExtra("KEY_CURRENT_GAME_START_LINE", activity.gameStartLine);
        intent.putExtra("KEY_CURRENT_GAME_MARK", activity.gameMark);
        intent.putExtra("pgn_headers", activity.headers);
        activity.setResult(Activity.RESULT_OK, intent);

        activity.finish();

    }
}

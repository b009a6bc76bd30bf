package com.dorvinex.common.puzzles;

import android.content.Context;
import android.text.TextUtils;

import app.chess.util.StringRes;

public class PuzzleDescriptions {

    /**
     * Puts d and b on two lines. Replay text and puzzle.i are appended only when i is non-empty.
     */
    public static String describePuzzle(Context context, PuzzleVO puzzle) {
        String text = puzzle.d + "\n" + puzzle.b;
        if (!TextUtils.isEmpty(puzzle.i)) {
            text = text + ". " + context.getString(StringRes.game_replay) + " "
                    + puzzle.i;
        }
        return text;
    }

}

package com.dorvinex.common.puzzles;

import android.content.Context;
import android.text.TextUtils;

import app.chess.util.StringRes;

public class PuzzleDescriptions {

    /**
     * Puts subtitle and title on two lines. Replay text and puzzle.url are appended only when url is
     * non-empty.
     */
    public static String describePuzzle(Context context, PuzzleVO puzzle) {
        String text = puzzle.subtitle + "\n" + puzzle.title;
        if (!TextUtils.isEmpty(puzzle.url)) {
            text = text + ". " + context.getString(StringRes.game_replay) + " "
                    + puzzle.url;
        }
        return text;
    }

}

/*
 * Renders a game's moves as clickable, styled text in the shared static PgnGameUtil.pgnText as a
 * move traversal calls back. Each move's text range is recorded in PgnGameUtil.nodeLengths and
 * covered by a MoveClickSpan. Node ids of moves with moveNo 0, or that open a variation, go into
 * PgnGameUtil.nodeIds. Variations are wrapped in square brackets, and clock tags become per-move
 * times by comparing each side's clock with its previous one.
 */
package com.dorvinex.common.controller;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.dorvinex.common.util.PGNUtil;

import chess.game.Engine;
import chess.game.MoveVisitor;

import java.util.List;

final class SpannableMoveVisitor implements MoveVisitor {
    final CommentFormatter.ClockInfo clockInfo;
    final Engine game;
    final LoadListener listener;
    final Engine lineGame;
    /**
     * Set by onVariationStart and cleared after the next move, so only a variation's first move
     * gets the "..." prefix check and is added to nodeIds.
     */
    private boolean variationStarted;
    /**
     * When true, clock times are not written, but stripped annotations still are.
     */
    final boolean colorComments;
    /**
     * Last clock tag seen for each side, compared with that side's next tag in appendComment.
     */
    private String lastBlackClock;
    private String lastWhiteClock;

    SpannableMoveVisitor(CommentFormatter.ClockInfo clockInfo, Engine game,
                         LoadListener listener, Engine lineGame,
                         boolean colorComments) {
        this.clockInfo = clockInfo;
        this.game = game;
        this.listener = listener;
        this.lineGame = lineGame;
        this.colorComments = colorComments;
        // Both sides start from the given clock time, so each side's first clock tag already has a
        // value to compare with; null without clock info.
        this.lastBlackClock = (clockInfo != null ? this.clockInfo.clockTime : null);
        this.lastWhiteClock = (clockInfo != null ? this.clockInfo.clockTime : null);
    }


    @Override
    public void onMove(galtetix.move.Move move, char[] nags,
                       String commentBefore, String commentAfter, int moveNo, int variationDepth) {
        if (move != null) {
            int nodeId = this.game.getCurrentNodeIndex();
            if (this.variationStarted || moveNo == 0) {
                PgnGameUtil.nodeIds.add(nodeId);// add move positions,
            }

            if (commentBefore != null) {
                PgnGameUtil.pgnText.append(commentBefore);
                PgnGameUtil.pgnText.append(' ');
            }

            // With 0 to play, "N... " is written only at the very start of the text or of a
            // variation; with 1 to play, "N. " is always written. N comes from
            // game.getMoveNumber(), so move number 12 at a variation's start with 0 to play gives
            // "12... ".
            int colorToMove = this.game.getPosition().getToPlay();
            if ((PgnGameUtil.pgnText.length() == 0 || this.variationStarted) && (colorToMove == 0)) {
                appendPrefix(variationDepth, "... ");
            }

            if (colorToMove == 1) {
                appendPrefix(variationDepth, ". ");
            }

            // The recorded range runs from the move's first character through the last NAG text
            // and its space, and ends before the space appended after it.
            int fromIndex = PgnGameUtil.pgnText.length();
            PgnGameUtil.pgnText.append(move.toString());
            if (nags != null) {
                for (int i = 0; i < nags.length; i++) {
                    String string = PGNUtil
                            .convertNags("$" + ((int) nags[i]));
                    PgnGameUtil.pgnText.append(string);
                    PgnGameUtil.pgnText.append(' ');
                }
            }

            int toIndex = PgnGameUtil.pgnText.length();
            PgnGameUtil.nodeLengths.put(nodeId,
                    new PgnGameUtil.NodeLengthInfo(fromIndex, toIndex));

            if ((variationDepth == 0) && (PgnGameUtil.flipped)) {
                // Exclusive at both ends, so text appended next to the move does
                // not take on its style.
                PgnGameUtil.pgnText.setSpan(new StyleSpan(Typeface.BOLD),
                        fromIndex, toIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            PgnGameUtil.pgnText.setSpan(new PgnGameUtil.MoveClickSpan(nodeId,
                    this.listener, this.lineGame), fromIndex, toIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            PgnGameUtil.pgnText.append(' ');
            // Comments starting with [%cal are dropped entirely. For any other comment, the clock
            // time comes first, coloured with clockColor, followed by the text left by
            // stripAnnotations when that is not empty.
            if ((commentAfter != null) && (!commentAfter.startsWith("[%cal"))) {
                if (!this.colorComments) {
                    int start = PgnGameUtil.pgnText.length();
                    appendComment(PgnGameUtil.pgnText, commentAfter,
                            colorToMove);
                    int end = PgnGameUtil.pgnText.length();

                    PgnGameUtil.pgnText.setSpan(new ForegroundColorSpan(
                            PgnGameUtil.clockColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                String annotations = CommentFormatter.stripAnnotations(commentAfter);
                if (annotations.length() > 0) {
                    PgnGameUtil.pgnText.append(annotations);
                    PgnGameUtil.pgnText.append(' ');
                }

            }

            this.variationStarted = false;
        }
    }

    @Override
    public void onVariationStart(int variationDepth) {
        this.variationStarted = true;
        PgnGameUtil.pgnText.append(' ');
        PgnGameUtil.pgnText.append('[');
        PgnGameUtil.pgnText.append(' ');
    }

    public void appendPrefix(int variationDepth, CharSequence suffix) {
        int moveNo = this.game.getMoveNumber();
        PgnGameUtil.pgnText.append(String.valueOf(moveNo));
        PgnGameUtil.pgnText.append(suffix);
    }

    @Override
    public void onVariationEnd(int i) {
        // variation end
        PgnGameUtil.pgnText.append(']');
        PgnGameUtil.pgnText.append(' ');
        PgnGameUtil.pgnText.append(' ');
    }

    /**
     * Finds the clock tag among the bracketed parts of the comment. Color 0 uses and then replaces
     * the last white clock, and 1 does the same with the black one. The elapsed time is computed
     * from the previous clock, the new tag and the increment, which is 0 without clockInfo. If no
     * time is computed, %emt entries are written instead.
     */
    public void appendComment(SpannableStringBuilder text,
                              String comment, int color) {
        List<String> comments = CommentFormatter.extractBracketed(comment);
        String clockTag = CommentFormatter.findClockTag(comments);
        String calculatedTime = null;

        if (clockTag != null) {
            int increment = (this.clockInfo != null) ? this.clockInfo.increment : 0;
            if (color == 0) {
                if (this.lastWhiteClock != null) {
                    calculatedTime = CommentFormatter.computeElapsedTime(clockTag, this.lastWhiteClock, increment);
                }
                this.lastWhiteClock = clockTag;
            } else if (color == 1) {
                if (this.lastBlackClock != null) {
                    calculatedTime = CommentFormatter.computeElapsedTime(clockTag, this.lastBlackClock, increment);
                }
                this.lastBlackClock = clockTag;
            }

        }

        if (calculatedTime != null) {
            appendSeconds(text, calculatedTime);
        } else {
            appendEmtComments(text, comments);
        }
    }

    /**
     * Uses only entries that start with %emt and split on spaces into exactly two parts. For
     * example, "%emt 0:00:05" passes "0:00:05" to toClockString, while an entry with a second
     * space is skipped.
     */
    public void appendEmtComments(SpannableStringBuilder text,
                                  List<String> comments) {
        if (comments != null) {
            if (comments.size() > 0) {
                for (String comment : comments) {
                    if (!TextUtils.isEmpty(comment)) {
                        if (comment.startsWith("%emt")) {
                            String[] split = comment.split(" ");
                            if (split.length == 2) {
                                String secondsString = CommentFormatter.toClockString(split[1]);
                                appendSeconds(text, secondsString);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Appends the value, an "s" and a space, so "12" becomes "12s ".
     */
    public void appendSeconds(SpannableStringBuilder text,
                              String secondsString) {
        text.append(secondsString).append('s').append(' ');
    }


}

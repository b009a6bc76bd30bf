/*
 * Writes a game as HTML while Engine.traverse visits it, as the engine's MoveVisitor: appendMove
 * emits each move as a linked token with its number, NAG symbols and comments, while
 * startVariation and endVariation open and close side lines. Main-line moves go into a "maingame"
 * paragraph and variation moves into an "annotation" paragraph, and inMainLine records which one
 * is open. sawVariationMove, variationEnded and the formatter's showEllipsis each make the next
 * move with move_color 0 carry its number. lastWhiteClock and lastBlackClock keep the previous
 * clock reading per turn, seeded from the TimeControl base, so each clock comment yields time
 * spent.
 */
package com.dorvinex.common.controller;

import android.text.TextUtils;

import chess.game.Engine;
import chess.game.MoveVisitor;
import galtetix.move.Move;
import com.dorvinex.common.util.PGNUtil;

import java.util.List;

class MoveHtmlWriter implements MoveVisitor {

    final CommentFormatter formatter;
    final CommentFormatter.ClockInfo clockInfo;
    final Engine game;
    final boolean showClock;
    private boolean sawVariationMove, variationEnded;
    final StringBuilder output;
    final int notation;
    private boolean inMainLine;

    /**
     * Turn 0 reads and updates lastWhiteClock, any other turn lastBlackClock.
     */
    private String lastBlackClock, lastWhiteClock;

    MoveHtmlWriter(CommentFormatter formatter, CommentFormatter.ClockInfo clockInfo,
                   Engine game, boolean showClock, StringBuilder output, int notation) {
        this.formatter = formatter;
        this.clockInfo = clockInfo;
        this.game = game;
        this.showClock = showClock;
        this.output = output;
        this.notation = notation;

        lastBlackClock = clockInfo != null ? clockInfo.clockTime : null;
        lastWhiteClock = clockInfo != null ? clockInfo.clockTime : null;
    }

    @Override
    public void appendMove(Move move, char[] nags, String preComment,
                           String moveComment, int move_number, int variation_Level) {

        if (move != null) {
            final int move_color = game.getPosition().getToPlay();
            // On the main line a pre-comment with %clk is encoded and sent through
            // appendClockComment for its time, others are linkified; variation pre-comments are
            // written below, encoded but not linkified.
            if (preComment != null && variation_Level == 0) {
                if (preComment.contains("%clk")) {
                    appendClockComment(showClock, output, TextUtils.htmlEncode(preComment), variation_Level, move_color);
                } else {
                    output.append("<span class=\"comment\">").append(CommentFormatter.linkifyUrls(preComment)).append("</span> ");
                }
            }

            if (variation_Level > 0) {
                // Entering a variation from the main line closes the main paragraph and opens an
                // annotation paragraph.
                if (inMainLine) {
                    inMainLine = false;
                    output.append("</p>\n");
                    output.append(' ');
                    output.append("\n<p class=\"annotation\">");
                    if (preComment != null) {
                        output.append("<span class=\"textcomment\">");
                        output.append(TextUtils.htmlEncode(preComment));
                        output.append("</span> ");
                    }
                    output.append(' ');
                } else if (preComment != null) {
                    output.append("<span class=\"textcomment\">");
                    output.append(TextUtils.htmlEncode(preComment));
                    output.append("</span> ");
                }
            } else if (!inMainLine && variation_Level == 0) {
                output.append("</p>\n");
                output.append(' ');
                inMainLine = true;
                output.append("<p class=\"maingame\">");
            }

            final String san = CommentFormatter.wrapSymbol(move.getSan(notation), notation);
            String token;
            // Only a move_color 0 move takes the number with "... ", inside a comment span on the
            // main line and plain in a variation.
            if (formatter.showEllipsis || sawVariationMove || variationEnded) {
                // prefix the move number with an ellipsis where needed
                if (move_color != 0)
                    token = "" + san;
                else
                    token = "" + formatMoveNumber(variation_Level, "... ", san);
            } else {
                // no move number needed
                token = "" + san;
            }
            formatter.showEllipsis = false;
            // Overrides any token chosen above, so a move_color 1 move always carries "N. "
            // whatever the flags.
            if (move_color == 1) {
                token = formatMoveNumber(variation_Level, ". ", san);
            }

            if (nags != null && nags.length > 0) {
                for (int j = 0; j < nags.length; j++) {
                    // Each NAG code becomes "$n", code 1 giving "$1", which PGNUtil.convertNags
                    // maps before it is wrapped in a sym span.
                    String nag = "$" + (int) nags[j];
                    nag = PGNUtil.convertNags(nag);
                    token += "<span class=\"sym\">";
                    token += nag;
                    token += "</span>";
                }
            }

            // The node's number is both the link target "/gtm(node)" and the anchor name. The
            // highlight scripts look the anchor up with getElementsByName.
            int id = game.getIndex();
            // The trailing space separates tokens; endVariation removes one such space before the
            // closing parenthesis.
            output.append(String.format("<a href=\"/gtm(%s)\" name = \"%s\">%s</a>", id, id, token)).append(' '); // html out

            // Move comments go through appendClockComment at every level, linkified first, so
            // clock tags become times and are then stripped.
            if (moveComment != null)
                appendClockComment(showClock, output, CommentFormatter.linkifyUrls(moveComment), variation_Level, move_color);
            // Clearing both flags means only the first move after a variation starts or ends is
            // numbered because of them.
            sawVariationMove = variationEnded = false;
        }
    }

    @Override
    public void startVariation(int variation_Level) {
        // Marks the next move for numbering; nested variations open with a parenthesis, level 0
        // writes a line break.
        sawVariationMove = true;
        if (variation_Level > 0) {
            output.append(' ');
            output.append('(');
        } else {
            output.append("<br>");
        }
    }

    /**
     * Appends the elapsed time (unless the clock is shown) and the comment without clock annotations.
     */
    protected void appendClockComment(boolean showClock, StringBuilder output, String preComments, int variation_Level, int move_color) {
        // stamp clock time, before removing comments
        if (!showClock)
            appendElapsedTime(output, preComments, move_color);
        preComments = CommentFormatter.stripAnnotations(preComments);

        // showEllipsis is set only when visible text remains, so the move after a comment is
        // numbered again.
        if (preComments.length() > 0) {
            if (variation_Level > 0)
                output.append("<span class=\"textcomment\">");
            else
                output.append("<span class=\"comment\">");
            output.append(preComments);
            output.append(' ');
            output.append("</span> ");
            formatter.showEllipsis = true;
        }
    }


    /**
     * With increment 2, lastWhiteClock "0:10:00" and clock "0:09:40" on turn 0, the delta is 22
     * seconds and lastWhiteClock becomes "0:09:40". A first reading with no seed only stores the
     * clock; whenever no delta results, %emt values are written instead.
     */
    public void appendElapsedTime(StringBuilder out, String cmt, int turn) {
        List<String> bracketed = CommentFormatter.extractBracketed(cmt);
        String clock = CommentFormatter.findClockTag(bracketed);

        String delta = null;
        if (clock != null) {
            int increment;
            if (clockInfo != null)
                increment = clockInfo.increment;
            else
                increment = 0;
            if (turn == 0) {
                if (lastWhiteClock != null)
                    delta = CommentFormatter.computeElapsedTime(clock, lastWhiteClock, increment);
                lastWhiteClock = clock;
            } else {
                if (lastBlackClock != null)
                    delta = CommentFormatter.computeElapsedTime(clock, lastBlackClock, increment);
                lastBlackClock = clock;
            }

        }

        if (delta != null)
            formatter.appendClockTime(out, delta);
        else
            formatter.appendEmtTimes(out, bracketed);
    }


    /**
     * Formats the move number and separator.
     */
    private String formatMoveNumber(int variation_Level, CharSequence sep, String san) {
        StringBuilder sb = new StringBuilder();
        // The number comes from game.getCurrentMoveNumber at visit time and sits in a comment span
        // only on the main line.
        if (variation_Level == 0)
            sb.append("<span class=\"comment\">");
        sb.append(String.valueOf(game.getCurrentMoveNumber()));
        sb.append(sep);
        if (variation_Level == 0)
            sb.append("</span> ");
        sb.append(san);
        return sb.toString();
    }

    @Override
    public void endVariation(int variation_Level) {
        // Dropping one trailing space lets the parenthesis follow the last token, "e4 " becoming
        // "e4)"; variationEnded numbers the next move.
        final int len = output.length();
        if (len > 0 && output.charAt(len - 1) == ' ')
            output.deleteCharAt(len - 1);
        variationEnded = true;
        if (variation_Level > 0) {
            output.append(')');
            output.append(' ');
        } else {
            output.append("<br>");
        }
    }

}

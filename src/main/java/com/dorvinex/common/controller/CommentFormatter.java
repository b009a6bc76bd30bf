/*
 * Builds the HTML shown for a game held by an Engine. formatGame writes the header comment, lets a
 * MoveHtmlWriter emit every move during the engine's traversal, then adds the result and a closing
 * paragraph tag. The static helpers parse the TimeControl tag, read clock and elapsed-time
 * annotations out of comments, compute time spent between two clock readings, strip those
 * annotations and link a URL, and MoveHtmlWriter calls them for each move. showEllipsis is shared
 * with that writer to ask for a repeated move number, and setHighlightElement records the anchor
 * it marks so buildHighlightScript can later reset that anchor.
 */
package com.dorvinex.common.controller;

import android.text.TextUtils;

import app.chess.util.AppUtils;
import chess.game.Engine;
import com.dorvinex.common.util.PGNUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommentFormatter {

    /**
     * Time control read from a TimeControl tag: clockTime is the base formatted by
     * PGNUtil.formatHoursMinutesSeconds, or null when the tag has no usable base, and increment is
     * in seconds, 0 when absent.
     */
    public static class ClockInfo {
        public String clockTime;
        public int increment;

        public ClockInfo(String clockHHMMSS, int increment) {

            this.clockTime = clockHHMMSS;
            this.increment = increment;
        }

        @Override
        public String toString() {
            return "ClockInfo{" +
                    "clockHHMMSS='" + clockTime + '\'' +
                    ", increment=" + increment +
                    '}';
        }

    }

    private String elementName;
    /**
     * The three annotation patterns are non-greedy, so in "[%clk 0:05:00] [%cal Ge2e4]" clkPattern
     * covers only the first bracket.
     */
    public final static Pattern arrowPattern = Pattern.compile("\\[%cal .*?]");
    private static final Pattern emtPattern = Pattern.compile("\\[%emt .*?]");
    public final static Pattern clkPattern = Pattern.compile("\\[%clk .*?]");
    /**
     * Needs an http, https, ftp or file scheme, and the last character cannot be a period, comma,
     * semicolon, colon, ! or ?, so sentence punctuation stays outside the link.
     */
    private static final Pattern urlPattern = Pattern.compile("\\b(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]");
    protected static final String logTag = CommentFormatter.class.getSimpleName();
    /**
     * Read and cleared by MoveHtmlWriter on each move; set by formatGame and by
     * MoveHtmlWriter.appendClockComment after a visible comment.
     */
    boolean showEllipsis;

    /**
     * Three colon parts give hours, minutes and seconds, two give minutes and seconds, and any
     * other count formats zeros; "1:02:03" becomes formatClock(1, 2, 3). A non-numeric part
     * returns the empty string from the unused builder.
     */
    public static String toClockString(String clkTime) {
        StringBuilder out = new StringBuilder();
        String[] hhmmss = clkTime.split(":");
        int hr = 0, min = 0, sec = 0;
        try {
            if (hhmmss.length == 3)
                hr = Integer.parseInt(hhmmss[0]);
            if (hhmmss.length == 2 || hhmmss.length == 3) {
                min = Integer.parseInt(hhmmss[hhmmss.length - 2]);
                sec = Integer.parseInt(hhmmss[hhmmss.length - 1]);
            }
            return PGNUtil.formatClock(hr, min, sec);
        } catch (NumberFormatException ignore) {
            ignore.printStackTrace();
        }
        return out.toString();
    }

    /**
     * Parses a TimeControl tag of the form "base" or "base+increment" (in seconds).
     */
    public static ClockInfo parseClockInfo(String timeControlTag) {

        // "-" and "?" are the PGN TimeControl values for none and unknown, so they yield null like
        // a missing tag.
        if (AppUtils.isNullOrEmpty(timeControlTag) || !isValidClock(timeControlTag))
            return null;

        // For "300+5" the plus is at index 3, so increment is 5 and 300 is formatted as the base;
        // "+5" leaves clockTime null. Without a plus, "40/7200" still gives a ClockInfo with null
        // clockTime and increment 0, while a non-number beside a plus throws and ends in null.
        boolean isTimePlusIncrement = (timeControlTag.indexOf('+') > -1);

        int plusIndex = timeControlTag.indexOf('+');
        try {
            int incrementSec = 0;
            String baseSec = null;
            if (isTimePlusIncrement) {
                String incrementSecStr = timeControlTag.substring(plusIndex + 1);
                incrementSec = Integer.parseInt(incrementSecStr);

                baseSec = timeControlTag.substring(0, plusIndex);
                if (!AppUtils.isNullOrEmpty(baseSec))
                    baseSec = PGNUtil.formatHoursMinutesSeconds(Integer.parseInt(baseSec));
                else
                    baseSec = null;
            } else {
                if (isInteger(timeControlTag))
                    baseSec = PGNUtil.formatHoursMinutesSeconds(Integer.parseInt(timeControlTag));
            }
            return new ClockInfo(baseSec, incrementSec);
        } catch (NumberFormatException e) {
        }
        return null;
    }

    public static List<String> extractBracketed(String cmt) {
        Matcher m = Pattern.compile("\\[(.*?)\\]").matcher(cmt);
        List<String> ret = new ArrayList<>();
        while (m.find())
            ret.add(m.group(1));
        return ret;
    }

    /**
     * Turns the first URL in the comment into a link.
     */
    static String linkifyUrls(String preComments){
        // The text before the URL, the URL and the text after are HTML-encoded separately, so only
        // the added anchor markup stays raw.
        Matcher matcher = urlPattern.matcher(preComments);
        if(matcher.find()){
            String url = TextUtils.htmlEncode(matcher.group());
            return TextUtils.htmlEncode(preComments.substring(0, matcher.start()))
                    + "<a href=\""+url+"\"><u>"+url+"</u></a>"
                    + TextUtils.htmlEncode(preComments.substring(matcher.end()));
        }
        return TextUtils.htmlEncode(preComments);
    }

    private static boolean isInteger(String num) {
        try {
            Integer.parseInt(num);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static boolean isValidClock(String str) {
        return !("-".equals(str) || "?".equals(str));
    }

    /**
     * Empty until setHighlightElement has stored an anchor name; then a javascript: URL that
     * resets that anchor's background to transparent and sets its text colour. The name is kept,
     * so repeated calls target the same anchor.
     */
    public StringBuilder buildHighlightScript(String moveNotationColor) {
        StringBuilder script = new StringBuilder();
        if (elementName != null) {
            script.append("javascript:(function() { ");
            script.append("document.getElementsByName('").append(elementName).append("')[0].style.backgroundColor = 'transparent'; ");
            script.append("document.getElementsByName('").append(elementName).append("')[0].style.color = '").append(moveNotationColor).append("'; ");
            script.append("})()");
        }
        return script;
    }

    /**
     * Wraps only when the second argument is 0. The writer passes its notation here.
     */
    static String wrapSymbol(String san, int notation) {
        if (notation == 0)
            san = String.format("<span class=\"chess\">%s</span>", san);
        return san;
    }



    /**
     * A null game gives an empty string. The writer reads positions and move numbers from copy,
     * the engine being traversed, and appends into out.
     */
    public String formatGame(Engine game, int startIndex, int notation, boolean showClock) {
        ClockInfo clockInfo;
        StringBuilder out = new StringBuilder(); // html
        final String timeCtrl = "TimeControl";

        if (game != null) {

            clockInfo = parseClockInfo(game.getTag(timeCtrl));

            Engine copy = new Engine(game.getModel());

            final String headerComment = copy.getHeaderComment();

            if (!AppUtils.isNullOrEmpty(headerComment)) {
                out.append("<span class=\"comment\">").append(CommentFormatter.linkifyUrls(headerComment))
                        .append("</span> ");
            }

            // Starting with toPlay 1 sets showEllipsis, so the first move, if its move_color is 0,
            // takes the "N... " form.
            if (copy.getPosition().getToPlay() == 1)
                showEllipsis = true;

            copy.traverse(
                    new MoveHtmlWriter(this, clockInfo, copy, showClock, out, notation),
                    true
            );



            // Only result codes 0, 1 and 2 append the result string.
            int result = game.getResultCode();
            if (result == 0 || result == 2 || result == 1) {
                out.append(game.getResultStr());
            }

            out.append("</p>");
            out.append('\n');
        }
        return out.toString();
    }


    /**
     * Computes clk2 minus clk1 plus the increment, as an absolute value; clk1 "0:09:40", clk2
     * "0:10:00" and increment 2 give 22 seconds. If parsing fails and clk1 has no colon, clk1 is
     * read as seconds, "12.5" giving formatHoursMinutesSeconds(12); otherwise the result is null.
     */
    public static String computeElapsedTime(String clk1, String clk2, int incrementSec) {

        SimpleDateFormat format = new SimpleDateFormat("hh:mm:ss");
        String delta = null;
        try {
            Date d1 = format.parse(clk1);
            Date d2 = format.parse(clk2);

            long timeSpent = Math.abs(d2.getTime() / 1000 - d1.getTime() / 1000 + incrementSec);
            delta = PGNUtil.formatSeconds((int) timeSpent);

        } catch (ParseException ignore) {

            if (!(clk1.indexOf(':') >= 0)) {
                try {
                    delta = PGNUtil.formatHoursMinutesSeconds((int) Float.parseFloat(clk1));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        return delta;
    }

    /**
     * Returns the value of the first %clk or %emt item that has one, "%clk 0:05:00" giving
     * "0:05:00"; a null list or no such item gives null.
     */
    public static String findClockTag(List<String> bracketed) {

        if (bracketed != null)
            for (String itm : bracketed) {
                if (itm.startsWith("%clk") || itm.startsWith("%emt")) {
                    final String[] split = itm.split(" ");
                    if (split.length > 1) {
                        return split[1];
                    }
                }
            }
        return null;
    }

    /**
     * Marks the named anchor with a fixed background and the given text colour, and stores the
     * name for buildHighlightScript.
     */
    public StringBuilder setHighlightElement(String element, String moveNotationColor) {

        StringBuilder sb = new StringBuilder();
        String style = "#a62a2a";
        sb.append("javascript:(function() { ");
        sb.append("document.getElementsByName('").append(element).append("')[0].style.backgroundColor = '").append(style).append("'; ");
        sb.append("document.getElementsByName('").append(element).append("')[0].style.color = '").append(moveNotationColor).append("'; ");
        sb.append("})()");
        this.elementName = element;
        return sb;
    }

    /**
     * Fallback when no elapsed time was computed: each "%emt value" item with exactly two tokens
     * is converted by toClockString and appended.
     */
    public void appendEmtTimes(StringBuilder out, List<String> bracketed) {

        if (bracketed != null) {
            if (bracketed.size() > 0)
                for (String itm : bracketed) {
                    if (!TextUtils.isEmpty(itm) && itm.startsWith("%emt")) {
                        final String[] split = itm.split(" ");
                        if (split.length == 2) {
                            appendClockTime(out, toClockString(split[1]));
                        }
                    }
                }
        }


    }

    public void appendClockTime(StringBuilder out, String delta) {
        out.append("<span class=\"clkcomment\">");
        out.append(delta);
        out.append('s');
        out.append(' ');
        out.append("</span>");
    }

    /**
     * Removes clock, arrow and elapsed time annotations from a comment.
     */
    public static String stripAnnotations(String cmt) {

        // Each annotation kind becomes a single space before the trim; "[%clk 0:01:00] Good move"
        // becomes "Good move".
        Matcher matcher;
        matcher = clkPattern.matcher(cmt);
        while (matcher.find()) {
            cmt = matcher.replaceAll(" ");
        }
        matcher = arrowPattern.matcher(cmt);
        while (matcher.find()) {
            cmt = matcher.replaceAll(" ");
        }

        matcher = emtPattern.matcher(cmt);
        while (matcher.find()) {
            cmt = matcher.replaceAll(" ");
        }
        return cmt.trim();
    }

}

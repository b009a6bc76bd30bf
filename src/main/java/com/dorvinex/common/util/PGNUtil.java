/*
 * Converts player names, annotation codes, clock values and bare FEN or move text into displayable
 * or parseable forms. In toPgn, FEN-like text is extracted, checked by validateFen and wrapped by
 * buildFenHeader. Other text is normalized and given a placeholder tag header when it has none.
 * The name and clock helpers are standalone string transforms.
 */
package com.dorvinex.common.util;

import android.text.TextUtils;

import app.chess.util.AppUtils;

import galtetix.position.Position;

public class PGNUtil {

    /**
     * Turns "Surname, Given" into "Surname, G", or "Surname G" without the comma flag. Null, empty
     * or comma-free text and a leading comma come back unchanged.
     */
    public static String formatPlayerName(String pgnName, boolean includeComma) {
        if (pgnName != null && pgnName.length() > 0) {
            int commaIndex = pgnName.indexOf(',');
            if (commaIndex > 0) {
                String initials = pgnName.substring(commaIndex + 1).trim();
                String initial = "";
                if (initials.length() > 0) {
                    initial = String.valueOf(initials.charAt(0));
                }
                String surname = pgnName.substring(0, commaIndex);
                if (includeComma) {
                    pgnName = surname + ", " + initial;
                } else {
                    pgnName = surname + " " + initial;
                }
            }
        }
        return pgnName;
    }

    /**
     * Returns after the first code found, testing longer codes before their one-digit prefixes.
     * "$14" also contains "$1", so checking "$1" first would turn it into "!4". Every occurrence
     * of the matched code is replaced, and unknown codes pass through.
     */
    public static String convertNags(String nag) {
        String nagText = nag;
        String integer = nagText.replaceAll("\\D+","");

        try {
            Integer.parseInt(integer);
        } catch (NumberFormatException ignore) {
        }

        if (nagText.contains("$142"))
            return nag.replace("$142", "\u2313");
        if (nagText.contains("$146"))
            return nagText.replace("$146", "N");
        if (nagText.contains("$10"))
            return nagText.replace("$10", "=");
        if (nagText.contains("$11")) // equal chances, quiet position
            return nagText.replace("$11", "=");
        if (nagText.contains("$12")) // equal chances, active position
            return nagText.replace("$12", "=");
        if (nagText.contains("$13"))
            return nagText.replace("$13", "\u221e");
        if (nagText.contains("$14"))
            return nagText.replace("$14", "+/="); // White has a slight advantage
        if (nagText.contains("$15"))
            return nagText.replace("$15", "=/+"); // Black has a slight advantage
        if (nagText.contains("$16"))
            return nagText.replace("$16", "\u00B1"); // White has a moderate advantage
        if (nagText.contains("$17"))
            return nagText.replace("$17", "-/+"); // Black has a moderate advantage
        if (nagText.contains("$18"))
            return nagText.replace("$18", "+-"); // White has a decisive advantage
        if (nagText.contains("$19"))
            return nagText.replace("$19", "-+"); // Black has a decisive advantage
        if (nagText.contains("$44"))
            return nagText.replace("$44", "=/\u221e");
        if (nagText.contains("$1"))
            return nagText.replace("$1", "!");
        if (nagText.contains("$2"))
            return nagText.replace("$2", "?");
        if (nagText.contains("$3"))
            return nagText.replace("$3", "!!");
        if (nagText.contains("$4"))
            return nagText.replace("$4", "??");
        if (nagText.contains("$5"))
            return nagText.replace("$5", "!?");
        if (nagText.contains("$6"))
            return nagText.replace("$6", "?!");

        return nagText;
    }

    public static String formatNameWithComma(String pgnName) {
        return formatPlayerName(pgnName, true);
    }

    /**
     * Drops parenthesized text, then keeps the part before a comma if it is longer than one
     * character and has no full stop. Otherwise it splits at the first space, keeping what follows
     * if it is over two characters, else what precedes. So "J. Surname" gives "Surname". A result
     * AppUtils finds numeric or digit-bearing is discarded for the trimmed input.
     */
    public static String extractPlayerName(String pgnName) {
        if (!AppUtils.isNullOrEmpty(pgnName)) {
            String name = stripVariations(pgnName);
            int comma = name.indexOf(',');
            if (comma > 0  && name.substring(0, comma).length() > 1 && name.substring(0,comma).indexOf('.') < 0) {
                name = name.substring(0, comma); // strip comma and everything after
            } else {
                int space = name.indexOf(' ');
                if (space > 0) {
                    if (name.substring(space + 1).length() > 2) {
                        name = name.substring(space + 1);
                    } else {
                        name = name.substring(0, space);
                    }
                }
            }
            if (!AppUtils.isNumeric(name) && !AppUtils.containsDigit(name)) {
                pgnName = name;
            }
            pgnName = pgnName.trim();
        }

        return pgnName;
    }

    /**
     * Turns a simple fen into a bare bones PGN
     */
    public static String toPgn(String pgn) throws IllegalFENException {
        // Eight or more slash parts without both White and Black tags take the FEN route, which
        // may throw IllegalFENException. Other text with no brackets and fewer than seven slashes
        // gets a placeholder header.
        String[] pieces = pgn.split("/");
        if (looksLikePgn(pgn, pieces)) {
            String line = BoardUtils.extractQuotedLine(pgn);
            validateFen(line);
            pgn = buildFenHeader(line);
        } else {
            pgn = normalizeCharacters(pgn);
            int count = pgn.length() - pgn.replace("/", "").length();
            if (pgn.indexOf('[') < 0 && pgn.indexOf(']') < 0 && count < 7) {
                pgn = "[Event \"?\"]\n" +
                        "[Site \"?\"]\n" +
                        "[Date \"????.??.??\"]\n" +
                        "[Round \"?\"]\n" +
                        "[White \"?\"]\n" +
                        "[Black \"?\"]\n" +
                        "[Result \"*\"]\n" +
                        "\n" +
                        pgn;
            }
        }
        return pgn;
    }

    /**
     * Strips "12. " then "12... ". The second pattern takes any two characters after the dot, so
     * "1. e4 e5 2. Nf3" becomes "e4 e5 Nf3".
     */
    public static String stripMoveNumbers(String line) {
        return line.replaceAll("[0-9]+\\. ", "").replaceAll("[0-9]+\\... ", "");
    }

    /**
     * Building a Position is the check, and its unchecked exception becomes the checked
     * IllegalFENException with the same message.
     */
    public static void validateFen(String fen) throws IllegalFENException {
        try {
            // throws an IllegalArgumentException if it can't parse the FEN
            new Position(fen, true);
        } catch (IllegalArgumentException iae) {
            throw new IllegalFENException(iae.getMessage());
        }
    }

    public static class IllegalFENException extends Exception {

        public IllegalFENException(String message) {
            super(message);
        }
    }

    private static String stripVariations(String pgnName) {
        // Greedy matching removes from the first "(" to the last ")" on a line, so "A (x) B (y)"
        // becomes "A ".
        return pgnName.replaceAll("\\(.*\\)", "");
    }

    private static String normalizeCharacters(String pgn) {
        return pgn.replaceAll("½-½","1/2-1/2")
                .replaceAll("“", "\"").replaceAll("”", "\"");
    }

    public static boolean looksLikePgn(String pgn, String[] pieces) {
        return pieces != null && pieces.length >= 8 && (!pgn.contains("[Black ") || !pgn.contains("[White "));
    }

    /**
     * Null or empty input gives null; otherwise the FEN fills its tag and the movetext is just
     * "*".
     */
    public static String buildFenHeader(String line) {
        if (TextUtils.isEmpty(line)) {
            return null;
        } else {
            return String.format("[Event \"?\"]\n" +
                    "[Site \"?\"]\n" +
                    "[Date \"????.??.??\"]\n" +
                    "[Round \"?\"]\n" +
                    "[White \"?\"]\n" +
                    "[Black \"?\"]\n" +
                    "[FEN \"%s\"]\n" +
                    "[Result \"*\"]\n" +
                    "\n*\n", line);
        }
    }

    /**
     * Formats the given hours, minutes and seconds into a displayable string.
     */
    public static String formatClock(int hours, int mins, int secs) {
        // With hours above zero this gives H:MM:SS, else with minutes above zero M:SS, else padded
        // seconds with "00" cut to "0". So (1, 5, 3) gives 1:05:03, (0, 0, 7) gives 07 and (0, 0,
        // 0) gives 0.
        String min = "";
        String sec = "";
        if (mins == 0)
            min = "00";
        else if (mins < 10)
            min = "0" + mins;
        else
            min = "" + mins;

        if (secs == 0) {
            sec = "00";
        } else if (secs < 10) {
            sec = "0" + secs;
        } else {
            sec = "" + secs;
        }

        String time;
        if (hours > 0) {
            time = hours + ":" + min + ":" + sec;
        } else if (mins > 0) {
            time = mins + ":" + sec;
        } else { // trim the excess zeros
            time = sec.replace("00", "0");
        }
        return time;
    }

    /**
     * Always shows hours, so 3725 gives 1:02:05 and 59 gives 0:00:59.
     */
    public static String formatHoursMinutesSeconds(long totalSeconds) {
        long hours = totalSeconds / 3600;
        long mins = (totalSeconds % 3600) / 60;
        long secs = totalSeconds % 60;

        return hours + ":" + padTwoDigits(mins) + ":" + padTwoDigits(secs);
    }

    /**
     * Splits for formatClock, so 125 gives 2:05 and 45 gives 45.
     */
    public static String formatSeconds(int totalSeconds) {
        int hours = totalSeconds / 3600;
        int mins = (totalSeconds % 3600) / 60;
        int secs = totalSeconds % 60;

        return formatClock(hours, mins, secs);
    }

    /**
     * Pads only values below ten, so 7 gives 07 and 123 stays 123.
     */
    public static String padTwoDigits(long value) {
        String paddedValue;
        if (value < 10) {
            paddedValue = "0" + value;
        } else {
            paddedValue = String.valueOf(value);
        }
        return paddedValue;
    }
}

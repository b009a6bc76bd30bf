package galtetix.pgn;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility class for manipulating PGN comments that must conform to the
 * {@code [%TAG VALUE]} format expected by PGN files. A PGN comment might
 * contain several of these tags, for example {@code [%cal Ge1f3,Ge1e2]} tags.
 */
public class PgnCommentUtils {
    /**
     * The reluctant match ends each tag at the first ']', so several tags in one comment are
     * matched one by one.
     */
    public static final Pattern calPattern = Pattern.compile("\\[%cal .*?]");
    private static final Pattern emtPattern = Pattern.compile("\\[%emt .*?]");
    public static final Pattern clkPattern = Pattern.compile("\\[%clk .*?]");

    /**
     * Extracts bracketed values from the given string in the form {@code [xyz]}.
     * Note the returned values don't include the surrounding brackets.
     *
     * @param s The string to extract from.
     * @return The found values.
     */
    public static List<String> extractBracketed(String s) {
        // Returns inner texts in order. "[a] x [] [b" gives "a" and "", and an unclosed bracket
        // gives nothing.
        Pattern p = Pattern.compile("\\[(.*?)\\]");
        Matcher m = p.matcher(s);
        List<String> matches = new ArrayList<>();
        while(m.find()) {
            matches.add(m.group(1)); // ignore brackets
        }
        return matches;
    }

    /**
     * The clock text is inserted as given, e.g. "0:05:00" becomes "[%clk 0:05:00]".
     */
    public static String formatClock(String clock) {
        return "[%clk " + clock + "]";
    }

    /**
     * Expects tokens without brackets, as from extractBracketed. Returns the value of the first
     * %clk or %emt token that has one, or null.
     */
    public static String extractClockTime(List<String> tokens) {
        if (tokens != null) {
            for(String token : tokens) {
                boolean isClkCmd= token.startsWith("%clk");
                boolean isEmtCmd= token.startsWith("%emt");

                if(isClkCmd || isEmtCmd) {
                    String[] parts= token.split(" ");

                    if (parts.length > 1) {
                        return parts[1];
                    }
                }
            }
        }

        return null;
    }

    /**
     * Strips the '[%clk ...]', '[%cal ...]' and '[%emt ...]' annotations from the comment.
     */
    public static String stripAnnotations( String comment) {
        // replace [%clk ...] by blank
        Matcher m = clkPattern.matcher(comment);
        // Each tag becomes one space so the words around it stay apart, e.g. "good[%clk
        // 0:10:00]move" gives "good move".
        while (m.find()) {
            comment = m.replaceAll(" ");
        }

        // replace [%cal ...] by blank
        m = calPattern.matcher(comment);
        while (m.find()) {
            comment = m.replaceAll(" ");
        }

        // replace [%emt ...] by blank
        m = emtPattern.matcher(comment);
        while (m.find()) {
            comment = m.replaceAll(" ");
        }
        // A comment made only of tags ends up as an empty string.
        return comment.trim();
    }
}

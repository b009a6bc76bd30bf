/*
 * Maps NAG numbers to printable symbols through a fixed table filled once at class load. It also
 * parses symbols or "$n" text back to numbers.
 */
package galtetix.position;

/**
 * The table between NAG codes (a char whose value is the NAG number) and their symbols.
 */
public class NAG {

    private static final String[] SYMBOLS = new String[147];

    static {
        // Even entries are NAG numbers, each followed by its symbol; 22 and 23 share a symbol, as
        // do 44 and 45.
        String[] pairs = {"1", "!", "2", "?", "3", "!!", "4", "??", "5", "!?", "6", "?!", "7", "\u25a1",
                "10", "=", "13", "\u221e", "14", "+/=", "15", "=/+", "16", "\u00b1", "17", "-/+", "18", "+-",
                "19", "-+", "22", "\u2299", "23", "\u2299", "44", "=/\u221e", "45", "=/\u221e",
                "140", "\u2206", "142", "\u2313", "146", "N"};
        for (int k = 0; k < pairs.length; k += 2) {
            SYMBOLS[Integer.parseInt(pairs[k])] = pairs[k + 1];
        }
    }

    /** The symbol of a NAG, e.g. 1 gives "!"; a NAG without one gives "$" and its number. */
    public static String toSymbol(char nag) {
        // A code past the table or without an entry falls back to its number, e.g. 8 gives "$8".
        return nag < SYMBOLS.length && SYMBOLS[nag] != null ? SYMBOLS[nag] : "$" + (int) nag;
    }

    /** The NAG of a symbol (also "$n", "+/-", "\u2213" and "\u2212" for "-"), or 0 for an unknown one. */
    public static char fromSymbol(String symbol) {
        if (symbol == null) return 0;
        String s = symbol.trim().replace('\u2212', '-');
        if (s.equals("+/-")) return 16;
        if (s.equals("\u2213")) return 17;
        // The lowest matching number wins, so a shared symbol parses as 22 or 44.
        for (int nag = 1; nag < SYMBOLS.length; nag++) {
            if (s.equals(SYMBOLS[nag])) return (char) nag;
        }
        // Up to three digits are accepted, so "$0" returns 0, the same as an unknown symbol.
        if (s.matches("\\$\\d{1,3}")) return (char) Integer.parseInt(s.substring(1));
        return 0;
    }
}

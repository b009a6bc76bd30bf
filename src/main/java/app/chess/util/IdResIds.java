/*
 * Holds one int constant, 2131296256 (0x7F090000), and nothing else.
 */
package app.chess.util;

public final class IdResIds {
    public static final int chesscases = 2131296256;
}

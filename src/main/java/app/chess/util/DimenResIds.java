/*
 * Re-exports the board border dimension id from the generated R class.
 */
package app.chess.util;

/** Holds dimension resource ids; each equals the generated R field. */
public final class DimenResIds {
    public static final int board_border = com.dorvinex.analysis.R.dimen.board_border;
}

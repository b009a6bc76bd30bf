/*
 * Re-exports the stroke width and stroke lines integer ids from the generated R class.
 */
package app.chess.util;

/** Holds integer resource ids; each equals the generated R field. */
public final class IntegerResIds {
    public static final int fritz_stroke_width = com.dorvinex.analysis.R.integer.fritz_stroke_width;
    public static final int stroke_lines = com.dorvinex.analysis.R.integer.stroke_lines;
}

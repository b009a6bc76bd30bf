/*
 * Re-exports three colour ids from the generated R class; comment_highlight and
 * move_notation_highlight also appear in ColorRes and hold the same values.
 */
package app.chess.resources;

/** Holds colour resource ids; each equals the generated R field. */
public final class ColorResources {
    public static final int colorAccent = com.dorvinex.analysis.R.color.colorAccent;
    public static final int comment_highlight = com.dorvinex.analysis.R.color.comment_highlight;
    public static final int move_notation_highlight = com.dorvinex.analysis.R.color.move_notation_highlight;
}

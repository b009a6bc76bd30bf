/*
 * Re-exports the TypefacedTextView attribute array and the index of its typeface attribute in that
 * array.
 */
package app.chess.util;

/** Holds styleable attribute ids and indexes; each equals the generated R field. */
public final class StyleableIds {
    /**
     * The int[] goes to obtainStyledAttributes; the int below is a position in the TypedArray it
     * returns, not an attribute id.
     */
    public static final int[] TypefacedTextView = com.dorvinex.analysis.R.styleable.TypefacedTextView;
    public static final int TypefacedTextView_typeface = com.dorvinex.analysis.R.styleable.TypefacedTextView_typeface;
}

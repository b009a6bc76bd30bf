/*
 * Re-exports the file list's context menu id from the generated R class.
 */
package app.chess.util;

/** Holds menu resource ids; each equals the generated R field. */
public final class MenuResIds {
    public static final int contextual_file_options = com.dorvinex.analysis.R.menu.contextual_file_options;
}

/*
 * Re-exports the share bottom sheet's layout id from the generated R class.
 */
package app.chess.resources;

/** Holds layout resource ids; each equals the generated R field. */
public final class LayoutResources {
    public static final int layout_share_bottomsheet = com.dorvinex.analysis.R.layout.layout_share_bottomsheet;
}

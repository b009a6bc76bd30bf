/*
 * Re-exports two layout ids of the generated R class as int constants of this package.
 */
package shared.lib.analysis;

/** Holds layout resource ids; each equals the generated R field. */
public final class LayoutResources {
    public static final int color_grid_cell = com.dorvinex.analysis.R.layout.color_grid_cell;
    public static final int share_board_layout = com.dorvinex.analysis.R.layout.share_board_layout;
}

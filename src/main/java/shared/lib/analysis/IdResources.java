/*
 * Re-exports view and menu item ids of the generated R class as int constants of this package, so
 * code here can name them without referring to R.
 */
package shared.lib.analysis;

/** Holds view and menu item ids; each equals the generated R field. */
public final class IdResources {
    public static final int boardLayout = com.dorvinex.analysis.R.id.boardLayout;
    public static final int colorGrid = com.dorvinex.analysis.R.id.colorGrid;
    public static final int menu_context_delete = com.dorvinex.analysis.R.id.menu_context_delete;
    public static final int menu_save = com.dorvinex.analysis.R.id.menu_save;
    public static final int menu_share = com.dorvinex.analysis.R.id.menu_share;
    public static final int shareBoardView = com.dorvinex.analysis.R.id.shareBoardView;
}

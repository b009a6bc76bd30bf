/*
 * Re-exports two menu resource ids of the generated R class as int constants of this package.
 */
package shared.lib.analysis;

/** Holds menu resource ids; each equals the generated R field. */
public final class MenuResources {
    public static final int menu_contextual_manage_engines = com.dorvinex.analysis.R.menu.menu_contextual_manage_engines;
    public static final int menu_share_board = com.dorvinex.analysis.R.menu.menu_share_board;
}

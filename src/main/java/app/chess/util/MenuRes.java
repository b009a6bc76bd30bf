/*
 * Re-exports the menu ids of the games list context menu and the file browser, games browser and
 * position setup menus from the generated R class.
 */
package app.chess.util;

/** Holds menu resource ids; each equals the generated R field. */
public final class MenuRes {
    public static final int contextual_games_options = com.dorvinex.analysis.R.menu.contextual_games_options;
    public static final int menu_file_browser = com.dorvinex.analysis.R.menu.menu_file_browser;
    public static final int menu_games_browser = com.dorvinex.analysis.R.menu.menu_games_browser;
    public static final int menu_position_setup = com.dorvinex.analysis.R.menu.menu_position_setup;
}

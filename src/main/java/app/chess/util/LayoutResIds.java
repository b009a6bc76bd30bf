/*
 * Re-exports the layout ids of the file and game browsers, position setup, board and piece themes,
 * popups, dialogs and list rows from the generated R class. Each constant copies the R field of
 * the same name, so a layout renamed or removed in the resources must be renamed or removed here
 * too, or this class stops compiling. Keeping them together lets code outside the generated
 * class's package inflate these layouts through one holder.
 */
package app.chess.util;

/** Holds layout resource ids; each equals the generated R field. */
public final class LayoutResIds {
    public static final int action_item_vertical = com.dorvinex.analysis.R.layout.action_item_vertical;
    public static final int annotation_editor = com.dorvinex.analysis.R.layout.annotation_editor;
    public static final int color_row = com.dorvinex.analysis.R.layout.color_row;
    public static final int common_layout_games_list = com.dorvinex.analysis.R.layout.common_layout_games_list;
    public static final int file_browser_row = com.dorvinex.analysis.R.layout.file_browser_row;
    public static final int file_browser_row_header = com.dorvinex.analysis.R.layout.file_browser_row_header;
    public static final int fragment_board_theme = com.dorvinex.analysis.R.layout.fragment_board_theme;
    public static final int fragment_file_browser = com.dorvinex.analysis.R.layout.fragment_file_browser;
    public static final int fragment_position_setup = com.dorvinex.analysis.R.layout.fragment_position_setup;
    public static final int game_browser_row = com.dorvinex.analysis.R.layout.game_browser_row;
    public static final int layout_enter_filename = com.dorvinex.analysis.R.layout.layout_enter_filename;
    public static final int layout_file_browser = com.dorvinex.analysis.R.layout.layout_file_browser;
    public static final int layout_save = com.dorvinex.analysis.R.layout.layout_save;
    /**
     * The ourapps constants are three separate layout ids: an activity layout, a recycler view and
     * a list row.
     */
    public static final int ourapps_activity_main = com.dorvinex.analysis.R.layout.ourapps_activity_main;
    public static final int ourapps_list_row_item = com.dorvinex.analysis.R.layout.ourapps_list_row_item;
    public static final int ourapps_recycler_view = com.dorvinex.analysis.R.layout.ourapps_recycler_view;
    public static final int piece_row = com.dorvinex.analysis.R.layout.piece_row;
    public static final int piece_style_dialog = com.dorvinex.analysis.R.layout.piece_style_dialog;
    public static final int popup_vertical = com.dorvinex.analysis.R.layout.popup_vertical;
    public static final int position_setup_custom_toast = com.dorvinex.analysis.R.layout.position_setup_custom_toast;
    public static final int puzzle_board = com.dorvinex.analysis.R.layout.puzzle_board;
    public static final int row_board_theme = com.dorvinex.analysis.R.layout.row_board_theme;
    public static final int row_square_highlight = com.dorvinex.analysis.R.layout.row_square_highlight;
}

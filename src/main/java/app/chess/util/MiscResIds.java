/*
 * Holds 19 int constants whose values rise strictly with their names' ASCII order, from 2130903040
 * (0x7F030000) to 2130903064, leaving six numbers unnamed: 2130903045, 2130903055 to 2130903056,
 * and 2130903059 to 2130903061.
 */
package app.chess.util;

public final class MiscResIds {
    public static final int acc_array_piece_font = 2130903040;
    public static final int annotation_symbols = 2130903041;
    public static final int annotation_symbols_position = 2130903042;
    public static final int array_dot_active = 2130903043;
    public static final int array_dot_inactive = 2130903044;
    /**
     * 2130903045 is skipped, so this sits 2 above array_dot_inactive.
     */
    public static final int array_notation_action_items_values = 2130903046;
    public static final int array_notation_lang = 2130903047;
    public static final int array_notation_lang_values = 2130903048;
    public static final int array_piece_styles = 2130903049;
    public static final int array_result = 2130903050;
    public static final int colors = 2130903051;
    public static final int colors_old = 2130903052;
    public static final int drawable_colors = 2130903053;
    public static final int drawable_colors_old = 2130903054;
    /**
     * 2130903055 and 2130903056 carry no name.
     */
    public static final int new_board_drawable = 2130903057;
    /**
     * Three numbers, 2130903059 to 2130903061, follow unnamed.
     */
    public static final int promote = 2130903058;
    public static final int values_colors = 2130903062;
    public static final int values_colors_old = 2130903063;
    public static final int values_piece_styles = 2130903064;
}

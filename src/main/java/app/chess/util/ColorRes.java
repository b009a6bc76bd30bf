/*
 * Re-exports the colour ids used for notation highlights, the evaluation bar, piece selection,
 * quick actions and the share board from the generated R class. Each constant copies the R field
 * of the same name, so a renamed colour resource must be renamed here as well; names such as
 * evalbar_seperator are kept as the resources spell them.
 */
package app.chess.util;

/** Holds colour resource ids; each equals the generated R field. */
public final class ColorRes {
    public static final int clock_notation_highlight = com.dorvinex.analysis.R.color.clock_notation_highlight;
    /**
     * Same R field as ColorResources.comment_highlight, so both constants always hold the same id.
     */
    public static final int comment_highlight = com.dorvinex.analysis.R.color.comment_highlight;
    public static final int evalbar_border = com.dorvinex.analysis.R.color.evalbar_border;
    public static final int evalbar_seperator = com.dorvinex.analysis.R.color.evalbar_seperator;
    public static final int evalbar_seperator_center = com.dorvinex.analysis.R.color.evalbar_seperator_center;
    public static final int move_notation_highlight = com.dorvinex.analysis.R.color.move_notation_highlight;
    public static final int move_notation_highlight_foreground = com.dorvinex.analysis.R.color.move_notation_highlight_foreground;
    public static final int piece_selection = com.dorvinex.analysis.R.color.piece_selection;
    public static final int quick_action_highlight = com.dorvinex.analysis.R.color.quick_action_highlight;
    public static final int share_board_color_red = com.dorvinex.analysis.R.color.share_board_color_red;
}

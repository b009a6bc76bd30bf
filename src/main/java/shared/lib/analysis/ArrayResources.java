/*
 * Re-exports the generated ids of the share_board arrays: one for colours and two for drawables,
 * normal and pressed.
 */
package shared.lib.analysis;

/** Holds array resource ids; each equals the generated R field. */
public final class ArrayResources {
    public static final int share_board_colors = com.dorvinex.analysis.R.array.share_board_colors;
    public static final int share_board_drawable = com.dorvinex.analysis.R.array.share_board_drawable;
    public static final int share_board_drawable_pressed = com.dorvinex.analysis.R.array.share_board_drawable_pressed;
}

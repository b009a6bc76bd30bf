package app.chess.util;

/**
 * These are compile-time int constants, so javac copies each value into every class that reads it.
 * A changed number only takes effect once those readers are recompiled. Values here run without
 * gaps from 2130771968 (0x7F010000) to 2130772001 (0x7F010021), one per entry in name order, but
 * top_slide_in and top_slide_out.
 */
public final class AnimResIds {
    /**
     * As constant expressions these can serve as switch case labels, and such a switch needs them
     * distinct; all 36 here are.
     */
    public static final int abc_fade_in = 2130771968;
    public static final int abc_fade_out = 2130771969;
    public static final int abc_grow_fade_in_from_bottom = 2130771970;
    public static final int abc_popup_enter = 2130771971;
    public static final int abc_popup_exit = 2130771972;
    public static final int abc_shrink_fade_out_from_bottom = 2130771973;
    public static final int abc_slide_in_bottom = 2130771974;
    public static final int abc_slide_in_top = 2130771975;
    public static final int abc_slide_out_bottom = 2130771976;
    public static final int abc_slide_out_top = 2130771977;
    public static final int abc_tooltip_enter = 2130771978;
    public static final int abc_tooltip_exit = 2130771979;
    public static final int alpha = 2130771980;
    public static final int bottom_slide_in = 2130771981;
    public static final int bottom_slide_out = 2130771982;
    public static final int design_bottom_sheet_slide_in = 2130771983;
    public static final int design_bottom_sheet_slide_out = 2130771984;
    public static final int design_snackbar_in = 2130771985;
    public static final int design_snackbar_out = 2130771986;
    public static final int fade_in = 2130771987;
    public static final int fade_out = 2130771988;
    public static final int grow_from_bottomleft_to_topright = 2130771989;
    public static final int grow_from_bottomright_to_topleft = 2130771990;
    public static final int grow_from_left = 2130771991;
    public static final int grow_from_topleft_to_bottomright = 2130771992;
    public static final int grow_from_topright_to_bottomleft = 2130771993;
    public static final int left_side_out = 2130771994;
    public static final int right_slide_in = 2130771995;
    public static final int right_slide_out = 2130771996;
    public static final int shrink_from_bottomleft_to_topright = 2130771997;
    public static final int shrink_from_bottomright_to_topleft = 2130771998;
    public static final int shrink_from_right = 2130771999;
    public static final int shrink_from_topleft_to_bottomright = 2130772000;
    public static final int shrink_from_topright_to_bottomleft = 2130772001;
    /**
     * GamesBrowserActivity loads these two with AnimationUtils, so they are the generated R fields.
     */
    public static final int top_slide_in = com.dorvinex.analysis.R.anim.top_slide_in;
    public static final int top_slide_out = com.dorvinex.analysis.R.anim.top_slide_out;
}

/*
 * Maps 266 names to fixed int values as public static final fields, with no methods and no other
 * state. Read in declaration order, the names climb in ASCII order, an underscore sorting before
 * any lowercase letter, and the values climb strictly with them, so no two names share a number.
 * The span runs from 2131230726 (0x7F080006) to 2131231090 (0x7F080172): 365 numbers, of which 99
 * carry no name, each gap noted at the first name after it. A name added in its sorted place keeps
 * both orders only if it takes a free number between its neighbours.
 */
package app.chess.util;

public final class DrawableResIds {
    /**
     * Lowest value in the class, 2131230726, which is 6 above 2131230720 (0x7F080000); from here
     * through avd_show_password the values run with no gaps, 89 names on the 89 consecutive
     * numbers 2131230726 to 2131230814.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230726;
    public static final int abc_action_bar_item_background_material = 2131230727;
    public static final int abc_btn_borderless_material = 2131230728;
    public static final int abc_btn_check_material = 2131230729;
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230730;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230731;
    public static final int abc_btn_colored_material = 2131230732;
    public static final int abc_btn_default_mtrl_shape = 2131230733;
    public static final int abc_btn_radio_material = 2131230734;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230735;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230736;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230737;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230738;
    public static final int abc_cab_background_internal_bg = 2131230739;
    public static final int abc_cab_background_top_material = 2131230740;
    public static final int abc_cab_background_top_mtrl_alpha = 2131230741;
    public static final int abc_control_background_material = 2131230742;
    public static final int abc_dialog_material_background = 2131230743;
    public static final int abc_edit_text_material = 2131230744;
    public static final int abc_ic_ab_back_material = 2131230745;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230746;
    public static final int abc_ic_clear_material = 2131230747;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230748;
    public static final int abc_ic_go_search_api_material = 2131230749;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230750;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230751;
    public static final int abc_ic_menu_overflow_material = 2131230752;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230753;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230754;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131230755;
    public static final int abc_ic_search_api_material = 2131230756;
    public static final int abc_ic_star_black_16dp = 2131230757;
    public static final int abc_ic_star_black_36dp = 2131230758;
    public static final int abc_ic_star_black_48dp = 2131230759;
    public static final int abc_ic_star_half_black_16dp = 2131230760;
    public static final int abc_ic_star_half_black_36dp = 2131230761;
    public static final int abc_ic_star_half_black_48dp = 2131230762;
    public static final int abc_ic_voice_search_api_material = 2131230763;
    public static final int abc_item_background_holo_dark = 2131230764;
    public static final int abc_item_background_holo_light = 2131230765;
    public static final int abc_list_divider_material = 2131230766;
    public static final int abc_list_divider_mtrl_alpha = 2131230767;
    public static final int abc_list_focused_holo = 2131230768;
    public static final int abc_list_longpressed_holo = 2131230769;
    public static final int abc_list_pressed_holo_dark = 2131230770;
    public static final int abc_list_pressed_holo_light = 2131230771;
    public static final int abc_list_selector_background_transition_holo_dark = 2131230772;
    public static final int abc_list_selector_background_transition_holo_light = 2131230773;
    public static final int abc_list_selector_disabled_holo_dark = 2131230774;
    public static final int abc_list_selector_disabled_holo_light = 2131230775;
    public static final int abc_list_selector_holo_dark = 2131230776;
    public static final int abc_list_selector_holo_light = 2131230777;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230778;
    public static final int abc_popup_background_mtrl_mult = 2131230779;
    public static final int abc_ratingbar_indicator_material = 2131230780;
    public static final int abc_ratingbar_material = 2131230781;
    public static final int abc_ratingbar_small_material = 2131230782;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230783;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230784;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230785;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230786;
    public static final int abc_scrubber_track_mtrl_alpha = 2131230787;
    public static final int abc_seekbar_thumb_material = 2131230788;
    public static final int abc_seekbar_tick_mark_material = 2131230789;
    public static final int abc_seekbar_track_material = 2131230790;
    public static final int abc_spinner_mtrl_am_alpha = 2131230791;
    public static final int abc_spinner_textfield_background_material = 2131230792;
    public static final int abc_switch_thumb_material = 2131230793;
    public static final int abc_switch_track_mtrl_alpha = 2131230794;
    public static final int abc_tab_indicator_material = 2131230795;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230796;
    public static final int abc_text_cursor_material = 2131230797;
    public static final int abc_text_select_handle_left_mtrl_dark = 2131230798;
    public static final int abc_text_select_handle_left_mtrl_light = 2131230799;
    public static final int abc_text_select_handle_middle_mtrl_dark = 2131230800;
    public static final int abc_text_select_handle_middle_mtrl_light = 2131230801;
    public static final int abc_text_select_handle_right_mtrl_dark = 2131230802;
    public static final int abc_text_select_handle_right_mtrl_light = 2131230803;
    public static final int abc_textfield_activated_mtrl_alpha = 2131230804;
    public static final int abc_textfield_default_mtrl_alpha = 2131230805;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230806;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230807;
    public static final int abc_textfield_search_material = 2131230808;
    public static final int abc_vector_test = 2131230809;
    public static final int apgrwood3min = 2131230810;
    public static final int apwood3min = 2131230811;
    public static final int aqua = 2131230812;
    public static final int avd_hide_password = 2131230813;
    public static final int avd_show_password = 2131230814;
    /**
     * First gap: the 16 numbers 2131230815 to 2131230830 carry no name, so this value is 17 above
     * avd_show_password's 2131230814.
     */
    public static final int bb = 2131230831;
    public static final int bk = 2131230832;
    public static final int blue = 2131230833;
    public static final int bn = 2131230834;
    /**
     * The single number 2131230835, between bn and border_position_setup, is left unnamed.
     */
    public static final int border_position_setup = 2131230836;
    public static final int border_search_filter = 2131230837;
    public static final int border_sq_highlight = 2131230838;
    public static final int bp = 2131230839;
    public static final int bq = 2131230840;
    public static final int br = 2131230841;
    public static final int brown = 2131230842;
    public static final int btn_black = 2131230843;
    /**
     * Three numbers, 2131230844 to 2131230846, are skipped after btn_black's 2131230843, so
     * btn_green sits 4 above it.
     */
    public static final int btn_green = 2131230847;
    public static final int btn_grey = 2131230848;
    /**
     * Three more numbers, 2131230849 to 2131230851, lie unnamed between btn_grey and
     * btn_position_setup.
     */
    public static final int btn_position_setup = 2131230852;
    /**
     * Ten numbers, 2131230853 to 2131230862, lie unnamed between btn_position_setup and
     * btn_transparent, the widest gap among the b names.
     */
    public static final int btn_transparent = 2131230863;
    public static final int btn_white = 2131230864;
    public static final int bumblebee = 2131230865;
    public static final int button = 2131230866;
    public static final int canvas = 2131230867;
    public static final int chocolate = 2131230868;
    public static final int circle_black = 2131230869;
    public static final int circle_white = 2131230870;
    /**
     * 2131230871 is unnamed; from this name through googleg_standard_color_18 the next 36 names
     * take the 36 consecutive numbers 2131230872 to 2131230907.
     */
    public static final int common_full_open_on_phone = 2131230872;
    public static final int common_google_signin_btn_icon_dark = 2131230873;
    public static final int common_google_signin_btn_icon_dark_focused = 2131230874;
    public static final int common_google_signin_btn_icon_dark_normal = 2131230875;
    public static final int common_google_signin_btn_icon_dark_normal_background = 2131230876;
    public static final int common_google_signin_btn_icon_disabled = 2131230877;
    public static final int common_google_signin_btn_icon_light = 2131230878;
    public static final int common_google_signin_btn_icon_light_focused = 2131230879;
    public static final int common_google_signin_btn_icon_light_normal = 2131230880;
    public static final int common_google_signin_btn_icon_light_normal_background = 2131230881;
    public static final int common_google_signin_btn_text_dark = 2131230882;
    public static final int common_google_signin_btn_text_dark_focused = 2131230883;
    public static final int common_google_signin_btn_text_dark_normal = 2131230884;
    public static final int common_google_signin_btn_text_dark_normal_background = 2131230885;
    public static final int common_google_signin_btn_text_disabled = 2131230886;
    public static final int common_google_signin_btn_text_light = 2131230887;
    public static final int common_google_signin_btn_text_light_focused = 2131230888;
    public static final int common_google_signin_btn_text_light_normal = 2131230889;
    public static final int common_google_signin_btn_text_light_normal_background = 2131230890;
    public static final int curved_bg = 2131230891;
    public static final int curved_bg_black = 2131230892;
    public static final int curved_bg_white = 2131230893;
    public static final int curved_branches = 2131230894;
    public static final int darkstonemin = 2131230895;
    public static final int design_bottom_navigation_item_background = 2131230896;
    public static final int design_fab_background = 2131230897;
    public static final int design_ic_visibility = 2131230898;
    public static final int design_ic_visibility_off = 2131230899;
    public static final int design_password_eye = 2131230900;
    public static final int design_snackbar_background = 2131230901;
    public static final int drawer_shadow = 2131230902;
    public static final int fcwoodmin2 = 2131230903;
    public static final int fritz = 2131230904;
    public static final int galaxy = 2131230905;
    public static final int googleg_disabled_color_18 = 2131230906;
    public static final int googleg_standard_color_18 = 2131230907;
    /**
     * 2131230908 is skipped, so gray sits 2 above googleg_standard_color_18.
     */
    public static final int gray = 2131230909;
    public static final int green = 2131230910;
    public static final int ic_action_about = 2131230911;
    /**
     * 2131230912 is unnamed, so ic_action_analyze_this sits 2 above ic_action_about's 2131230911.
     */
    public static final int ic_action_analyze_this = 2131230913;
    /**
     * Two numbers, 2131230914 and 2131230915, are skipped before ic_action_clear_board.
     */
    public static final int ic_action_clear_board = 2131230916;
    public static final int ic_action_delete = 2131230917;
    public static final int ic_action_delete_light = 2131230918;
    public static final int ic_action_done = 2131230919;
    public static final int ic_action_edit_board = 2131230920;
    /**
     * Four numbers, 2131230921 to 2131230924, lie unnamed between ic_action_edit_board and
     * ic_action_flip_board.
     */
    public static final int ic_action_flip_board = 2131230925;
    /**
     * Three numbers, 2131230926 to 2131230928, are skipped before ic_action_new_board.
     */
    public static final int ic_action_new_board = 2131230929;
    public static final int ic_action_new_board_light = 2131230930;
    public static final int ic_action_new_file = 2131230931;
    public static final int ic_action_open_pgn = 2131230932;
    public static final int ic_action_open_pgn_light = 2131230933;
    public static final int ic_action_paste = 2131230934;
    /**
     * 2131230935, between ic_action_paste and ic_action_save, has no name.
     */
    public static final int ic_action_save = 2131230936;
    public static final int ic_action_search = 2131230937;
    public static final int ic_action_search_light = 2131230938;
    public static final int ic_action_settings = 2131230939;
    public static final int ic_action_share = 2131230940;
    public static final int ic_action_share_light = 2131230941;
    public static final int ic_check_green_24dp = 2131230942;
    public static final int ic_chessboard = 2131230943;
    public static final int ic_dead_icon = 2131230944;
    /**
     * Four numbers, 2131230945 to 2131230948, are skipped after ic_dead_icon's 2131230944.
     */
    public static final int ic_download_normal = 2131230949;
    public static final int ic_download_selected = 2131230950;
    public static final int ic_drawer = 2131230951;
    public static final int ic_file = 2131230952;
    public static final int ic_folder = 2131230953;
    public static final int ic_folder_up = 2131230954;
    public static final int ic_folder_up_light = 2131230955;
    /**
     * Seven numbers, 2131230956 to 2131230962, lie unnamed after ic_folder_up_light's 2131230955.
     */
    public static final int ic_live_icon = 2131230963;
    public static final int ic_live_tv = 2131230964;
    /**
     * Eight numbers, 2131230965 to 2131230972, are skipped; the three chip names from here then
     * take 2131230973 to 2131230975 without gaps.
     */
    public static final int ic_mtrl_chip_checked_black = 2131230973;
    public static final int ic_mtrl_chip_checked_circle = 2131230974;
    public static final int ic_mtrl_chip_close_circle = 2131230975;
    /**
     * Single numbers go unnamed at 2131230976, 2131230979 and 2131230981, just before
     * ic_pgn_default, ic_sd_storage and ic_share_svg.
     */
    public static final int ic_pgn_default = 2131230977;
    public static final int ic_pgn_recent = 2131230978;
    public static final int ic_sd_storage = 2131230980;
    public static final int ic_share_svg = 2131230982;
    /**
     * Three numbers, 2131230983 to 2131230985, are skipped; from this name through ico_woodmono 23
     * names take 2131230986 to 2131231008 with no gaps.
     */
    public static final int ic_undobar_undo = 2131230986;
    /**
     * Every ico_ name comes after every ic_ name because the underscore (0x5F) sorts below the
     * letter o (0x6F), and the values follow that same character order.
     */
    public static final int ico_aqua = 2131230987;
    public static final int ico_blue = 2131230988;
    public static final int ico_brown = 2131230989;
    public static final int ico_brownold = 2131230990;
    public static final int ico_bumblebee = 2131230991;
    public static final int ico_canvas = 2131230992;
    public static final int ico_chocolate = 2131230993;
    public static final int ico_darkstone = 2131230994;
    public static final int ico_fritz = 2131230995;
    public static final int ico_galaxy = 2131230996;
    public static final int ico_gray = 2131230997;
    public static final int ico_green = 2131230998;
    public static final int ico_greenwood = 2131230999;
    public static final int ico_ironman = 2131231000;
    public static final int ico_lightwood = 2131231001;
    public static final int ico_paper = 2131231002;
    public static final int ico_skyblue = 2131231003;
    public static final int ico_sombre = 2131231004;
    public static final int ico_sqhigh_arrow = 2131231005;
    public static final int ico_sqhigh_rect = 2131231006;
    public static final int ico_wood = 2131231007;
    public static final int ico_woodmono = 2131231008;
    /**
     * The largest gap in the class: 17 numbers, 2131231009 to 2131231025, lie between ico_woodmono
     * and this name; then 31 names run without gaps up to round_shape at 2131231056.
     */
    public static final int ironman2 = 2131231026;
    public static final int lightblue = 2131231027;
    public static final int list_selector_brown = 2131231028;
    public static final int list_selector_green = 2131231029;
    public static final int list_selector_self_app = 2131231030;
    public static final int list_selector_white = 2131231031;
    public static final int mtrl_snackbar_background = 2131231032;
    public static final int mtrl_tabs_default_indicator = 2131231033;
    public static final int navigation_empty_icon = 2131231034;
    public static final int notification_action_background = 2131231035;
    public static final int notification_bg = 2131231036;
    public static final int notification_bg_low = 2131231037;
    public static final int notification_bg_low_normal = 2131231038;
    public static final int notification_bg_low_pressed = 2131231039;
    public static final int notification_bg_normal = 2131231040;
    public static final int notification_bg_normal_pressed = 2131231041;
    public static final int notification_icon_background = 2131231042;
    public static final int notification_template_icon_bg = 2131231043;
    public static final int notification_template_icon_low_bg = 2131231044;
    public static final int notification_tile_bg = 2131231045;
    public static final int notify_panel_notification_icon_bg = 2131231046;
    public static final int ourapps_button_background = 2131231047;
    public static final int ourapps_download_icon_selector = 2131231048;
    public static final int oval_white = 2131231049;
    public static final int page_indicator_selected = 2131231050;
    public static final int page_indicator_unselected = 2131231051;
    public static final int paper = 2131231052;
    public static final int pgn_normal = 2131231053;
    public static final int position_setup_castle = 2131231054;
    public static final int position_setup_castle_gray = 2131231055;
    public static final int round_shape = 2131231056;
    /**
     * Four numbers, 2131231057 to 2131231060, are unnamed after round_shape.
     */
    public static final int shadow = 2131231061;
    public static final int shadow_light = 2131231062;
    public static final int shape_button = 2131231063;
    public static final int shape_button_pressed = 2131231064;
    /**
     * Four numbers, 2131231065 to 2131231068, are skipped after shape_button_pressed's 2131231064.
     */
    public static final int shape_position_setup_button = 2131231069;
    /**
     * 2131231070 and 2131231071 have no name, so sombre sits 3 above shape_position_setup_button.
     */
    public static final int sombre = 2131231072;
    public static final int sq_highlight_selector = 2131231073;
    /**
     * 2131231074 is the last unnamed number; from tooltip_frame_dark the final 16 names run
     * without gaps from 2131231075 to 2131231090.
     */
    public static final int tooltip_frame_dark = 2131231075;
    public static final int tooltip_frame_light = 2131231076;
    public static final int undobar = 2131231077;
    public static final int undobar_button = 2131231078;
    public static final int undobar_button_focused = 2131231079;
    public static final int undobar_button_pressed = 2131231080;
    public static final int undobar_divider = 2131231081;
    /**
     * Short w names interleave with longer ones, white_ring_btn falling between wb and wk, because
     * the order is by character codes and not by name length.
     */
    public static final int wb = 2131231082;
    public static final int white_ring_btn = 2131231083;
    public static final int wk = 2131231084;
    public static final int wn = 2131231085;
    public static final int wood = 2131231086;
    public static final int woodmono = 2131231087;
    public static final int wp = 2131231088;
    public static final int wq = 2131231089;
    /**
     * Highest value in the class, 2131231090, which is 364 above the lowest, 2131230726.
     */
    public static final int wr = 2131231090;
}

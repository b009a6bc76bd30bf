/*
 * Defines a fixed table of named int constants, one per string entry, that other code refers to by
 * name rather than by number. Nothing here runs or holds mutable state: every member is a static
 * final int set from a literal, so each is a compile-time constant that the Java compiler copies
 * into any class that reads it. Names are declared in ascending character-code order, and the
 * values rise with them from 2131820544 to 2131821044, mostly in steps of one with a few skipped
 * values, so no two constants share a value.
 */
package app.resources;

/**
 * Declared final, so it cannot be subclassed. No constructor is declared, so the compiler supplies
 * a public no-argument one, but an instance would carry nothing of its own because all 487 members
 * are static. Callers read the constants through the class name, as StringResources.ok, with no
 * object needed. There is also no initialisation order to respect, since a reference to a constant
 * variable does not trigger class initialisation.
 */
public final class StringResources {
    /**
     * Lowest value in the table. Until the first skipped value, each constant equals 2131820544
     * plus its zero-based position in the list: abc_action_mode_done, the fourth field, is
     * 2131820544 + 3 = 2131820547. The 39 fields starting with abc_ fill 2131820544 to 2131820582
     * without a break.
     */
    public static final int abc_action_bar_home_description = 2131820544;
    public static final int abc_action_bar_up_description = 2131820545;
    public static final int abc_action_menu_overflow_description = 2131820546;
    public static final int abc_action_mode_done = 2131820547;
    public static final int abc_activity_chooser_view_see_all = 2131820548;
    public static final int abc_activitychooserview_choose_application = 2131820549;
    public static final int abc_capital_off = 2131820550;
    public static final int abc_capital_on = 2131820551;
    /**
     * The twelve abc_font_family_ constants take 2131820552 to 2131820563 in one run; within them
     * display_1 through display_4 sort by their single-digit suffix and get consecutive values.
     */
    public static final int abc_font_family_body_1_material = 2131820552;
    public static final int abc_font_family_body_2_material = 2131820553;
    public static final int abc_font_family_button_material = 2131820554;
    public static final int abc_font_family_caption_material = 2131820555;
    public static final int abc_font_family_display_1_material = 2131820556;
    public static final int abc_font_family_display_2_material = 2131820557;
    public static final int abc_font_family_display_3_material = 2131820558;
    public static final int abc_font_family_display_4_material = 2131820559;
    public static final int abc_font_family_headline_material = 2131820560;
    public static final int abc_font_family_menu_material = 2131820561;
    public static final int abc_font_family_subhead_material = 2131820562;
    public static final int abc_font_family_title_material = 2131820563;
    /**
     * The nine abc_menu_ shortcut-label constants hold 2131820564 to 2131820572, and
     * abc_prepend_shortcut_label follows at 2131820573 because 'm' compares below 'p'.
     */
    public static final int abc_menu_alt_shortcut_label = 2131820564;
    public static final int abc_menu_ctrl_shortcut_label = 2131820565;
    public static final int abc_menu_delete_shortcut_label = 2131820566;
    public static final int abc_menu_enter_shortcut_label = 2131820567;
    public static final int abc_menu_function_shortcut_label = 2131820568;
    public static final int abc_menu_meta_shortcut_label = 2131820569;
    public static final int abc_menu_shift_shortcut_label = 2131820570;
    public static final int abc_menu_space_shortcut_label = 2131820571;
    public static final int abc_menu_sym_shortcut_label = 2131820572;
    public static final int abc_prepend_shortcut_label = 2131820573;
    public static final int abc_search_hint = 2131820574;
    public static final int abc_searchview_description_clear = 2131820575;
    public static final int abc_searchview_description_query = 2131820576;
    public static final int abc_searchview_description_search = 2131820577;
    public static final int abc_searchview_description_submit = 2131820578;
    public static final int abc_searchview_description_voice = 2131820579;
    public static final int abc_shareactionprovider_share_with = 2131820580;
    public static final int abc_shareactionprovider_share_with_application = 2131820581;
    public static final int abc_toolbar_collapse_description = 2131820582;
    /**
     * about sorts after every abc_ name because the third characters compare 'c' before 'o'. Its
     * value 2131820583 is 2131820544 + 39, which matches its zero-based position 39, one past the
     * last abc_ constant.
     */
    public static final int about = 2131820583;
    public static final int about_msg = 2131820584;
    /**
     * The 62 constants from acc_bishop to acc_wrong_side hold the unbroken run 2131820585 to
     * 2131820646. Inserting a name inside this block while keeping values ascending would mean
     * renumbering every later field, because each step here is exactly one.
     */
    public static final int acc_bishop = 2131820585;
    public static final int acc_black_piece = 2131820586;
    public static final int acc_black_won = 2131820587;
    /**
     * acc_blacks_turn follows acc_black_piece and acc_black_won because, after the shared prefix
     * acc_black, '_' (0x5F) sorts before 's' (0x73).
     */
    public static final int acc_blacks_turn = 2131820588;
    public static final int acc_board_filter_cleared = 2131820589;
    public static final int acc_board_theme_color_chosen = 2131820590;
    public static final int acc_change_board_size = 2131820591;
    public static final int acc_check = 2131820592;
    public static final int acc_decrease_move_number = 2131820593;
    public static final int acc_depth = 2131820594;
    public static final int acc_draw = 2131820595;
    public static final int acc_eco = 2131820596;
    public static final int acc_elo = 2131820597;
    public static final int acc_empty = 2131820598;
    public static final int acc_end_position = 2131820599;
    public static final int acc_enlarge_board = 2131820600;
    public static final int acc_increase_move_number = 2131820601;
    public static final int acc_invalid_move = 2131820602;
    public static final int acc_knight = 2131820603;
    public static final int acc_knps = 2131820604;
    public static final int acc_last_move = 2131820605;
    public static final int acc_loading = 2131820606;
    public static final int acc_long_castle = 2131820607;
    public static final int acc_move_forward = 2131820608;
    public static final int acc_move_number = 2131820609;
    public static final int acc_msg_select_promo = 2131820610;
    public static final int acc_ongoing_game = 2131820611;
    public static final int acc_pawn = 2131820612;
    public static final int acc_pawns = 2131820613;
    public static final int acc_piece_cleared = 2131820614;
    public static final int acc_piece_deselected = 2131820615;
    public static final int acc_piece_placed = 2131820616;
    public static final int acc_piece_selected = 2131820617;
    public static final int acc_position_setup_black_up = 2131820618;
    public static final int acc_position_setup_white_up = 2131820619;
    public static final int acc_queen = 2131820620;
    public static final int acc_rook = 2131820621;
    public static final int acc_round = 2131820622;
    public static final int acc_search_for_board_position = 2131820623;
    public static final int acc_search_games_in_this_pgn_file = 2131820624;
    public static final int acc_selected = 2131820625;
    public static final int acc_share_game = 2131820626;
    public static final int acc_short_castle = 2131820627;
    public static final int acc_show_annotation_view = 2131820628;
    public static final int acc_show_board = 2131820629;
    /**
     * Java identifiers are case-sensitive, so the capital V makes this a distinct name. It sits
     * directly after acc_show_board, which is its own prefix, and takes the next value: 2131820630
     * after 2131820629.
     */
    public static final int acc_show_board_View = 2131820630;
    public static final int acc_shrink_board = 2131820631;
    public static final int acc_side_to_move = 2131820632;
    public static final int acc_square_highlight_as_arrow = 2131820633;
    public static final int acc_square_highlight_as_rectangles = 2131820634;
    public static final int acc_start_auto_replay = 2131820635;
    public static final int acc_start_engine = 2131820636;
    public static final int acc_start_position = 2131820637;
    public static final int acc_stop_auto_replay = 2131820638;
    public static final int acc_stop_engine = 2131820639;
    public static final int acc_takeback_move = 2131820640;
    public static final int acc_takes = 2131820641;
    public static final int acc_versus = 2131820642;
    public static final int acc_white_piece = 2131820643;
    public static final int acc_white_won = 2131820644;
    public static final int acc_whites_turn = 2131820645;
    public static final int acc_wrong_side = 2131820646;
    /**
     * access_king lands after acc_wrong_side rather than among the acc_ names because the fourth
     * character compares '_' (0x5F) against 'e' (0x65). The order follows raw character codes, not
     * a word-by-word reading.
     */
    public static final int access_king = 2131820647;
    public static final int accessibility_pgn_icon = 2131820648;
    public static final int action_settings = 2131820649;
    public static final int action_undo = 2131820650;
    /**
     * ad_unit_interstitial comes after action_undo since 'c' precedes 'd', and before add_comment
     * since '_' precedes 'd'. Its value 2131820651 and the next one, 2131820652, keep pace with
     * that order.
     */
    public static final int ad_unit_interstitial = 2131820651;
    public static final int add_comment = 2131820652;
    public static final int add_engine = 2131820653;
    public static final int analysis_critical_moves = 2131820654;
    public static final int analysis_hide_engine = 2131820655;
    public static final int analysis_show_engine = 2131820656;
    public static final int analyze_this = 2131820657;
    public static final int analyze_this_import_online_game = 2131820658;
    public static final int annotation_editor = 2131820659;
    /**
     * Because app_name and its neighbours are constant variables, a class that reads app_name
     * stores the number 2131820660 in its own compiled code, not a link to this field. Editing the
     * value here changes nothing in such a class until that class is compiled again.
     */
    public static final int app_name = 2131820660;
    public static final int app_not_found = 2131820661;
    public static final int app_update = 2131820662;
    public static final int app_update_available = 2131820663;
    public static final int appbar_scrolling_view_behavior = 2131820664;
    public static final int apply = 2131820665;
    public static final int apply_comment = 2131820666;
    public static final int at_menu_analysis = 2131820667;
    public static final int at_remove_engine = 2131820668;
    /**
     * The fifteen constants from auto_analysis to auto_analysis_with_comments take 2131820669 to
     * 2131820683. The bare name auto_analysis comes first because a name sorts before every longer
     * name that begins with it.
     */
    public static final int auto_analysis = 2131820669;
    public static final int auto_analysis_average_depth = 2131820670;
    public static final int auto_analysis_background_msg_completed = 2131820671;
    public static final int auto_analysis_background_msg_error = 2131820672;
    public static final int auto_analysis_background_msg_running = 2131820673;
    public static final int auto_analysis_background_msg_stopped = 2131820674;
    public static final int auto_analysis_background_msg_stopped_low_battery = 2131820675;
    public static final int auto_analysis_free_version = 2131820676;
    public static final int auto_analysis_running_in_background = 2131820677;
    public static final int auto_analysis_seconds = 2131820678;
    public static final int auto_analysis_start = 2131820679;
    public static final int auto_analysis_time_per_move = 2131820680;
    public static final int auto_analysis_total_time = 2131820681;
    public static final int auto_analysis_touch_to_open = 2131820682;
    public static final int auto_analysis_with_comments = 2131820683;
    public static final int bishop = 2131820684;
    public static final int black_move = 2131820685;
    public static final int black_move_split = 2131820686;
    public static final int board_design = 2131820687;
    public static final int board_new = 2131820688;
    public static final int board_options = 2131820689;
    public static final int board_settings = 2131820690;
    public static final int bottom_sheet_behavior = 2131820691;
    public static final int btn_left = 2131820692;
    public static final int btn_more_details = 2131820693;
    public static final int btn_open = 2131820694;
    public static final int btn_position_editor = 2131820695;
    public static final int btn_reset = 2131820696;
    public static final int btn_right = 2131820697;
    public static final int btn_select_this_folder = 2131820698;
    public static final int buy = 2131820699;
    public static final int cancel = 2131820700;
    public static final int castle_long = 2131820701;
    public static final int castle_short = 2131820702;
    public static final int change_piece_style = 2131820703;
    public static final int channel_description_auto_analysis = 2131820704;
    public static final int character_counter_content_description = 2131820705;
    public static final int character_counter_pattern = 2131820706;
    public static final int choose_file = 2131820707;
    public static final int clear_board = 2131820708;
    public static final int clip_main_line = 2131820709;
    public static final int close = 2131820710;
    public static final int close_board = 2131820711;
    /**
     * color_summary, at 2131820712, is the last constant whose value equals 2131820544 plus its
     * zero-based position, here 168. Every field below it is offset further by the values the list
     * skips.
     */
    public static final int color_summary = 2131820712;
    /**
     * The value 2131820713 is not used, so comment_update is 2131820714 = 2131820544 + 170 while
     * its zero-based position is 169. From here until the next skip, value minus 2131820544
     * exceeds the position by one, so a value cannot be derived from a field's position alone.
     */
    public static final int comment_update = 2131820714;
    /**
     * The 18 constants whose names start with common_ occupy 2131820715 to 2131820732 in an
     * unbroken run. The run ends with common_signin_button_text_long, one above
     * common_signin_button_text, its prefix.
     */
    public static final int common_google_play_services_enable_button = 2131820715;
    public static final int common_google_play_services_enable_text = 2131820716;
    public static final int common_google_play_services_enable_title = 2131820717;
    public static final int common_google_play_services_install_button = 2131820718;
    public static final int common_google_play_services_install_text = 2131820719;
    public static final int common_google_play_services_install_title = 2131820720;
    public static final int common_google_play_services_notification_channel_name = 2131820721;
    public static final int common_google_play_services_notification_ticker = 2131820722;
    public static final int common_google_play_services_unknown_issue = 2131820723;
    public static final int common_google_play_services_unsupported_text = 2131820724;
    public static final int common_google_play_services_update_button = 2131820725;
    public static final int common_google_play_services_update_text = 2131820726;
    public static final int common_google_play_services_update_title = 2131820727;
    public static final int common_google_play_services_updating_text = 2131820728;
    public static final int common_google_play_services_wear_update_text = 2131820729;
    public static final int common_open_on_phone = 2131820730;
    public static final int common_signin_button_text = 2131820731;
    public static final int common_signin_button_text_long = 2131820732;
    public static final int connecting_please_wait = 2131820733;
    /**
     * 2131820734 is skipped as well: could_not_install_engine is 2131820735 at zero-based position
     * 189, so the excess of value over position grows to two.
     */
    public static final int could_not_install_engine = 2131820735;
    public static final int critter_lollipop_error = 2131820736;
    public static final int dark_theme = 2131820737;
    public static final int decrease_engine_line = 2131820738;
    /**
     * A third skip, of 2131820739, puts delete_next_moves at 2131820740 against position 193. That
     * excess of three holds through the delete_ and error_ constants that follow.
     */
    public static final int delete_next_moves = 2131820740;
    public static final int delete_previous_moves = 2131820741;
    public static final int delete_this_move = 2131820742;
    public static final int delete_variation = 2131820743;
    public static final int depth = 2131820744;
    public static final int dialog_analyze_this_msg = 2131820745;
    public static final int dialog_analyze_this_title = 2131820746;
    public static final int dialog_title_color = 2131820747;
    public static final int discard = 2131820748;
    public static final int done = 2131820749;
    public static final int download = 2131820750;
    public static final int download_please_wait = 2131820751;
    public static final int email_admin = 2131820752;
    public static final int email_fcadmin = 2131820753;
    public static final int empty_clipboard = 2131820754;
    public static final int engine_action_play = 2131820755;
    public static final int engine_error_already_exists = 2131820756;
    public static final int engine_successfully_installed = 2131820757;
    public static final int err_engine_start = 2131820758;
    /**
     * error, at 2131820759, precedes its eleven error_ variants, which take 2131820760 to
     * 2131820770. err_engine_start, at 2131820758, sorts ahead of error because after "err" the
     * character '_' compares below 'o'.
     */
    public static final int error = 2131820759;
    public static final int error_auto_replay_setting = 2131820760;
    public static final int error_check_internet = 2131820761;
    public static final int error_contact_us = 2131820762;
    public static final int error_downloading = 2131820763;
    public static final int error_engine_thinking_setting = 2131820764;
    public static final int error_freedom = 2131820765;
    public static final int error_make_move = 2131820766;
    public static final int error_no_google_play_app = 2131820767;
    public static final int error_pgn = 2131820768;
    public static final int error_reopen_pgn = 2131820769;
    public static final int error_save_game_report = 2131820770;
    public static final int fab_transformation_scrim_behavior = 2131820771;
    public static final int fab_transformation_sheet_behavior = 2131820772;
    public static final int facebook_app_id = 2131820773;
    public static final int fb_login_protocol_scheme = 2131820774;
    public static final int fcm_fallback_notification_channel_label = 2131820775;
    public static final int feedback = 2131820776;
    public static final int feedback_on = 2131820777;
    public static final int file_browser_recent = 2131820778;
    public static final int file_deleted = 2131820779;
    public static final int file_exists = 2131820780;
    public static final int file_not_found = 2131820781;
    public static final int file_tip_more_options = 2131820782;
    /**
     * 2131820783 is skipped, so flip_board is 2131820784 at position 236, and value now exceeds
     * position by four.
     */
    public static final int flip_board = 2131820784;
    public static final int for_love_of_game = 2131820785;
    public static final int freevspro = 2131820786;
    public static final int game_link_creation_error = 2131820787;
    public static final int game_replay = 2131820788;
    public static final int game_tip = 2131820789;
    /**
     * With 2131820790 unused, generic_message is 2131820791 at position 242, an excess of five.
     */
    public static final int generic_message = 2131820791;
    public static final int go_pro = 2131820792;
    /**
     * Four values in a row, 2131820793 through 2131820796, are skipped after go_pro at 2131820792.
     * The next field is 2131820797 at position 244, so the excess jumps from five to nine, the
     * largest single gap in the list.
     */
    public static final int google_web_client_id = 2131820797;
    public static final int help = 2131820798;
    public static final int hide_bottom_view_on_scroll_behavior = 2131820799;
    public static final int iap_error_failed_to_query_inventory = 2131820800;
    public static final int ignore = 2131820801;
    public static final int import_online_limit_reached = 2131820802;
    public static final int importing_game = 2131820803;
    public static final int inapp_err_problem_setting_up_in_app_billing = 2131820804;
    public static final int inapp_error_purchasing = 2131820805;
    public static final int increase_engine_line = 2131820806;
    public static final int install_please_wait = 2131820807;
    public static final int invalid_fen = 2131820808;
    /**
     * The four invalid_position_msg_ constants sort by their final digit, giving 2131820809 to
     * 2131820812 in numeric order only because each suffix is one digit. A name ending in 10 would
     * sort between the ones ending in 1 and 2.
     */
    public static final int invalid_position_msg_1 = 2131820809;
    public static final int invalid_position_msg_2 = 2131820810;
    public static final int invalid_position_msg_3 = 2131820811;
    public static final int invalid_position_msg_4 = 2131820812;
    public static final int invert_coordinates = 2131820813;
    public static final int invert_pieces_a1_a8 = 2131820814;
    public static final int knight = 2131820815;
    public static final int knps = 2131820816;
    public static final int less = 2131820817;
    public static final int loading = 2131820818;
    public static final int local_storage = 2131820819;
    public static final int login_successful = 2131820820;
    public static final int manage_engines = 2131820821;
    public static final int market_url = 2131820822;
    public static final int market_url_amazon = 2131820823;
    public static final int mate_in = 2131820824;
    public static final int max_cores_warning = 2131820825;
    public static final int menu_copy = 2131820826;
    public static final int menu_fullscreen = 2131820827;
    public static final int menu_save = 2131820828;
    public static final int menu_search = 2131820829;
    public static final int menu_setting = 2131820830;
    public static final int modal_content_descriptor = 2131820831;
    public static final int modal_inner_content_descriptor = 2131820832;
    public static final int more = 2131820833;
    public static final int more_apps = 2131820834;
    public static final int move_num = 2131820835;
    /**
     * The 34 msg_ constants run unbroken from msg_board_design at 2131820836 to msg_syzygy_path at
     * 2131820869.
     */
    public static final int msg_board_design = 2131820836;
    public static final int msg_cannot_see_pieces = 2131820837;
    public static final int msg_channel_puzzle_description = 2131820838;
    public static final int msg_channel_puzzle_title = 2131820839;
    public static final int msg_check_game = 2131820840;
    public static final int msg_copy_fen = 2131820841;
    public static final int msg_copy_fen_err = 2131820842;
    public static final int msg_copy_game = 2131820843;
    public static final int msg_copy_game_err = 2131820844;
    public static final int msg_downloading_themes = 2131820845;
    public static final int msg_engine_download_now = 2131820846;
    public static final int msg_engine_downloading = 2131820847;
    public static final int msg_engine_failed = 2131820848;
    public static final int msg_engine_failed_retry = 2131820849;
    public static final int msg_engine_first_time = 2131820850;
    public static final int msg_engine_init = 2131820851;
    public static final int msg_engine_installed = 2131820852;
    public static final int msg_engine_installing = 2131820853;
    public static final int msg_engine_paused = 2131820854;
    public static final int msg_error_saving_image = 2131820855;
    public static final int msg_file_share_error = 2131820856;
    public static final int msg_nic_game_error = 2131820857;
    public static final int msg_no_action_threat_mode = 2131820858;
    public static final int msg_no_storage = 2131820859;
    public static final int msg_not_ideal_engine_threads = 2131820860;
    public static final int msg_notation_language = 2131820861;
    public static final int msg_only_delete_subvariation = 2131820862;
    public static final int msg_paste_error = 2131820863;
    public static final int msg_pgn_permission_required = 2131820864;
    public static final int msg_pieces_not_displayed = 2131820865;
    public static final int msg_pro_dialog_open_exch_engine = 2131820866;
    public static final int msg_remove_engine = 2131820867;
    public static final int msg_sdcard_save_error = 2131820868;
    public static final int msg_syzygy_path = 2131820869;
    public static final int mtrl_chip_close_icon_content_description = 2131820870;
    public static final int navigation_drawer_close = 2131820871;
    public static final int navigation_drawer_open = 2131820872;
    public static final int new_board = 2131820873;
    public static final int new_file = 2131820874;
    public static final int new_file_name = 2131820875;
    public static final int no_game_file_loaded = 2131820876;
    public static final int no_games_found = 2131820877;
    public static final int no_games_found_matching_filter = 2131820878;
    public static final int no_internet = 2131820879;
    public static final int no_more_games = 2131820880;
    public static final int notation_language = 2131820881;
    public static final int notation_options = 2131820882;
    public static final int notation_show_message = 2131820883;
    /**
     * ok, like every field here, is a constant variable, so it may appear as a case label in a
     * switch. Because the values strictly increase, no two fields are equal, and any set of them
     * can share one switch without a duplicate-label compile error.
     */
    public static final int ok = 2131820884;
    public static final int open_in_ = 2131820885;
    public static final int open_in_browser = 2131820886;
    public static final int open_pgn = 2131820887;
    /**
     * paid_app_only is 2131820888, and the four paid_feature_ constants after it fill 2131820889
     * to 2131820892.
     */
    public static final int paid_app_only = 2131820888;
    public static final int paid_feature_autoreplay_moves = 2131820889;
    public static final int paid_feature_engine_play = 2131820890;
    public static final int paid_feature_install_engine = 2131820891;
    public static final int paid_feature_show_threat = 2131820892;
    public static final int password_toggle_content_description = 2131820893;
    public static final int paste = 2131820894;
    public static final int path_password_eye = 2131820895;
    public static final int path_password_eye_mask_strike_through = 2131820896;
    public static final int path_password_eye_mask_visible = 2131820897;
    public static final int path_password_strike_through = 2131820898;
    public static final int permission_err_read_write_storage = 2131820899;
    public static final int permission_err_write_storage = 2131820900;
    public static final int piece_style = 2131820901;
    public static final int please_wait_while_i_prepare_the_game = 2131820902;
    public static final int please_wait_while_i_prepare_the_game_link = 2131820903;
    public static final int popup_hide_engine = 2131820904;
    public static final int position_image = 2131820905;
    public static final int position_setup_black_up = 2131820906;
    public static final int position_setup_discard = 2131820907;
    public static final int position_setup_white_up = 2131820908;
    public static final int post_move_comment = 2131820909;
    public static final int pre_move_comment = 2131820910;
    public static final int pro = 2131820911;
    public static final int pro_feature_list = 2131820912;
    public static final int pro_intro = 2131820913;
    public static final int pro_not_worth_it = 2131820914;
    public static final int pro_only = 2131820915;
    public static final int pro_yes_upgrade = 2131820916;
    /**
     * 2131820917 is skipped, so promote_to is 2131820918 at position 364 and the excess becomes
     * ten. pro_yes_upgrade, just above it at 2131820916, still has an excess of nine.
     */
    public static final int promote_to = 2131820918;
    public static final int promote_variation = 2131820919;
    public static final int purchase_successful = 2131820920;
    public static final int puzzle_wrong_move = 2131820921;
    public static final int queen = 2131820922;
    public static final int rate = 2131820923;
    public static final int remove_annotations = 2131820924;
    public static final int replace = 2131820925;
    public static final int replace_in = 2131820926;
    public static final int result_checkmate = 2131820927;
    public static final int result_stalemate = 2131820928;
    public static final int rook = 2131820929;
    /**
     * The seven constants s1 to s7 take consecutive values 2131820930 to 2131820936. They sort
     * before save because digit characters compare below every lowercase letter.
     */
    public static final int s1 = 2131820930;
    public static final int s2 = 2131820931;
    public static final int s3 = 2131820932;
    public static final int s4 = 2131820933;
    public static final int s5 = 2131820934;
    public static final int s6 = 2131820935;
    public static final int s7 = 2131820936;
    public static final int save = 2131820937;
    public static final int save_to = 2131820938;
    public static final int saved = 2131820939;
    public static final int saved_image_to_gallery = 2131820940;
    public static final int search_board_position = 2131820941;
    public static final int search_hint = 2131820942;
    public static final int search_menu_title = 2131820943;
    public static final int sent_via = 2131820944;
    public static final int setting_piece_dialog_title = 2131820945;
    public static final int setting_piece_style = 2131820946;
    public static final int setting_piece_style_summary = 2131820947;
    public static final int settings = 2131820948;
    public static final int settings_board = 2131820949;
    public static final int settings_engine_options = 2131820950;
    public static final int settings_puzzle_of_the_day = 2131820951;
    public static final int setup_board = 2131820952;
    /**
     * The eleven share constants, from share at 2131820953 to share_puzzle_msg1 at 2131820963,
     * stay contiguous. share_game_link, share_game_msg1 and share_game_pgn follow share_game
     * because it is their common prefix.
     */
    public static final int share = 2131820953;
    public static final int share_board = 2131820954;
    public static final int share_copy = 2131820955;
    public static final int share_fen = 2131820956;
    public static final int share_game = 2131820957;
    public static final int share_game_link = 2131820958;
    public static final int share_game_msg1 = 2131820959;
    public static final int share_game_pgn = 2131820960;
    public static final int share_position_image = 2131820961;
    public static final int share_puzzle = 2131820962;
    public static final int share_puzzle_msg1 = 2131820963;
    public static final int show_coordinates = 2131820964;
    public static final int show_threat = 2131820965;
    public static final int side_to_move = 2131820966;
    public static final int sorry_not_supported = 2131820967;
    public static final int sorry_this_link_is_not_supported = 2131820968;
    public static final int sound_disabled = 2131820969;
    public static final int sound_enabled = 2131820970;
    public static final int sry_pro_only = 2131820971;
    public static final int start = 2131820972;
    public static final int status_bar_notification_info_overflow = 2131820973;
    public static final int stop = 2131820974;
    public static final int stream_in_squareoff = 2131820975;
    /**
     * The 17 summary_ constants take 2131820976 to 2131820992 without a break.
     * summary_engine_thinking_time precedes summary_engine_threads because 'i' compares below 'r'.
     */
    public static final int summary_auto_replay_moves = 2131820976;
    public static final int summary_board_options = 2131820977;
    public static final int summary_coordinates = 2131820978;
    public static final int summary_dark_theme = 2131820979;
    public static final int summary_engine_hash = 2131820980;
    public static final int summary_engine_options = 2131820981;
    public static final int summary_engine_thinking_time = 2131820982;
    public static final int summary_engine_threads = 2131820983;
    public static final int summary_eval_bar = 2131820984;
    public static final int summary_hide_engine_arrow = 2131820985;
    public static final int summary_notation_options = 2131820986;
    public static final int summary_off_notation_clocks_is_shown = 2131820987;
    public static final int summary_off_notation_is_shown = 2131820988;
    public static final int summary_on_notation_clocks_is_hidden = 2131820989;
    public static final int summary_on_notation_is_hidden = 2131820990;
    public static final int summary_tilt_to_move = 2131820991;
    public static final int summary_volume_keys = 2131820992;
    public static final int symbols = 2131820993;
    /**
     * The ten tag_ constants run from 2131820994 to 2131821003. tag_blackelo and tag_whiteelo sit
     * straight after tag_black and tag_white, which are their prefixes.
     */
    public static final int tag_black = 2131820994;
    public static final int tag_blackelo = 2131820995;
    public static final int tag_date = 2131820996;
    public static final int tag_eco = 2131820997;
    public static final int tag_event = 2131820998;
    public static final int tag_result = 2131820999;
    public static final int tag_round = 2131821000;
    public static final int tag_site = 2131821001;
    public static final int tag_white = 2131821002;
    public static final int tag_whiteelo = 2131821003;
    public static final int tilt_to_move = 2131821004;
    public static final int tip_engine_play_this_side = 2131821005;
    public static final int tip_share_board_edit = 2131821006;
    public static final int tip_swipe_next_game = 2131821007;
    public static final int tip_swipe_to_turn = 2131821008;
    /**
     * 2131821009 is skipped, so title_auto_replay_moves is 2131821010 at position 455, an excess
     * of eleven.
     */
    public static final int title_auto_replay_moves = 2131821010;
    public static final int title_color = 2131821011;
    public static final int title_engine_hash = 2131821012;
    public static final int title_engine_thinking_time = 2131821013;
    public static final int title_engine_threads = 2131821014;
    public static final int title_evaluation_bar = 2131821015;
    public static final int title_file_browser = 2131821016;
    public static final int title_games = 2131821017;
    public static final int title_games_filtered = 2131821018;
    public static final int title_hide_engine_arrow = 2131821019;
    public static final int title_hide_notation = 2131821020;
    public static final int title_hide_notation_clocks = 2131821021;
    public static final int title_permission_error = 2131821022;
    public static final int title_print = 2131821023;
    public static final int title_save_image = 2131821024;
    /**
     * Three values, 2131821025 to 2131821027, are skipped after title_save_image at 2131821024, so
     * title_sound is 2131821028 at position 470. The excess reaches fourteen, which equals the
     * total number of skipped values between the first and last constants.
     */
    public static final int title_sound = 2131821028;
    public static final int title_syzygy_path = 2131821029;
    public static final int title_volume_keys = 2131821030;
    public static final int toggle_volume_msg_after = 2131821031;
    public static final int toggle_volume_msg_before = 2131821032;
    public static final int touch_here_to_play_the_engine_move = 2131821033;
    public static final int twitter_consumer_key = 2131821034;
    public static final int twitter_consumer_secret = 2131821035;
    public static final int txt_more = 2131821036;
    public static final int undo = 2131821037;
    public static final int up = 2131821038;
    public static final int upgrade_successful = 2131821039;
    public static final int variation_deleted = 2131821040;
    public static final int view_games = 2131821041;
    public static final int warn_overwrite_game = 2131821042;
    public static final int warn_overwrite_game_msg = 2131821043;
    /**
     * Highest value: yes_toggle_volume is 2131821044, the 487th constant, and 2131821044 −
     * 2131820544 = 500 = 486 + 14, its position plus all skipped values. It sits 15,662,603 below
     * Integer.MAX_VALUE, so appending that many constants in steps of one cannot overflow int.
     */
    public static final int yes_toggle_volume = 2131821044;
}

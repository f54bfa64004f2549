/*
 * Gives each drawable resource a named int constant, so Java code can pass R$drawable.icon_back to
 * Android's resource APIs instead of a raw ID. Every value packs three fields into one int: the
 * top byte 0x7f marks the app's own package, the next byte 0x08 is the drawable type, and the low
 * 16 bits are the entry index. The 306 fields here use entries 0x0006 to 0x0137 with no gaps, each
 * one greater than the field above it. The class holds no state and no behavior, and its only
 * constructor is private, so it is used only through its static fields.
 */
package cn.velvovia.app;

/**
 * Every field is static final and set from a constant expression, so Java copies the value into
 * each class that reads it when that class is compiled. A caller compiled against other values
 * keeps those values until it is rebuilt. The same rule lets these fields serve as case labels in
 * a switch.
 */
public final class R$drawable {
  /**
   * Worked decode: 0x7f080006 splits into package 0x7f, type 0x08 and entry 0x0006, which is 6. As
   * a signed int it is 2131230726, and the next field is exactly one more.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 0x7f080006;
  public static final int abc_action_bar_item_background_material = 0x7f080007;
  public static final int abc_btn_borderless_material = 0x7f080008;
  public static final int abc_btn_check_material = 0x7f080009;
  public static final int abc_btn_check_to_on_mtrl_000 = 0x7f08000a;
  /**
   * Names that differ only in trailing digits, such as _000 and _015, are still separate resources
   * with separate entries, 0x0a and 0x0b. The digits in a name play no part in its ID.
   */
  public static final int abc_btn_check_to_on_mtrl_015 = 0x7f08000b;
  public static final int abc_btn_colored_material = 0x7f08000c;
  public static final int abc_btn_default_mtrl_shape = 0x7f08000d;
  public static final int abc_btn_radio_material = 0x7f08000e;
  public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f08000f;
  public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f080010;
  public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f080011;
  /**
   * Likewise, _00001 and _00012 sit at consecutive entries 0x11 and 0x12, even though their
   * suffixes are eleven apart.
   */
  public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f080012;
  public static final int abc_cab_background_internal_bg = 0x7f080013;
  public static final int abc_cab_background_top_material = 0x7f080014;
  public static final int abc_cab_background_top_mtrl_alpha = 0x7f080015;
  public static final int abc_control_background_material = 0x7f080016;
  public static final int abc_dialog_material_background = 0x7f080017;
  public static final int abc_edit_text_material = 0x7f080018;
  public static final int abc_ic_ab_back_material = 0x7f080019;
  public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f08001a;
  public static final int abc_ic_clear_material = 0x7f08001b;
  public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f08001c;
  public static final int abc_ic_go_search_api_material = 0x7f08001d;
  public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f08001e;
  public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f08001f;
  public static final int abc_ic_menu_overflow_material = 0x7f080020;
  public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f080021;
  public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f080022;
  public static final int abc_ic_menu_share_mtrl_alpha = 0x7f080023;
  public static final int abc_ic_search_api_material = 0x7f080024;
  /**
   * Each size suffix (16dp, 36dp, 48dp) is its own constant, so choosing a size at run time means
   * choosing among distinct fields. The six star entries, 0x25 to 0x2a, list the full star in each
   * size and then the half star in each size.
   */
  public static final int abc_ic_star_black_16dp = 0x7f080025;
  public static final int abc_ic_star_black_36dp = 0x7f080026;
  public static final int abc_ic_star_black_48dp = 0x7f080027;
  public static final int abc_ic_star_half_black_16dp = 0x7f080028;
  public static final int abc_ic_star_half_black_36dp = 0x7f080029;
  public static final int abc_ic_star_half_black_48dp = 0x7f08002a;
  public static final int abc_ic_voice_search_api_material = 0x7f08002b;
  /**
   * Dark and light variants come in adjacent pairs with dark first, for example 0x2c and 0x2d.
   * Their IDs differ by one only because of this ordering, so code that picks a variant should
   * name the field rather than add 1 to the other one.
   */
  public static final int abc_item_background_holo_dark = 0x7f08002c;
  public static final int abc_item_background_holo_light = 0x7f08002d;
  public static final int abc_list_divider_material = 0x7f08002e;
  public static final int abc_list_divider_mtrl_alpha = 0x7f08002f;
  public static final int abc_list_focused_holo = 0x7f080030;
  public static final int abc_list_longpressed_holo = 0x7f080031;
  public static final int abc_list_pressed_holo_dark = 0x7f080032;
  public static final int abc_list_pressed_holo_light = 0x7f080033;
  public static final int abc_list_selector_background_transition_holo_dark = 0x7f080034;
  public static final int abc_list_selector_background_transition_holo_light = 0x7f080035;
  public static final int abc_list_selector_disabled_holo_dark = 0x7f080036;
  public static final int abc_list_selector_disabled_holo_light = 0x7f080037;
  public static final int abc_list_selector_holo_dark = 0x7f080038;
  public static final int abc_list_selector_holo_light = 0x7f080039;
  public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f08003a;
  public static final int abc_popup_background_mtrl_mult = 0x7f08003b;
  public static final int abc_ratingbar_indicator_material = 0x7f08003c;
  public static final int abc_ratingbar_material = 0x7f08003d;
  public static final int abc_ratingbar_small_material = 0x7f08003e;
  public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f08003f;
  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f080040;
  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f080041;
  public static final int abc_scrubber_primary_mtrl_alpha = 0x7f080042;
  public static final int abc_scrubber_track_mtrl_alpha = 0x7f080043;
  public static final int abc_seekbar_thumb_material = 0x7f080044;
  public static final int abc_seekbar_tick_mark_material = 0x7f080045;
  public static final int abc_seekbar_track_material = 0x7f080046;
  public static final int abc_spinner_mtrl_am_alpha = 0x7f080047;
  public static final int abc_spinner_textfield_background_material = 0x7f080048;
  public static final int abc_switch_thumb_material = 0x7f080049;
  public static final int abc_switch_track_mtrl_alpha = 0x7f08004a;
  public static final int abc_tab_indicator_material = 0x7f08004b;
  public static final int abc_tab_indicator_mtrl_alpha = 0x7f08004c;
  public static final int abc_text_cursor_material = 0x7f08004d;
  public static final int abc_text_select_handle_left_mtrl_dark = 0x7f08004e;
  public static final int abc_text_select_handle_left_mtrl_light = 0x7f08004f;
  public static final int abc_text_select_handle_middle_mtrl_dark = 0x7f080050;
  public static final int abc_text_select_handle_middle_mtrl_light = 0x7f080051;
  public static final int abc_text_select_handle_right_mtrl_dark = 0x7f080052;
  public static final int abc_text_select_handle_right_mtrl_light = 0x7f080053;
  public static final int abc_textfield_activated_mtrl_alpha = 0x7f080054;
  public static final int abc_textfield_default_mtrl_alpha = 0x7f080055;
  public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f080056;
  public static final int abc_textfield_search_default_mtrl_alpha = 0x7f080057;
  public static final int abc_textfield_search_material = 0x7f080058;
  /**
   * Closes the abc_ run at entry 0x59, or 89, so the 84 abc_ fields span entries 6 through 89.
   */
  public static final int abc_vector_test = 0x7f080059;
  public static final int avd_hide_password = 0x7f08005a;
  public static final int avd_show_password = 0x7f08005b;
  public static final int badge_fail = 0x7f08005c;
  public static final int badge_pass = 0x7f08005d;
  /**
   * To map a logged ID back to a field, strip the 0x7f08 prefix and find the entry. For example,
   * 0x7f080062 gives 0x62, which is banner_music within the banner_ run 0x5e to 0x64.
   */
  public static final int banner_bg_ysx = 0x7f08005e;
  public static final int banner_bg_zx = 0x7f08005f;
  public static final int banner_course = 0x7f080060;
  public static final int banner_game = 0x7f080061;
  public static final int banner_music = 0x7f080062;
  public static final int banner_question = 0x7f080063;
  public static final int banner_teaching = 0x7f080064;
  /**
   * The design_ fields, 0x65 to 0x6a, include both design_ic_visibility and
   * design_ic_visibility_off as separate entries.
   */
  public static final int design_bottom_navigation_item_background = 0x7f080065;
  public static final int design_fab_background = 0x7f080066;
  public static final int design_ic_visibility = 0x7f080067;
  public static final int design_ic_visibility_off = 0x7f080068;
  public static final int design_password_eye = 0x7f080069;
  public static final int design_snackbar_background = 0x7f08006a;
  /**
   * guide_1, guide_1_w, guide_2 and guide_2_w interleave from 0x6b to 0x6e, so each plain name is
   * followed by its _w name rather than the _w names being grouped together.
   */
  public static final int guide_1 = 0x7f08006b;
  public static final int guide_1_w = 0x7f08006c;
  public static final int guide_2 = 0x7f08006d;
  public static final int guide_2_w = 0x7f08006e;
  public static final int ic_mtrl_chip_checked_black = 0x7f08006f;
  public static final int ic_mtrl_chip_checked_circle = 0x7f080070;
  public static final int ic_mtrl_chip_close_circle = 0x7f080071;
  /**
   * The icon_ run starts here at entry 0x72 (114) and ends at icon_white_right, 0xcf (207), giving
   * 94 fields, the largest group in this class.
   */
  public static final int icon_add = 0x7f080072;
  public static final int icon_add_pic = 0x7f080073;
  public static final int icon_answer_hide = 0x7f080074;
  public static final int icon_answer_show = 0x7f080075;
  public static final int icon_arrow_down = 0x7f080076;
  public static final int icon_arrow_right = 0x7f080077;
  public static final int icon_arrow_right_gray = 0x7f080078;
  public static final int icon_arrow_up = 0x7f080079;
  /**
   * icon_avatar, icon_avatar_big and icon_avatar_mini take 0x7a to 0x7c. The size words are part
   * of each name only and change nothing about how the ID is formed.
   */
  public static final int icon_avatar = 0x7f08007a;
  public static final int icon_avatar_big = 0x7f08007b;
  public static final int icon_avatar_mini = 0x7f08007c;
  public static final int icon_back = 0x7f08007d;
  public static final int icon_clean_mini = 0x7f08007e;
  public static final int icon_close = 0x7f08007f;
  public static final int icon_comment = 0x7f080080;
  public static final int icon_content_feedback = 0x7f080081;
  public static final int icon_course_add_normal = 0x7f080082;
  public static final int icon_course_exit_normal = 0x7f080083;
  public static final int icon_course_pass_mini = 0x7f080084;
  public static final int icon_crown = 0x7f080085;
  public static final int icon_down = 0x7f080086;
  public static final int icon_download = 0x7f080087;
  public static final int icon_exercise = 0x7f080088;
  public static final int icon_fail_white = 0x7f080089;
  /**
   * Normal and selected forms, such as icon_fav_mini_normal and icon_fav_mini_selected, are
   * separate IDs, 0x8a and 0x8b. Switching an image's state in code means setting the other
   * constant.
   */
  public static final int icon_fav_mini_normal = 0x7f08008a;
  public static final int icon_fav_mini_selected = 0x7f08008b;
  public static final int icon_game = 0x7f08008c;
  public static final int icon_game_mini = 0x7f08008d;
  public static final int icon_header_shadow_back_normal = 0x7f08008e;
  public static final int icon_header_shadow_fav_normal = 0x7f08008f;
  public static final int icon_header_shadow_fav_selected = 0x7f080090;
  public static final int icon_header_shadow_share_normal = 0x7f080091;
  public static final int icon_info = 0x7f080092;
  public static final int icon_keyboard_delete_normal = 0x7f080093;
  public static final int icon_kids_add = 0x7f080094;
  public static final int icon_kids_avatar = 0x7f080095;
  public static final int icon_kindergarten = 0x7f080096;
  public static final int icon_learning = 0x7f080097;
  public static final int icon_logo_mini = 0x7f080098;
  public static final int icon_love = 0x7f080099;
  public static final int icon_love_selected = 0x7f08009a;
  public static final int icon_mail_mini = 0x7f08009b;
  public static final int icon_more = 0x7f08009c;
  public static final int icon_music = 0x7f08009d;
  public static final int icon_note_mini = 0x7f08009e;
  public static final int icon_notice = 0x7f08009f;
  public static final int icon_notice_msg = 0x7f0800a0;
  public static final int icon_pass_white = 0x7f0800a1;
  public static final int icon_pen = 0x7f0800a2;
  public static final int icon_pen_mini = 0x7f0800a3;
  public static final int icon_phone_mini = 0x7f0800a4;
  public static final int icon_print = 0x7f0800a5;
  public static final int icon_print_placeholder = 0x7f0800a6;
  public static final int icon_progress_dialog = 0x7f0800a7;
  public static final int icon_question = 0x7f0800a8;
  public static final int icon_question_mini = 0x7f0800a9;
  public static final int icon_refresh = 0x7f0800aa;
  public static final int icon_replace_white = 0x7f0800ab;
  public static final int icon_reply = 0x7f0800ac;
  /**
   * The five icon_result_ entries, 0xad to 0xb1, cover course fail and pass, then lesson autopass,
   * fail and pass, in that ID order.
   */
  public static final int icon_result_course_fail = 0x7f0800ad;
  public static final int icon_result_course_pass = 0x7f0800ae;
  public static final int icon_result_lesson_autopass = 0x7f0800af;
  public static final int icon_result_lesson_fail = 0x7f0800b0;
  public static final int icon_result_lesson_pass = 0x7f0800b1;
  public static final int icon_school_gb = 0x7f0800b2;
  public static final int icon_school_gj = 0x7f0800b3;
  public static final int icon_school_mb = 0x7f0800b4;
  public static final int icon_school_news = 0x7f0800b5;
  public static final int icon_setting_mini = 0x7f0800b6;
  public static final int icon_settings = 0x7f0800b7;
  public static final int icon_share = 0x7f0800b8;
  public static final int icon_share_moment = 0x7f0800b9;
  /**
   * Each icon_share_ field from icon_share_moment through icon_share_weibo is its own entry, 0xb9
   * to 0xbd. None is derived from icon_share at 0xb8.
   */
  public static final int icon_share_qq = 0x7f0800ba;
  public static final int icon_share_qzone = 0x7f0800bb;
  public static final int icon_share_wechat = 0x7f0800bc;
  public static final int icon_share_weibo = 0x7f0800bd;
  public static final int icon_share_white = 0x7f0800be;
  public static final int icon_shareimg_save = 0x7f0800bf;
  public static final int icon_star = 0x7f0800c0;
  public static final int icon_star_2 = 0x7f0800c1;
  public static final int icon_star_2_selected = 0x7f0800c2;
  public static final int icon_star_big = 0x7f0800c3;
  public static final int icon_star_big_selected = 0x7f0800c4;
  public static final int icon_star_mini = 0x7f0800c5;
  public static final int icon_star_selected = 0x7f0800c6;
  public static final int icon_talk_mini = 0x7f0800c7;
  public static final int icon_teaching = 0x7f0800c8;
  public static final int icon_test_placeholder = 0x7f0800c9;
  public static final int icon_tree_mini = 0x7f0800ca;
  public static final int icon_up = 0x7f0800cb;
  public static final int icon_video_mini = 0x7f0800cc;
  public static final int icon_wechat_mini = 0x7f0800cd;
  public static final int icon_white_left = 0x7f0800ce;
  public static final int icon_white_right = 0x7f0800cf;
  public static final int image_welcome = 0x7f0800d0;
  /**
   * The jpush_ fields occupy 0xd1 to 0xd5 in the same numbering as every other drawable here. They
   * carry the same 0x7f08 prefix and are read the same way.
   */
  public static final int jpush_ic_richpush_actionbar_back = 0x7f0800d1;
  public static final int jpush_ic_richpush_actionbar_divider = 0x7f0800d2;
  public static final int jpush_notification_icon = 0x7f0800d3;
  public static final int jpush_richpush_btn_selector = 0x7f0800d4;
  public static final int jpush_richpush_progressbar = 0x7f0800d5;
  /**
   * layer_ names fill 0xd6 to 0xde and line_ names fill 0xdf to 0xe4. Both groups sit between
   * image_welcome and login_banner.
   */
  public static final int layer_action_bar = 0x7f0800d6;
  public static final int layer_container_bottom_border = 0x7f0800d7;
  public static final int layer_container_top_border = 0x7f0800d8;
  public static final int layer_edittext_default = 0x7f0800d9;
  public static final int layer_left_border = 0x7f0800da;
  public static final int layer_left_border_green = 0x7f0800db;
  public static final int layer_radio_button_selected = 0x7f0800dc;
  public static final int layer_step_green_inner = 0x7f0800dd;
  public static final int layer_step_yellow_inner = 0x7f0800de;
  /**
   * line_circle and line_circle_white, 0xdf and 0xe0, are two resources. The white form is a
   * distinct entry with its own ID, not something computed from the other.
   */
  public static final int line_circle = 0x7f0800df;
  public static final int line_circle_white = 0x7f0800e0;
  public static final int line_gap = 0x7f0800e1;
  public static final int line_gap_green = 0x7f0800e2;
  public static final int line_gap_green_lesson = 0x7f0800e3;
  public static final int line_gap_header = 0x7f0800e4;
  public static final int login_banner = 0x7f0800e5;
  public static final int login_logo = 0x7f0800e6;
  public static final int login_wechat = 0x7f0800e7;
  /**
   * mtrl_snackbar_background (0xe8) and design_snackbar_background (0x6a) are separate resources
   * despite the shared ending. They sit far apart because IDs here rise in name order.
   */
  public static final int mtrl_snackbar_background = 0x7f0800e8;
  public static final int mtrl_tabs_default_indicator = 0x7f0800e9;
  public static final int navigation_empty_icon = 0x7f0800ea;
  /**
   * The notification_ and notify_ fields, 0xeb to 0xf6, number twelve.
   * notify_panel_notification_icon_bg comes after them under its own prefix.
   */
  public static final int notification_action_background = 0x7f0800eb;
  public static final int notification_bg = 0x7f0800ec;
  public static final int notification_bg_low = 0x7f0800ed;
  public static final int notification_bg_low_normal = 0x7f0800ee;
  public static final int notification_bg_low_pressed = 0x7f0800ef;
  public static final int notification_bg_normal = 0x7f0800f0;
  public static final int notification_bg_normal_pressed = 0x7f0800f1;
  public static final int notification_icon_background = 0x7f0800f2;
  public static final int notification_template_icon_bg = 0x7f0800f3;
  public static final int notification_template_icon_low_bg = 0x7f0800f4;
  public static final int notification_tile_bg = 0x7f0800f5;
  public static final int notify_panel_notification_icon_bg = 0x7f0800f6;
  public static final int placeholder_category_title = 0x7f0800f7;
  public static final int placeholder_comment = 0x7f0800f8;
  public static final int placeholder_evaluation = 0x7f0800f9;
  public static final int placeholder_print = 0x7f0800fa;
  public static final int placeholder_school_banner = 0x7f0800fb;
  public static final int placeholder_schooser = 0x7f0800fc;
  public static final int result_course_bg = 0x7f0800fd;
  public static final int selector_big_green_btn = 0x7f0800fe;
  public static final int selector_clickable = 0x7f0800ff;
  /**
   * From here, entries pass 0x100 (256). The low 16 bits hold entries up to 0xffff, so the 0x7f08
   * prefix stays unchanged.
   */
  public static final int selector_edittext = 0x7f080100;
  public static final int selector_fragment_quiz_confirm_btn = 0x7f080101;
  public static final int selector_green_btn = 0x7f080102;
  public static final int selector_white_btn = 0x7f080103;
  /**
   * The shape_ group, 0x104 to 0x11e, holds 27 fields. The active, default and disabled forms of
   * the btn and big_btn shapes are each separate entries.
   */
  public static final int shape_big_btn_disabled = 0x7f080104;
  public static final int shape_big_green_btn_active = 0x7f080105;
  public static final int shape_big_green_btn_default = 0x7f080106;
  public static final int shape_border_rect = 0x7f080107;
  public static final int shape_border_white_rect = 0x7f080108;
  public static final int shape_btn_disabled = 0x7f080109;
  public static final int shape_bullet = 0x7f08010a;
  public static final int shape_dialog_white_bg = 0x7f08010b;
  public static final int shape_flex_box_ages_divider = 0x7f08010c;
  public static final int shape_flex_box_categories_divider = 0x7f08010d;
  public static final int shape_green_bordered_button = 0x7f08010e;
  public static final int shape_green_btn_active = 0x7f08010f;
  public static final int shape_green_btn_default = 0x7f080110;
  public static final int shape_green_btn_x = 0x7f080111;
  public static final int shape_green_region = 0x7f080112;
  public static final int shape_lessons_divider = 0x7f080113;
  public static final int shape_pink_region = 0x7f080114;
  public static final int shape_progress_dialog_container = 0x7f080115;
  public static final int shape_radio_button = 0x7f080116;
  public static final int shape_ref = 0x7f080117;
  public static final int shape_step_green_index = 0x7f080118;
  public static final int shape_step_green_outter = 0x7f080119;
  public static final int shape_step_yellow_outter = 0x7f08011a;
  public static final int shape_unread_notification = 0x7f08011b;
  public static final int shape_user_activity_list_divider = 0x7f08011c;
  public static final int shape_white_btn = 0x7f08011d;
  public static final int shape_yellow_border_btn = 0x7f08011e;
  public static final int share_footer = 0x7f08011f;
  public static final int share_logo = 0x7f080120;
  public static final int slash = 0x7f080121;
  public static final int slash_repeat = 0x7f080122;
  /**
   * The four tabbar_ pairs do not share one ordering. activity lists active before normal (0x123,
   * 0x124), while course, person and school list normal before selected. Code that toggles a tab
   * icon must name each field rather than step by one.
   */
  public static final int tabbar_activity_active = 0x7f080123;
  public static final int tabbar_activity_normal = 0x7f080124;
  public static final int tabbar_course_normal = 0x7f080125;
  public static final int tabbar_course_selected = 0x7f080126;
  public static final int tabbar_person_normal = 0x7f080127;
  public static final int tabbar_person_selected = 0x7f080128;
  public static final int tabbar_school_normal = 0x7f080129;
  public static final int tabbar_school_selected = 0x7f08012a;
  /**
   * test_banner_1, test_banner_2 and test_course_tree are entries 0x12b to 0x12d, numbered the
   * same way as every other field.
   */
  public static final int test_banner_1 = 0x7f08012b;
  public static final int test_banner_2 = 0x7f08012c;
  public static final int test_course_tree = 0x7f08012d;
  public static final int tooltip_frame_dark = 0x7f08012e;
  public static final int tooltip_frame_light = 0x7f08012f;
  public static final int user_courses_empty = 0x7f080130;
  /**
   * The seven vpi__ entries, 0x131 to 0x137, end the list. They cover selected and unselected tab
   * states, each in focused, plain and pressed forms.
   */
  public static final int vpi__tab_indicator = 0x7f080131;
  public static final int vpi__tab_selected_focused_holo = 0x7f080132;
  public static final int vpi__tab_selected_holo = 0x7f080133;
  public static final int vpi__tab_selected_pressed_holo = 0x7f080134;
  public static final int vpi__tab_unselected_focused_holo = 0x7f080135;
  public static final int vpi__tab_unselected_holo = 0x7f080136;
  /**
   * Last entry: 0x137 is 311, and 311 − 6 + 1 = 306, one field per entry from the first field down
   * to this one.
   */
  public static final int vpi__tab_unselected_pressed_holo = 0x7f080137;

  /**
   * Because this constructor is private and the class is final, subclassing is also blocked, since
   * a subclass would need an accessible constructor to call.
   */
  private R$drawable() {
  }
}

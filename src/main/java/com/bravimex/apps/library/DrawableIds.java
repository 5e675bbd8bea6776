/*
 * Holds int constants that other code passes wherever an icon id is expected; AboutDialogs hands
 * seven of them to PickerItem constructors. The class has no methods and no mutable state, so
 * there is no call order to respect. Values rise in declaration order with occasional gaps. Each
 * field is a static final int set to a constant expression, so the compiler copies the number into
 * every class that reads it, and a changed value reaches a caller only once that caller is
 * recompiled.
 */
package com.bravimex.apps.library;

/**
 * Declared final, so no subclass can add fields or hide these; it has no instance fields, so an
 * instance would carry no data, and every field is read through the class name.
 */
public final class DrawableIds {
    /**
     * The first and smallest value, 2131165190, opens a run that climbs by exactly one per line up
     * to abc_vector_test at 2131165275: eighty-six fields, since 2131165275 − 2131165190 + 1 = 86.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131165190;
    public static final int abc_action_bar_item_background_material = 2131165191;
    public static final int abc_btn_borderless_material = 2131165192;
    public static final int abc_btn_check_material = 2131165193;
    public static final int abc_btn_check_material_anim = 2131165194;
    public static final int abc_btn_check_to_on_mtrl_000 = 2131165195;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131165196;
    public static final int abc_btn_colored_material = 2131165197;
    public static final int abc_btn_default_mtrl_shape = 2131165198;
    public static final int abc_btn_radio_material = 2131165199;
    public static final int abc_btn_radio_material_anim = 2131165200;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131165201;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131165202;
    /**
     * These two suffixes are far apart as text, yet the values 2131165203 and 2131165204 are
     * adjacent; the numbers follow declaration order, not the digits inside a name.
     */
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131165203;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131165204;
    public static final int abc_cab_background_internal_bg = 2131165205;
    public static final int abc_cab_background_top_material = 2131165206;
    public static final int abc_cab_background_top_mtrl_alpha = 2131165207;
    public static final int abc_control_background_material = 2131165208;
    public static final int abc_dialog_material_background = 2131165209;
    public static final int abc_edit_text_material = 2131165210;
    public static final int abc_ic_ab_back_material = 2131165211;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131165212;
    public static final int abc_ic_clear_material = 2131165213;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131165214;
    public static final int abc_ic_go_search_api_material = 2131165215;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131165216;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131165217;
    public static final int abc_ic_menu_overflow_material = 2131165218;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131165219;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131165220;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131165221;
    public static final int abc_ic_search_api_material = 2131165222;
    public static final int abc_ic_star_black_16dp = 2131165223;
    public static final int abc_ic_star_black_36dp = 2131165224;
    public static final int abc_ic_star_black_48dp = 2131165225;
    public static final int abc_ic_star_half_black_16dp = 2131165226;
    public static final int abc_ic_star_half_black_36dp = 2131165227;
    public static final int abc_ic_star_half_black_48dp = 2131165228;
    public static final int abc_ic_voice_search_api_material = 2131165229;
    public static final int abc_item_background_holo_dark = 2131165230;
    public static final int abc_item_background_holo_light = 2131165231;
    public static final int abc_list_divider_material = 2131165232;
    public static final int abc_list_divider_mtrl_alpha = 2131165233;
    public static final int abc_list_focused_holo = 2131165234;
    public static final int abc_list_longpressed_holo = 2131165235;
    public static final int abc_list_pressed_holo_dark = 2131165236;
    public static final int abc_list_pressed_holo_light = 2131165237;
    public static final int abc_list_selector_background_transition_holo_dark = 2131165238;
    public static final int abc_list_selector_background_transition_holo_light = 2131165239;
    public static final int abc_list_selector_disabled_holo_dark = 2131165240;
    public static final int abc_list_selector_disabled_holo_light = 2131165241;
    public static final int abc_list_selector_holo_dark = 2131165242;
    public static final int abc_list_selector_holo_light = 2131165243;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131165244;
    public static final int abc_popup_background_mtrl_mult = 2131165245;
    public static final int abc_ratingbar_indicator_material = 2131165246;
    public static final int abc_ratingbar_material = 2131165247;
    public static final int abc_ratingbar_small_material = 2131165248;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131165249;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131165250;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131165251;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131165252;
    public static final int abc_scrubber_track_mtrl_alpha = 2131165253;
    public static final int abc_seekbar_thumb_material = 2131165254;
    public static final int abc_seekbar_tick_mark_material = 2131165255;
    public static final int abc_seekbar_track_material = 2131165256;
    public static final int abc_spinner_mtrl_am_alpha = 2131165257;
    public static final int abc_spinner_textfield_background_material = 2131165258;
    public static final int abc_switch_thumb_material = 2131165259;
    public static final int abc_switch_track_mtrl_alpha = 2131165260;
    public static final int abc_tab_indicator_material = 2131165261;
    public static final int abc_tab_indicator_mtrl_alpha = 2131165262;
    public static final int abc_text_cursor_material = 2131165263;
    public static final int abc_text_select_handle_left_mtrl_dark = 2131165264;
    public static final int abc_text_select_handle_left_mtrl_light = 2131165265;
    public static final int abc_text_select_handle_middle_mtrl_dark = 2131165266;
    public static final int abc_text_select_handle_middle_mtrl_light = 2131165267;
    public static final int abc_text_select_handle_right_mtrl_dark = 2131165268;
    public static final int abc_text_select_handle_right_mtrl_light = 2131165269;
    public static final int abc_textfield_activated_mtrl_alpha = 2131165270;
    public static final int abc_textfield_default_mtrl_alpha = 2131165271;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131165272;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131165273;
    public static final int abc_textfield_search_material = 2131165274;
    public static final int abc_vector_test = 2131165275;
    /**
     * Continues the earlier run, 2131165276 directly after 2131165275, and the run goes on through
     * apemarket_download_button at 2131165281 before the first gap.
     */
    public static final int am = 2131165276;
    public static final int amazon_download_button = 2131165277;
    public static final int android_download_button = 2131165278;
    /**
     * AboutDialogs reads this for its entry tagged "support", which is added only when minimalMode
     * is false; its number is compiled into that call.
     */
    public static final int ape_apps_128 = 2131165279;
    public static final int ape_logo = 2131165280;
    public static final int apemarket_download_button = 2131165281;
    /**
     * Jumps from 2131165281 to 2131165284, so no field here holds 2131165282 or 2131165283. The
     * values are not a dense range: the last minus the first plus one is 2131165513 − 2131165190 +
     * 1 = 324, but the class declares 287 fields.
     */
    public static final int background = 2131165284;
    /**
     * Skips 2131165285. From here values again step by one through the btn_ and common_ entries up
     * to 2131165328.
     */
    public static final int baseline_bookmark_black_48dp = 2131165286;
    public static final int baseline_description_black_48dp = 2131165287;
    public static final int baseline_directions_black_48dp = 2131165288;
    public static final int baseline_fiber_manual_record_black_48dp = 2131165289;
    public static final int baseline_gavel_black_48dp = 2131165290;
    public static final int baseline_home_black_48dp = 2131165291;
    public static final int baseline_location_off_black_48dp = 2131165292;
    public static final int baseline_location_on_black_48dp = 2131165293;
    public static final int baseline_movie_creation_black_48dp = 2131165294;
    public static final int baseline_no_encryption_black_48dp = 2131165295;
    public static final int baseline_notes_black_48dp = 2131165296;
    public static final int baseline_notifications_black_48dp = 2131165297;
    public static final int baseline_person_black_48dp = 2131165298;
    public static final int baseline_print_black_48dp = 2131165299;
    /**
     * The btn_ entries follow each other without gaps, 2131165300 through 2131165307, so each is
     * the one above it plus one.
     */
    public static final int btn_checkbox_checked_mtrl = 2131165300;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131165301;
    public static final int btn_checkbox_unchecked_mtrl = 2131165302;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131165303;
    public static final int btn_radio_off_mtrl = 2131165304;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131165305;
    public static final int btn_radio_on_mtrl = 2131165306;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131165307;
    public static final int check_no = 2131165308;
    public static final int check_yes = 2131165309;
    public static final int common_full_open_on_phone = 2131165310;
    public static final int common_google_signin_btn_icon_dark = 2131165311;
    public static final int common_google_signin_btn_icon_dark_focused = 2131165312;
    public static final int common_google_signin_btn_icon_dark_normal = 2131165313;
    public static final int common_google_signin_btn_icon_dark_normal_background = 2131165314;
    public static final int common_google_signin_btn_icon_disabled = 2131165315;
    public static final int common_google_signin_btn_icon_light = 2131165316;
    public static final int common_google_signin_btn_icon_light_focused = 2131165317;
    public static final int common_google_signin_btn_icon_light_normal = 2131165318;
    public static final int common_google_signin_btn_icon_light_normal_background = 2131165319;
    public static final int common_google_signin_btn_text_dark = 2131165320;
    public static final int common_google_signin_btn_text_dark_focused = 2131165321;
    public static final int common_google_signin_btn_text_dark_normal = 2131165322;
    public static final int common_google_signin_btn_text_dark_normal_background = 2131165323;
    public static final int common_google_signin_btn_text_disabled = 2131165324;
    public static final int common_google_signin_btn_text_light = 2131165325;
    public static final int common_google_signin_btn_text_light_focused = 2131165326;
    public static final int common_google_signin_btn_text_light_normal = 2131165327;
    public static final int common_google_signin_btn_text_light_normal_background = 2131165328;
    /**
     * Jumps from 2131165328 to 2131165335, a gap of six values, 2131165329 through 2131165334,
     * none of which any field here uses.
     */
    public static final int facebook = 2131165335;
    public static final int games_controller_grey = 2131165336;
    public static final int googleg_disabled_color_18 = 2131165337;
    public static final int googleg_standard_color_18 = 2131165338;
    /**
     * AboutDialogs uses this for the entry tagged "hangar", one of the entries added in both
     * modes.
     */
    public static final int hangar128 = 2131165339;
    public static final int hangar_logo_main = 2131165340;
    public static final int hangar_round_logo = 2131165341;
    public static final int hangar_round_logo_yt = 2131165342;
    public static final int hs_achievement = 2131165343;
    /**
     * This group is irregular: 2131165344, 2131165348, 2131165351 and 2131165354 leave gaps of
     * three, two and two values, then 2131165359 skips four more before a plain run to 2131165363.
     */
    public static final int ic_assignment_black_48dp = 2131165344;
    public static final int ic_error_black_48dp = 2131165348;
    public static final int ic_lock_black_48dp = 2131165351;
    public static final int ic_microphone_variant_black_48dp = 2131165354;
    public static final int ic_rss_feed_black_48dp = 2131165359;
    public static final int ic_skull_black_48dp = 2131165360;
    public static final int ic_undo_black_48dp = 2131165361;
    public static final int ic_video_black_48dp = 2131165362;
    public static final int ic_wallpaper_black_48dp = 2131165363;
    /**
     * Read only by the first funding entry in AboutDialogs, which is built only when marketId is
     * not "2" and minimalMode is false.
     */
    public static final int img_patreon = 2131165366;
    public static final int ind_export = 2131165367;
    /**
     * Used by the entry tagged "contact", which AboutDialogs always adds, so this number is
     * compiled into every about dialog's list.
     */
    public static final int ind_mail = 2131165368;
    /**
     * Used only by the entry tagged "donate", under the same marketId and minimalMode checks as
     * the other funding entry.
     */
    public static final int ind_money = 2131165369;
    public static final int ind_upgrade = 2131165370;
    /**
     * Skips 2131165371, then the logo_file_type_ fields run without a gap from 2131165372 to
     * 2131165417: forty-six values, and mf_native_download continues the run at 2131165418.
     */
    public static final int logo_file_type_aacfi = 2131165372;
    public static final int logo_file_type_act = 2131165373;
    public static final int logo_file_type_amk = 2131165374;
    public static final int logo_file_type_anb = 2131165375;
    public static final int logo_file_type_ant = 2131165376;
    public static final int logo_file_type_anz = 2131165377;
    public static final int logo_file_type_application = 2131165378;
    public static final int logo_file_type_application_android = 2131165379;
    public static final int logo_file_type_application_apple = 2131165380;
    public static final int logo_file_type_application_chrome = 2131165381;
    public static final int logo_file_type_application_web = 2131165382;
    public static final int logo_file_type_application_windows = 2131165383;
    public static final int logo_file_type_audio = 2131165384;
    public static final int logo_file_type_avk = 2131165385;
    public static final int logo_file_type_device_internal = 2131165386;
    public static final int logo_file_type_device_sdcard = 2131165387;
    public static final int logo_file_type_device_usb = 2131165388;
    public static final int logo_file_type_document = 2131165389;
    public static final int logo_file_type_ezd = 2131165390;
    public static final int logo_file_type_ezl = 2131165391;
    public static final int logo_file_type_file = 2131165392;
    public static final int logo_file_type_folder = 2131165393;
    public static final int logo_file_type_font = 2131165394;
    public static final int logo_file_type_image = 2131165395;
    public static final int logo_file_type_lus = 2131165396;
    public static final int logo_file_type_mbe = 2131165397;
    public static final int logo_file_type_mcb = 2131165398;
    public static final int logo_file_type_mcs = 2131165399;
    public static final int logo_file_type_mct = 2131165400;
    public static final int logo_file_type_mcz = 2131165401;
    public static final int logo_file_type_mks = 2131165402;
    public static final int logo_file_type_mlx = 2131165403;
    public static final int logo_file_type_mps = 2131165404;
    public static final int logo_file_type_nes = 2131165405;
    public static final int logo_file_type_nnp = 2131165406;
    public static final int logo_file_type_pdf = 2131165407;
    public static final int logo_file_type_pds = 2131165408;
    public static final int logo_file_type_rar = 2131165409;
    public static final int logo_file_type_rcg = 2131165410;
    public static final int logo_file_type_shortcut = 2131165411;
    public static final int logo_file_type_text = 2131165412;
    public static final int logo_file_type_tgz = 2131165413;
    public static final int logo_file_type_vcf = 2131165414;
    public static final int logo_file_type_video = 2131165415;
    public static final int logo_file_type_wvp = 2131165416;
    public static final int logo_file_type_zip = 2131165417;
    public static final int mf_native_download = 2131165418;
    /**
     * Jumps from 2131165418 to 2131165429, leaving ten values unused, then the nav_ fields run by
     * one up to nav_zerobars at 2131165480: fifty-two fields, since 2131165480 − 2131165429 + 1 =
     * 52.
     */
    public static final int nav_achievements = 2131165429;
    public static final int nav_add = 2131165430;
    public static final int nav_audio = 2131165431;
    public static final int nav_back = 2131165432;
    public static final int nav_calculator = 2131165433;
    public static final int nav_camera = 2131165434;
    public static final int nav_clear = 2131165435;
    public static final int nav_contactinfo = 2131165436;
    public static final int nav_copy = 2131165437;
    public static final int nav_crop = 2131165438;
    public static final int nav_delete = 2131165439;
    public static final int nav_emoji = 2131165440;
    public static final int nav_emoji2 = 2131165441;
    public static final int nav_export = 2131165442;
    public static final int nav_fanmail = 2131165443;
    public static final int nav_flag = 2131165444;
    public static final int nav_fourbars = 2131165445;
    public static final int nav_fullscreen = 2131165446;
    public static final int nav_help = 2131165447;
    public static final int nav_highlight = 2131165448;
    public static final int nav_import = 2131165449;
    public static final int nav_important = 2131165450;
    public static final int nav_library = 2131165451;
    public static final int nav_like = 2131165452;
    public static final int nav_list = 2131165453;
    public static final int nav_map = 2131165454;
    public static final int nav_move = 2131165455;
    public static final int nav_new = 2131165456;
    public static final int nav_no_crop = 2131165457;
    public static final int nav_open = 2131165458;
    public static final int nav_page = 2131165459;
    public static final int nav_people = 2131165460;
    public static final int nav_play = 2131165461;
    public static final int nav_premium = 2131165462;
    public static final int nav_preview = 2131165463;
    public static final int nav_previewlink = 2131165464;
    public static final int nav_random = 2131165465;
    public static final int nav_rename = 2131165466;
    public static final int nav_rotate = 2131165467;
    public static final int nav_save = 2131165468;
    public static final int nav_savelocal = 2131165469;
    public static final int nav_scores = 2131165470;
    public static final int nav_send = 2131165471;
    public static final int nav_settings = 2131165472;
    public static final int nav_share = 2131165473;
    public static final int nav_shop = 2131165474;
    public static final int nav_sponsor = 2131165475;
    public static final int nav_star = 2131165476;
    public static final int nav_switch = 2131165477;
    public static final int nav_sync = 2131165478;
    public static final int nav_volume = 2131165479;
    public static final int nav_zerobars = 2131165480;
    /**
     * Skips 2131165481, then runs through the notification_ fields to 2131165494, with rotate
     * following at 2131165495.
     */
    public static final int no_avatar = 2131165482;
    public static final int notification_action_background = 2131165483;
    public static final int notification_bg = 2131165484;
    public static final int notification_bg_low = 2131165485;
    public static final int notification_bg_low_normal = 2131165486;
    public static final int notification_bg_low_pressed = 2131165487;
    public static final int notification_bg_normal = 2131165488;
    public static final int notification_bg_normal_pressed = 2131165489;
    public static final int notification_icon_background = 2131165490;
    public static final int notification_template_icon_bg = 2131165491;
    public static final int notification_template_icon_low_bg = 2131165492;
    public static final int notification_tile_bg = 2131165493;
    public static final int notify_panel_notification_icon_bg = 2131165494;
    public static final int rotate = 2131165495;
    /**
     * Skips 2131165496; threedotshoriz then skips 2131165498 and 2131165499, after which values
     * climb by one to the end of the class.
     */
    public static final int slideme_download_button = 2131165497;
    public static final int threedotshoriz = 2131165500;
    public static final int tooltip_frame_dark = 2131165501;
    public static final int tooltip_frame_light = 2131165502;
    /**
     * AboutDialogs passes this same constant for two separate entries, so the value 2131165503
     * appears in both of those calls.
     */
    public static final int twitter = 2131165503;
    public static final int winfeedback = 2131165504;
    public static final int winicon_calendar = 2131165505;
    public static final int winicon_envelope = 2131165506;
    public static final int winicon_font = 2131165507;
    public static final int winicon_merge = 2131165508;
    public static final int winicon_system = 2131165509;
    public static final int winiconallapps = 2131165510;
    public static final int winiconfilter = 2131165511;
    public static final int winiconviewall = 2131165512;
    /**
     * The last and largest value, 2131165513, is 16318134 below Integer.MAX_VALUE, so every
     * constant here fits in an int without overflow.
     */
    public static final int youtube = 2131165513;
}

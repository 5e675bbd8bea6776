/*
 * Gives fixed integer identifiers names, so other code can refer to each one by name instead of
 * writing out the hexadecimal number. Every value begins with 0x7f07 and lies between 0x7f070006
 * and 0x7f070149. No two of the 288 constants share a value, so a value found at run time leads
 * back to exactly one name here. The class holds no mutable state and has no methods; callers only
 * read its fields.
 */
package app.highscores;

/**
 * Each field is a public static final int set from a constant expression, so Java treats it as a
 * compile-time constant. The compiler copies the number into every class that uses it, and these
 * names can serve as case labels in a switch. After changing any value here, recompile every class
 * that refers to it, because classes compiled earlier keep the old number.
 */
public final class DrawableIds {

	/**
	 * This constant is declared ahead of the alphabetical run below, but its value 0x7f070064
	 * falls inside that run, between apemarket_download_button at 0x7f070061 and
	 * baseline_bookmark_black_48dp at 0x7f070066. Before reusing a value near that point, check it
	 * against this line as well as its neighbours below, or two names would share one number.
	 */
	public static final int background = 			0x7f070064;
	
	
	/**
	 * Like background, this pair sits outside the sorted run, yet each value falls between two
	 * neighbours there. 0x7f07009f lies between hangar_round_logo_yt at 0x7f07009e and
	 * ic_assignment_black_48dp at 0x7f0700a0.
	 */
	public static final int hs_achievement = 		0x7f07009f;
	/**
	 * 0x7f0700bb lies between ind_upgrade at 0x7f0700ba and logo_file_type_aacfi at 0x7f0700bc, so
	 * this value fills the only slot between those two neighbours.
	 */
	public static final int locked_achievement = 	0x7f0700bb;
	
	/**
	 * From here to the end of the class, names are in ASCII order and values strictly increase, so
	 * a repeated or misplaced value shows up as a break in the rising sequence. The abc_ group
	 * runs without gaps from 0x7f070006 to 0x7f07005b: 0x5b minus 0x06 plus one gives 86 values,
	 * one for each of its 86 constants.
	 */
	public static final int abc_ab_share_pack_mtrl_alpha = 0x7f070006;
	public static final int abc_action_bar_item_background_material = 0x7f070007;
	public static final int abc_btn_borderless_material = 0x7f070008;
	public static final int abc_btn_check_material = 0x7f070009;
	public static final int abc_btn_check_material_anim = 0x7f07000a;
	public static final int abc_btn_check_to_on_mtrl_000 = 0x7f07000b;
	public static final int abc_btn_check_to_on_mtrl_015 = 0x7f07000c;
	public static final int abc_btn_colored_material = 0x7f07000d;
	public static final int abc_btn_default_mtrl_shape = 0x7f07000e;
	public static final int abc_btn_radio_material = 0x7f07000f;
	public static final int abc_btn_radio_material_anim = 0x7f070010;
	public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f070011;
	public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f070012;
	public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f070013;
	public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f070014;
	public static final int abc_cab_background_internal_bg = 0x7f070015;
	public static final int abc_cab_background_top_material = 0x7f070016;
	public static final int abc_cab_background_top_mtrl_alpha = 0x7f070017;
	public static final int abc_control_background_material = 0x7f070018;
	public static final int abc_dialog_material_background = 0x7f070019;
	public static final int abc_edit_text_material = 0x7f07001a;
	public static final int abc_ic_ab_back_material = 0x7f07001b;
	public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f07001c;
	public static final int abc_ic_clear_material = 0x7f07001d;
	/**
	 * The _mtrl_alpha, _mtrl_am_alpha and _material suffixes only keep names distinct; each suffix
	 * still gets its own consecutive value in this block.
	 */
	public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f07001e;
	public static final int abc_ic_go_search_api_material = 0x7f07001f;
	public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f070020;
	public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f070021;
	public static final int abc_ic_menu_overflow_material = 0x7f070022;
	public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f070023;
	public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f070024;
	public static final int abc_ic_menu_share_mtrl_alpha = 0x7f070025;
	public static final int abc_ic_search_api_material = 0x7f070026;
	public static final int abc_ic_star_black_16dp = 0x7f070027;
	public static final int abc_ic_star_black_36dp = 0x7f070028;
	public static final int abc_ic_star_black_48dp = 0x7f070029;
	public static final int abc_ic_star_half_black_16dp = 0x7f07002a;
	public static final int abc_ic_star_half_black_36dp = 0x7f07002b;
	public static final int abc_ic_star_half_black_48dp = 0x7f07002c;
	public static final int abc_ic_voice_search_api_material = 0x7f07002d;
	public static final int abc_item_background_holo_dark = 0x7f07002e;
	public static final int abc_item_background_holo_light = 0x7f07002f;
	public static final int abc_list_divider_material = 0x7f070030;
	public static final int abc_list_divider_mtrl_alpha = 0x7f070031;
	public static final int abc_list_focused_holo = 0x7f070032;
	public static final int abc_list_longpressed_holo = 0x7f070033;
	public static final int abc_list_pressed_holo_dark = 0x7f070034;
	public static final int abc_list_pressed_holo_light = 0x7f070035;
	public static final int abc_list_selector_background_transition_holo_dark = 0x7f070036;
	public static final int abc_list_selector_background_transition_holo_light = 0x7f070037;
	public static final int abc_list_selector_disabled_holo_dark = 0x7f070038;
	public static final int abc_list_selector_disabled_holo_light = 0x7f070039;
	public static final int abc_list_selector_holo_dark = 0x7f07003a;
	public static final int abc_list_selector_holo_light = 0x7f07003b;
	public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f07003c;
	public static final int abc_popup_background_mtrl_mult = 0x7f07003d;
	public static final int abc_ratingbar_indicator_material = 0x7f07003e;
	public static final int abc_ratingbar_material = 0x7f07003f;
	public static final int abc_ratingbar_small_material = 0x7f070040;
	public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f070041;
	public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f070042;
	public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f070043;
	public static final int abc_scrubber_primary_mtrl_alpha = 0x7f070044;
	public static final int abc_scrubber_track_mtrl_alpha = 0x7f070045;
	public static final int abc_seekbar_thumb_material = 0x7f070046;
	public static final int abc_seekbar_tick_mark_material = 0x7f070047;
	public static final int abc_seekbar_track_material = 0x7f070048;
	public static final int abc_spinner_mtrl_am_alpha = 0x7f070049;
	public static final int abc_spinner_textfield_background_material = 0x7f07004a;
	public static final int abc_switch_thumb_material = 0x7f07004b;
	public static final int abc_switch_track_mtrl_alpha = 0x7f07004c;
	public static final int abc_tab_indicator_material = 0x7f07004d;
	public static final int abc_tab_indicator_mtrl_alpha = 0x7f07004e;
	public static final int abc_text_cursor_material = 0x7f07004f;
	public static final int abc_text_select_handle_left_mtrl_dark = 0x7f070050;
	public static final int abc_text_select_handle_left_mtrl_light = 0x7f070051;
	public static final int abc_text_select_handle_middle_mtrl_dark = 0x7f070052;
	public static final int abc_text_select_handle_middle_mtrl_light = 0x7f070053;
	public static final int abc_text_select_handle_right_mtrl_dark = 0x7f070054;
	public static final int abc_text_select_handle_right_mtrl_light = 0x7f070055;
	public static final int abc_textfield_activated_mtrl_alpha = 0x7f070056;
	public static final int abc_textfield_default_mtrl_alpha = 0x7f070057;
	public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f070058;
	public static final int abc_textfield_search_default_mtrl_alpha = 0x7f070059;
	public static final int abc_textfield_search_material = 0x7f07005a;
	/**
	 * This is the last abc_ constant and the top of the gap-free block that began at 0x7f070006;
	 * the next value, 0x7f07005c, starts the following group.
	 */
	public static final int abc_vector_test = 0x7f07005b;
	/**
	 * ASCII order puts this two-letter name after every abc_ name, because m sorts after b. Its
	 * value therefore continues directly from the abc_ block, one step past 0x7f07005b.
	 */
	public static final int am = 0x7f07005c;
	public static final int amazon_download_button = 0x7f07005d;
	public static final int android_download_button = 0x7f07005e;
	/**
	 * The underscore sorts before the letter m in ASCII, so ape_apps_128 and ape_logo come before
	 * apemarket_download_button, and their values rise in the same order.
	 */
	public static final int ape_apps_128 = 0x7f07005f;
	public static final int ape_logo = 0x7f070060;
	public static final int apemarket_download_button = 0x7f070061;
	/**
	 * The baseline_ group fills 0x7f070066 through 0x7f070073, which is 14 consecutive values for
	 * 14 constants. It starts two steps after apemarket_download_button; one of the two skipped
	 * values is background's 0x7f070064.
	 */
	public static final int baseline_bookmark_black_48dp = 0x7f070066;
	public static final int baseline_description_black_48dp = 0x7f070067;
	public static final int baseline_directions_black_48dp = 0x7f070068;
	public static final int baseline_fiber_manual_record_black_48dp = 0x7f070069;
	public static final int baseline_gavel_black_48dp = 0x7f07006a;
	public static final int baseline_home_black_48dp = 0x7f07006b;
	public static final int baseline_location_off_black_48dp = 0x7f07006c;
	public static final int baseline_location_on_black_48dp = 0x7f07006d;
	public static final int baseline_movie_creation_black_48dp = 0x7f07006e;
	public static final int baseline_no_encryption_black_48dp = 0x7f07006f;
	public static final int baseline_notes_black_48dp = 0x7f070070;
	public static final int baseline_notifications_black_48dp = 0x7f070071;
	public static final int baseline_person_black_48dp = 0x7f070072;
	public static final int baseline_print_black_48dp = 0x7f070073;
	/**
	 * The eight btn_ constants take 0x7f070074 to 0x7f07007b in order, so the checked, unchecked,
	 * off and on names each have their own value directly after the baseline_ group.
	 */
	public static final int btn_checkbox_checked_mtrl = 0x7f070074;
	public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f070075;
	public static final int btn_checkbox_unchecked_mtrl = 0x7f070076;
	public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f070077;
	public static final int btn_radio_off_mtrl = 0x7f070078;
	public static final int btn_radio_off_to_on_mtrl_animation = 0x7f070079;
	public static final int btn_radio_on_mtrl = 0x7f07007a;
	public static final int btn_radio_on_to_off_mtrl_animation = 0x7f07007b;
	/**
	 * Both check_ names follow the btn_ group directly, at 0x7f07007c and 0x7f07007d.
	 */
	public static final int check_no = 0x7f07007c;
	public static final int check_yes = 0x7f07007d;
	/**
	 * This name and the 18 common_google_signin_ names below form one unbroken run from 0x7f07007e
	 * to 0x7f070090. For the sign-in names, 0x90 minus 0x7f plus one gives 18.
	 */
	public static final int common_full_open_on_phone = 0x7f07007e;
	public static final int common_google_signin_btn_icon_dark = 0x7f07007f;
	public static final int common_google_signin_btn_icon_dark_focused = 0x7f070080;
	public static final int common_google_signin_btn_icon_dark_normal = 0x7f070081;
	public static final int common_google_signin_btn_icon_dark_normal_background = 0x7f070082;
	public static final int common_google_signin_btn_icon_disabled = 0x7f070083;
	public static final int common_google_signin_btn_icon_light = 0x7f070084;
	public static final int common_google_signin_btn_icon_light_focused = 0x7f070085;
	public static final int common_google_signin_btn_icon_light_normal = 0x7f070086;
	public static final int common_google_signin_btn_icon_light_normal_background = 0x7f070087;
	public static final int common_google_signin_btn_text_dark = 0x7f070088;
	public static final int common_google_signin_btn_text_dark_focused = 0x7f070089;
	public static final int common_google_signin_btn_text_dark_normal = 0x7f07008a;
	public static final int common_google_signin_btn_text_dark_normal_background = 0x7f07008b;
	public static final int common_google_signin_btn_text_disabled = 0x7f07008c;
	public static final int common_google_signin_btn_text_light = 0x7f07008d;
	public static final int common_google_signin_btn_text_light_focused = 0x7f07008e;
	public static final int common_google_signin_btn_text_light_normal = 0x7f07008f;
	public static final int common_google_signin_btn_text_light_normal_background = 0x7f070090;
	/**
	 * Values jump here from 0x7f070090 to 0x7f070097, and none of the constants in this class uses
	 * the six values between them. Anything that walks the values in order must not assume each
	 * step is one.
	 */
	public static final int facebook = 0x7f070097;
	public static final int games_controller_grey = 0x7f070098;
	public static final int googleg_disabled_color_18 = 0x7f070099;
	public static final int googleg_standard_color_18 = 0x7f07009a;
	/**
	 * The digit 1 sorts before the underscore in ASCII, so hangar128 comes first among the hangar
	 * names and gets the lowest of their four consecutive values, 0x7f07009b to 0x7f07009e.
	 */
	public static final int hangar128 = 0x7f07009b;
	public static final int hangar_logo_main = 0x7f07009c;
	public static final int hangar_round_logo = 0x7f07009d;
	public static final int hangar_round_logo_yt = 0x7f07009e;
	/**
	 * The ic_ values do not rise one at a time: they go 0x7f0700a0, 0x7f0700a4, 0x7f0700a7,
	 * 0x7f0700aa, 0x7f0700af, then 0x7f0700b0 through 0x7f0700b3. Values skipped between them
	 * belong to no constant in this class.
	 */
	public static final int ic_assignment_black_48dp = 0x7f0700a0;
	public static final int ic_error_black_48dp = 0x7f0700a4;
	public static final int ic_lock_black_48dp = 0x7f0700a7;
	public static final int ic_microphone_variant_black_48dp = 0x7f0700aa;
	public static final int ic_rss_feed_black_48dp = 0x7f0700af;
	public static final int ic_skull_black_48dp = 0x7f0700b0;
	public static final int ic_undo_black_48dp = 0x7f0700b1;
	public static final int ic_video_black_48dp = 0x7f0700b2;
	public static final int ic_wallpaper_black_48dp = 0x7f0700b3;
	/**
	 * img_patreon at 0x7f0700b6 and the four ind_ constants at 0x7f0700b7 to 0x7f0700ba form one
	 * run, which stops just below locked_achievement's 0x7f0700bb near the top of the class.
	 */
	public static final int img_patreon = 0x7f0700b6;
	public static final int ind_export = 0x7f0700b7;
	public static final int ind_mail = 0x7f0700b8;
	public static final int ind_money = 0x7f0700b9;
	public static final int ind_upgrade = 0x7f0700ba;
	/**
	 * The logo_file_type_ group spans 0x7f0700bc to 0x7f0700e9 without gaps: 0xe9 minus 0xbc plus
	 * one gives 46 values for 46 constants. Longer names that share a prefix, such as the
	 * application_ variants, come after the shorter name and get higher values.
	 */
	public static final int logo_file_type_aacfi = 0x7f0700bc;
	public static final int logo_file_type_act = 0x7f0700bd;
	public static final int logo_file_type_amk = 0x7f0700be;
	public static final int logo_file_type_anb = 0x7f0700bf;
	public static final int logo_file_type_ant = 0x7f0700c0;
	public static final int logo_file_type_anz = 0x7f0700c1;
	public static final int logo_file_type_application = 0x7f0700c2;
	public static final int logo_file_type_application_android = 0x7f0700c3;
	public static final int logo_file_type_application_apple = 0x7f0700c4;
	public static final int logo_file_type_application_chrome = 0x7f0700c5;
	public static final int logo_file_type_application_web = 0x7f0700c6;
	public static final int logo_file_type_application_windows = 0x7f0700c7;
	public static final int logo_file_type_audio = 0x7f0700c8;
	public static final int logo_file_type_avk = 0x7f0700c9;
	public static final int logo_file_type_device_internal = 0x7f0700ca;
	public static final int logo_file_type_device_sdcard = 0x7f0700cb;
	public static final int logo_file_type_device_usb = 0x7f0700cc;
	public static final int logo_file_type_document = 0x7f0700cd;
	public static final int logo_file_type_ezd = 0x7f0700ce;
	public static final int logo_file_type_ezl = 0x7f0700cf;
	public static final int logo_file_type_file = 0x7f0700d0;
	public static final int logo_file_type_folder = 0x7f0700d1;
	public static final int logo_file_type_font = 0x7f0700d2;
	public static final int logo_file_type_image = 0x7f0700d3;
	public static final int logo_file_type_lus = 0x7f0700d4;
	public static final int logo_file_type_mbe = 0x7f0700d5;
	public static final int logo_file_type_mcb = 0x7f0700d6;
	public static final int logo_file_type_mcs = 0x7f0700d7;
	public static final int logo_file_type_mct = 0x7f0700d8;
	public static final int logo_file_type_mcz = 0x7f0700d9;
	public static final int logo_file_type_mks = 0x7f0700da;
	public static final int logo_file_type_mlx = 0x7f0700db;
	public static final int logo_file_type_mps = 0x7f0700dc;
	public static final int logo_file_type_nes = 0x7f0700dd;
	public static final int logo_file_type_nnp = 0x7f0700de;
	public static final int logo_file_type_pdf = 0x7f0700df;
	public static final int logo_file_type_pds = 0x7f0700e0;
	public static final int logo_file_type_rar = 0x7f0700e1;
	public static final int logo_file_type_rcg = 0x7f0700e2;
	public static final int logo_file_type_shortcut = 0x7f0700e3;
	public static final int logo_file_type_text = 0x7f0700e4;
	public static final int logo_file_type_tgz = 0x7f0700e5;
	public static final int logo_file_type_vcf = 0x7f0700e6;
	public static final int logo_file_type_video = 0x7f0700e7;
	public static final int logo_file_type_wvp = 0x7f0700e8;
	public static final int logo_file_type_zip = 0x7f0700e9;
	/**
	 * The mf_ value 0x7f0700ea ends the logo run. The next constant jumps to 0x7f0700f5, so ten
	 * values in between belong to no name here.
	 */
	public static final int mf_native_download = 0x7f0700ea;
	/**
	 * The nav_ group covers 0x7f0700f5 to 0x7f070128 in a single unbroken run, 52 values for 52
	 * constants. Shorter names sort before longer ones with the same start, as nav_emoji before
	 * nav_emoji2 and nav_save before nav_savelocal.
	 */
	public static final int nav_achievements = 0x7f0700f5;
	public static final int nav_add = 0x7f0700f6;
	public static final int nav_audio = 0x7f0700f7;
	public static final int nav_back = 0x7f0700f8;
	public static final int nav_calculator = 0x7f0700f9;
	public static final int nav_camera = 0x7f0700fa;
	public static final int nav_clear = 0x7f0700fb;
	public static final int nav_contactinfo = 0x7f0700fc;
	public static final int nav_copy = 0x7f0700fd;
	public static final int nav_crop = 0x7f0700fe;
	public static final int nav_delete = 0x7f0700ff;
	public static final int nav_emoji = 0x7f070100;
	public static final int nav_emoji2 = 0x7f070101;
	public static final int nav_export = 0x7f070102;
	public static final int nav_fanmail = 0x7f070103;
	public static final int nav_flag = 0x7f070104;
	public static final int nav_fourbars = 0x7f070105;
	public static final int nav_fullscreen = 0x7f070106;
	public static final int nav_help = 0x7f070107;
	public static final int nav_highlight = 0x7f070108;
	public static final int nav_import = 0x7f070109;
	public static final int nav_important = 0x7f07010a;
	public static final int nav_library = 0x7f07010b;
	public static final int nav_like = 0x7f07010c;
	public static final int nav_list = 0x7f07010d;
	public static final int nav_map = 0x7f07010e;
	public static final int nav_move = 0x7f07010f;
	public static final int nav_new = 0x7f070110;
	/**
	 * ASCII order compares nav_new and nav_no_crop at their sixth character, where e comes before
	 * o. That is why nav_no_crop follows nav_new and takes the next value, 0x7f070111.
	 */
	public static final int nav_no_crop = 0x7f070111;
	public static final int nav_open = 0x7f070112;
	public static final int nav_page = 0x7f070113;
	public static final int nav_people = 0x7f070114;
	public static final int nav_play = 0x7f070115;
	public static final int nav_premium = 0x7f070116;
	public static final int nav_preview = 0x7f070117;
	public static final int nav_previewlink = 0x7f070118;
	public static final int nav_random = 0x7f070119;
	public static final int nav_rename = 0x7f07011a;
	public static final int nav_rotate = 0x7f07011b;
	public static final int nav_save = 0x7f07011c;
	public static final int nav_savelocal = 0x7f07011d;
	public static final int nav_scores = 0x7f07011e;
	public static final int nav_send = 0x7f07011f;
	public static final int nav_settings = 0x7f070120;
	public static final int nav_share = 0x7f070121;
	public static final int nav_shop = 0x7f070122;
	public static final int nav_sponsor = 0x7f070123;
	public static final int nav_star = 0x7f070124;
	public static final int nav_switch = 0x7f070125;
	public static final int nav_sync = 0x7f070126;
	public static final int nav_volume = 0x7f070127;
	public static final int nav_zerobars = 0x7f070128;
	/**
	 * The value steps over 0x7f070129, from nav_zerobars at 0x7f070128 to 0x7f07012a, then rises
	 * one at a time through the notification_ names.
	 */
	public static final int no_avatar = 0x7f07012a;
	/**
	 * The eleven notification_ constants fill 0x7f07012b to 0x7f070135.
	 * notify_panel_notification_icon_bg then takes 0x7f070136 because notify sorts after
	 * notification.
	 */
	public static final int notification_action_background = 0x7f07012b;
	public static final int notification_bg = 0x7f07012c;
	public static final int notification_bg_low = 0x7f07012d;
	public static final int notification_bg_low_normal = 0x7f07012e;
	public static final int notification_bg_low_pressed = 0x7f07012f;
	public static final int notification_bg_normal = 0x7f070130;
	public static final int notification_bg_normal_pressed = 0x7f070131;
	public static final int notification_icon_background = 0x7f070132;
	public static final int notification_template_icon_bg = 0x7f070133;
	public static final int notification_template_icon_low_bg = 0x7f070134;
	public static final int notification_tile_bg = 0x7f070135;
	public static final int notify_panel_notification_icon_bg = 0x7f070136;
	/**
	 * From rotate onward the values step unevenly. They go 0x7f070137, then 0x7f070139, then
	 * 0x7f07013c, and after that they rise by one to the end of the class.
	 */
	public static final int rotate = 0x7f070137;
	public static final int slideme_download_button = 0x7f070139;
	public static final int threedotshoriz = 0x7f07013c;
	public static final int tooltip_frame_dark = 0x7f07013d;
	public static final int tooltip_frame_light = 0x7f07013e;
	public static final int twitter = 0x7f07013f;
	public static final int winfeedback = 0x7f070140;
	/**
	 * The underscore sorts before lower-case letters in ASCII. So the five winicon_ names, at
	 * 0x7f070141 to 0x7f070145, come before winiconallapps, winiconfilter and winiconviewall,
	 * which take 0x7f070146 to 0x7f070148.
	 */
	public static final int winicon_calendar = 0x7f070141;
	public static final int winicon_envelope = 0x7f070142;
	public static final int winicon_font = 0x7f070143;
	public static final int winicon_merge = 0x7f070144;
	public static final int winicon_system = 0x7f070145;
	public static final int winiconallapps = 0x7f070146;
	public static final int winiconfilter = 0x7f070147;
	public static final int winiconviewall = 0x7f070148;
	/**
	 * Holds the largest value in the class, 0x7f070149. Across all 288 constants, 0x149 minus
	 * 0x006 plus one gives 324 values in range, so 36 values in that span belong to no name here.
	 */
	public static final int youtube = 0x7f070149;
}

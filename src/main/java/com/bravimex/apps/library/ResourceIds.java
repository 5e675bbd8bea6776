/*
 * Holds only public static final int fields and no methods, so every use elsewhere is a direct
 * read of a named number. Names are listed in plain character order, where uppercase letters and
 * digits sort before the underscore and "10" sorts before "2". Values rise strictly from the first
 * field to the last, so no two fields share a value. Each field is a compile-time constant, so
 * callers can use them as case labels in one switch without a duplicate-label error.
 */
package com.bravimex.apps.library;

/**
 * Because each field has a constant initializer, the Java compiler copies its value into any class
 * that reads it. Changing a number here takes effect in other classes only after they are
 * recompiled too. The class is final, so no subclass can add to or hide these names.
 */
public final class ResourceIds {
    public static final int aana_app_icon = 2131230730;
    public static final int aana_app_name = 2131230731;
    public static final int aana_app_price = 2131230732;
    public static final int aana_app_qr_code = 2131230733;
    public static final int aana_app_store = 2131230734;
    public static final int aana_bg = 2131230735;
    public static final int aana_download_button = 2131230736;
    /**
     * The numeric suffixes follow text order, not counting order. For example, _1 is 2131230739,
     * _10 through _19 follow at 2131230740 to 2131230749, and _2 only comes at 2131230750. So the
     * value for index n cannot be found as _0 plus n. Code that needs action n by index should map
     * it explicitly to the named field.
     */
    public static final int accessibility_action_clickable_span = 2131230737;
    public static final int accessibility_custom_action_0 = 2131230738;
    public static final int accessibility_custom_action_1 = 2131230739;
    public static final int accessibility_custom_action_10 = 2131230740;
    public static final int accessibility_custom_action_11 = 2131230741;
    public static final int accessibility_custom_action_12 = 2131230742;
    public static final int accessibility_custom_action_13 = 2131230743;
    public static final int accessibility_custom_action_14 = 2131230744;
    public static final int accessibility_custom_action_15 = 2131230745;
    public static final int accessibility_custom_action_16 = 2131230746;
    public static final int accessibility_custom_action_17 = 2131230747;
    public static final int accessibility_custom_action_18 = 2131230748;
    public static final int accessibility_custom_action_19 = 2131230749;
    public static final int accessibility_custom_action_2 = 2131230750;
    public static final int accessibility_custom_action_20 = 2131230751;
    public static final int accessibility_custom_action_21 = 2131230752;
    public static final int accessibility_custom_action_22 = 2131230753;
    public static final int accessibility_custom_action_23 = 2131230754;
    public static final int accessibility_custom_action_24 = 2131230755;
    public static final int accessibility_custom_action_25 = 2131230756;
    public static final int accessibility_custom_action_26 = 2131230757;
    public static final int accessibility_custom_action_27 = 2131230758;
    public static final int accessibility_custom_action_28 = 2131230759;
    public static final int accessibility_custom_action_29 = 2131230760;
    public static final int accessibility_custom_action_3 = 2131230761;
    public static final int accessibility_custom_action_30 = 2131230762;
    public static final int accessibility_custom_action_31 = 2131230763;
    public static final int accessibility_custom_action_4 = 2131230764;
    public static final int accessibility_custom_action_5 = 2131230765;
    public static final int accessibility_custom_action_6 = 2131230766;
    public static final int accessibility_custom_action_7 = 2131230767;
    public static final int accessibility_custom_action_8 = 2131230768;
    public static final int accessibility_custom_action_9 = 2131230769;
    /**
     * action0 (2131230770) sits ahead of action_bar (2131230771) because the digit 0 sorts before
     * the underscore. The same rule puts actions after action_text.
     */
    public static final int action0 = 2131230770;
    public static final int action_bar = 2131230771;
    public static final int action_bar_activity_content = 2131230772;
    public static final int action_bar_container = 2131230773;
    public static final int action_bar_root = 2131230774;
    public static final int action_bar_spinner = 2131230775;
    public static final int action_bar_subtitle = 2131230776;
    public static final int action_bar_title = 2131230777;
    public static final int action_container = 2131230778;
    public static final int action_context_bar = 2131230779;
    public static final int action_divider = 2131230780;
    public static final int action_image = 2131230781;
    public static final int action_menu_divider = 2131230782;
    public static final int action_menu_presenter = 2131230783;
    public static final int action_mode_bar = 2131230784;
    public static final int action_mode_bar_stub = 2131230785;
    public static final int action_mode_close_button = 2131230786;
    public static final int action_text = 2131230787;
    public static final int actions = 2131230788;
    public static final int activity_chooser_view_content = 2131230789;
    /**
     * The run of consecutive values breaks here: activity_chooser_view_content is 2131230789 but
     * add is 2131230792. Since gaps like this recur through the list, no field's value can be
     * worked out from its neighbour by adding one.
     */
    public static final int add = 2131230792;
    public static final int adjust_height = 2131230793;
    public static final int adjust_width = 2131230794;
    public static final int alertTitle = 2131230795;
    public static final int async = 2131230798;
    public static final int auto = 2131230799;
    public static final int blocking = 2131230802;
    public static final int bottom = 2131230803;
    public static final int browser_actions_header_text = 2131230804;
    public static final int browser_actions_menu_item_icon = 2131230805;
    public static final int browser_actions_menu_item_text = 2131230806;
    public static final int browser_actions_menu_items = 2131230807;
    public static final int browser_actions_menu_view = 2131230808;
    /**
     * The three btnApeAppsLogin fields follow the browser_ fields because "br" sorts before "bt".
     * btnFeedbackCancel and btnFeedbackSubmit follow them, since capital A sorts before capital F.
     */
    public static final int btnApeAppsLoginNewAccount = 2131230809;
    public static final int btnApeAppsLoginSignIn = 2131230810;
    public static final int btnApeAppsLoginWhatsThis = 2131230811;
    public static final int btnFeedbackCancel = 2131230812;
    public static final int btnFeedbackSubmit = 2131230813;
    public static final int buttonPanel = 2131230814;
    public static final int button_tv_ad_dismiss = 2131230815;
    public static final int button_tv_ad_download = 2131230816;
    public static final int cancel_action = 2131230818;
    public static final int category_last_update = 2131230820;
    public static final int checkbox = 2131230825;
    public static final int checked = 2131230826;
    public static final int chronometer = 2131230832;
    public static final int color_opacity_seeker = 2131230837;
    public static final int color_picker_colors_layout = 2131230838;
    public static final int color_picker_opacity_layout = 2131230839;
    public static final int content = 2131230842;
    public static final int contentPanel = 2131230843;
    public static final int custom = 2131230845;
    public static final int customPanel = 2131230846;
    public static final int dark = 2131230848;
    public static final int decor_content_parent = 2131230850;
    public static final int default_activity_button = 2131230851;
    public static final int dialog_button = 2131230857;
    public static final int edit_query = 2131230863;
    public static final int end = 2131230864;
    public static final int end_padder = 2131230865;
    /**
     * Password (2131230868) comes before Username (2131230869) only because of text order. Their
     * values say nothing about where the two fields appear on screen or the order they are filled
     * in.
     */
    public static final int etApeAppsLoginPassword = 2131230868;
    public static final int etApeAppsLoginUsername = 2131230869;
    public static final int etFeedbackContent = 2131230870;
    public static final int expand_activities_button = 2131230872;
    public static final int expanded_menu = 2131230873;
    public static final int feedbackBackgroundHolder = 2131230876;
    public static final int forever = 2131230884;
    public static final int gone = 2131230887;
    public static final int group_divider = 2131230888;
    public static final int home = 2131230891;
    public static final int icon = 2131230899;
    public static final int icon_group = 2131230900;
    public static final int icon_only = 2131230901;
    public static final int image = 2131230903;
    public static final int info = 2131230904;
    public static final int invisible = 2131230905;
    public static final int italic = 2131230906;
    public static final int item_touch_helper_previous_elevation = 2131230907;
    public static final int ivApeAppsLoginIcon = 2131230908;
    public static final int iv_nav_feature = 2131230910;
    public static final int iv_tv_ad_icon = 2131230911;
    public static final int left = 2131230914;
    public static final int light = 2131230915;
    public static final int line1 = 2131230916;
    public static final int line3 = 2131230917;
    public static final int listMode = 2131230918;
    public static final int list_item = 2131230919;
    public static final int llApeAppsLoginButtonHolder = 2131230920;
    public static final int lv_items = 2131230922;
    public static final int media_actions = 2131230924;
    public static final int message = 2131230925;
    /**
     * The five mfna fields run without a gap from 2131230926 to 2131230930. After them the list
     * jumps to multiply at 2131230959, a gap of 29 values.
     */
    public static final int mfna_app_icon = 2131230926;
    public static final int mfna_app_name = 2131230927;
    public static final int mfna_app_store = 2131230928;
    public static final int mfna_cta = 2131230929;
    public static final int mfna_rating = 2131230930;
    public static final int multiply = 2131230959;
    public static final int navbar_ad_indicator = 2131230961;
    public static final int navbar_divider = 2131230962;
    public static final int navbar_icon = 2131230963;
    public static final int navbar_item_text = 2131230964;
    public static final int navbar_overall_holder = 2131230965;
    public static final int navbar_progress_meter = 2131230966;
    public static final int navbar_social_area = 2131230967;
    public static final int navbar_social_area_facebook = 2131230968;
    public static final int navbar_social_area_hangar = 2131230969;
    public static final int navbar_social_area_twitter = 2131230970;
    public static final int navbar_social_area_youtube = 2131230971;
    /**
     * The seven ndf fields run without a gap from 2131230973 to 2131230979, in alphabetical order
     * of suffix. As elsewhere, that order does not reflect how the items are laid out or used.
     */
    public static final int ndf_background_holder = 2131230973;
    public static final int ndf_buttons_area = 2131230974;
    public static final int ndf_icon = 2131230975;
    public static final int ndf_message = 2131230976;
    public static final int ndf_seek_status = 2131230977;
    public static final int ndf_slider = 2131230978;
    public static final int ndf_title = 2131230979;
    public static final int nl_iv_icon = 2131230981;
    public static final int nl_ll_overflow = 2131230982;
    public static final int nl_progress_bar = 2131230983;
    public static final int nl_tv_description = 2131230984;
    public static final int nl_tv_status = 2131230985;
    public static final int nl_tv_title = 2131230986;
    public static final int nlo_icon = 2131230987;
    public static final int nlo_post_heading = 2131230988;
    public static final int nlo_pre_heading = 2131230989;
    public static final int nlv_background_holder = 2131230990;
    public static final int nlv_dismiss_button = 2131230991;
    public static final int nlv_list = 2131230992;
    public static final int nlv_title = 2131230993;
    public static final int none = 2131230995;
    public static final int normal = 2131230996;
    public static final int notification_background = 2131230997;
    public static final int notification_main_column = 2131230998;
    public static final int notification_main_column_container = 2131230999;
    public static final int off = 2131231000;
    public static final int on = 2131231001;
    public static final int packed = 2131231003;
    public static final int parent = 2131231005;
    public static final int parentPanel = 2131231006;
    public static final int pbLoadingProgress = 2131231009;
    public static final int percent = 2131231012;
    /**
     * The 42 pickColor fields share one contiguous block, 2131231013 to 2131231054, but in text
     * order of their suffix. pickColor1 is 2131231013 and pickColor10 is 2131231014, while
     * pickColor2 is 2131231024 and pickColor9 is the last at 2131231054. A loop over colour
     * numbers 1 to 42 therefore cannot use pickColor1 plus an offset; it needs an explicit array
     * or switch that names each field.
     */
    public static final int pickColor1 = 2131231013;
    public static final int pickColor10 = 2131231014;
    public static final int pickColor11 = 2131231015;
    public static final int pickColor12 = 2131231016;
    public static final int pickColor13 = 2131231017;
    public static final int pickColor14 = 2131231018;
    public static final int pickColor15 = 2131231019;
    public static final int pickColor16 = 2131231020;
    public static final int pickColor17 = 2131231021;
    public static final int pickColor18 = 2131231022;
    public static final int pickColor19 = 2131231023;
    public static final int pickColor2 = 2131231024;
    public static final int pickColor20 = 2131231025;
    public static final int pickColor21 = 2131231026;
    public static final int pickColor22 = 2131231027;
    public static final int pickColor23 = 2131231028;
    public static final int pickColor24 = 2131231029;
    public static final int pickColor25 = 2131231030;
    public static final int pickColor26 = 2131231031;
    public static final int pickColor27 = 2131231032;
    public static final int pickColor28 = 2131231033;
    public static final int pickColor29 = 2131231034;
    public static final int pickColor3 = 2131231035;
    public static final int pickColor30 = 2131231036;
    public static final int pickColor31 = 2131231037;
    public static final int pickColor32 = 2131231038;
    public static final int pickColor33 = 2131231039;
    public static final int pickColor34 = 2131231040;
    public static final int pickColor35 = 2131231041;
    public static final int pickColor36 = 2131231042;
    public static final int pickColor37 = 2131231043;
    public static final int pickColor38 = 2131231044;
    public static final int pickColor39 = 2131231045;
    public static final int pickColor4 = 2131231046;
    public static final int pickColor40 = 2131231047;
    public static final int pickColor41 = 2131231048;
    public static final int pickColor42 = 2131231049;
    public static final int pickColor5 = 2131231050;
    public static final int pickColor6 = 2131231051;
    public static final int pickColor7 = 2131231052;
    public static final int pickColor8 = 2131231053;
    public static final int pickColor9 = 2131231054;
    /**
     * profileColorPicker is 2131231056, one past a skipped 2131231055, so it does not extend the
     * pickColor block by a single step.
     */
    public static final int profileColorPicker = 2131231056;
    public static final int progress_circular = 2131231057;
    public static final int progress_horizontal = 2131231058;
    public static final int radio = 2131231059;
    public static final int right = 2131231060;
    public static final int right_icon = 2131231061;
    public static final int right_side = 2131231062;
    public static final int screen = 2131231069;
    public static final int scrollIndicatorDown = 2131231071;
    public static final int scrollIndicatorUp = 2131231072;
    public static final int scrollView = 2131231073;
    public static final int search_badge = 2131231075;
    public static final int search_bar = 2131231076;
    public static final int search_button = 2131231077;
    public static final int search_close_btn = 2131231078;
    public static final int search_edit_frame = 2131231079;
    public static final int search_go_btn = 2131231080;
    public static final int search_mag_icon = 2131231081;
    public static final int search_plate = 2131231082;
    public static final int search_src_text = 2131231083;
    public static final int search_voice_btn = 2131231084;
    public static final int select_dialog_listview = 2131231085;
    public static final int shortcut = 2131231087;
    public static final int spacer = 2131231099;
    public static final int split_action_bar = 2131231100;
    public static final int spread = 2131231101;
    public static final int spread_inside = 2131231102;
    public static final int src_atop = 2131231103;
    public static final int src_in = 2131231104;
    public static final int src_over = 2131231105;
    public static final int standard = 2131231106;
    public static final int start = 2131231107;
    public static final int status_bar_latest_event_content = 2131231108;
    public static final int submenuarrow = 2131231110;
    public static final int submit_area = 2131231111;
    public static final int tabMode = 2131231112;
    /**
     * The eight tag_ fields are contiguous, 2131231113 to 2131231120. tbNoAccountQuestion follows
     * directly at 2131231121, since "ta" sorts before "tb".
     */
    public static final int tag_accessibility_actions = 2131231113;
    public static final int tag_accessibility_clickable_spans = 2131231114;
    public static final int tag_accessibility_heading = 2131231115;
    public static final int tag_accessibility_pane_title = 2131231116;
    public static final int tag_screen_reader_focusable = 2131231117;
    public static final int tag_transition_group = 2131231118;
    public static final int tag_unhandled_key_event_manager = 2131231119;
    public static final int tag_unhandled_key_listeners = 2131231120;
    public static final int tbNoAccountQuestion = 2131231121;
    /**
     * text (2131231124) comes before text2 (2131231125), and textSpacerNoButtons follows at
     * 2131231127 after a gap. That order holds because the digit 2 sorts ahead of capital S.
     */
    public static final int text = 2131231124;
    public static final int text2 = 2131231125;
    public static final int textSpacerNoButtons = 2131231127;
    public static final int textSpacerNoTitle = 2131231128;
    public static final int time = 2131231137;
    public static final int title = 2131231138;
    public static final int titleDividerNoCustom = 2131231139;
    public static final int title_template = 2131231140;
    public static final int top = 2131231143;
    public static final int topPanel = 2131231144;
    /**
     * The eight fields starting with tv and a capital letter fill 2131231151 to 2131231158.
     * tv_tv_ad_description comes after them at 2131231160, because uppercase letters sort before
     * the underscore.
     */
    public static final int tvApeAppsLoginText = 2131231151;
    public static final int tvApeAppsLogoOnLogin = 2131231152;
    public static final int tvDialogTitle = 2131231153;
    public static final int tvErrorMessage = 2131231154;
    public static final int tvFeedbackInfo = 2131231155;
    public static final int tvFeedbackTitle = 2131231156;
    public static final int tvFindUsNavbar = 2131231157;
    public static final int tvSignInDetails = 2131231158;
    public static final int tv_tv_ad_description = 2131231160;
    public static final int unchecked = 2131231161;
    public static final int uniform = 2131231162;
    public static final int up = 2131231164;
    /**
     * The last three fields hold the largest values, ending at wrap_content with 2131231174. Every
     * field lies between 2131230730 and 2131231174, all well within the positive int range. Any
     * new field must keep a value distinct from all others, or a switch using both as case labels
     * would fail to compile.
     */
    public static final int wide = 2131231171;
    public static final int wrap = 2131231173;
    public static final int wrap_content = 2131231174;
}

/*
 * Each constant copies an R.string id when the class is initialised. In a library module R's ids
 * are not compile-time constants, so these are read at run time rather than inlined.
 */
package com.bravimex.apps.library;

/**
 * String resource ids of the library's texts, one int per name, taken from the generated R class.
 */
public final class StringIds {
    /**
     * These five ids belong together by prefix as the auto updater's texts.
     */
    public static final int auto_updater_no_update_header = R.string.auto_updater_no_update_header;
    public static final int auto_updater_no_update_message = R.string.auto_updater_no_update_message;
    public static final int auto_updater_update_available_header = R.string.auto_updater_update_available_header;
    public static final int auto_updater_update_available_prompt = R.string.auto_updater_update_available_prompt;
    public static final int auto_updater_update_available_reason = R.string.auto_updater_update_available_reason;
    /**
     * These are button labels. dialog_ok_option is the one UpgradeDialog uses for its only button.
     */
    public static final int dialog_download = R.string.dialog_download;
    public static final int dialog_harsh_no = R.string.dialog_harsh_no;
    public static final int dialog_ok_option = R.string.dialog_ok_option;
    public static final int dialog_soft_no = R.string.dialog_soft_no;
    public static final int general_greeting = R.string.general_greeting;
    public static final int general_thanks_for = R.string.general_thanks_for;
    /**
     * Header and body of the gplay nag, listed here as body first because the names are sorted.
     */
    public static final int gplay_nag_body = R.string.gplay_nag_body;
    public static final int gplay_nag_header = R.string.gplay_nag_header;
    /**
     * These ids are grouped under the interstitial_helper prefix; the rate_me_nagger pair below
     * likewise shares a prefix.
     */
    public static final int interstitial_helper_no_messages = R.string.interstitial_helper_no_messages;
    public static final int interstitial_helper_no_messages_info = R.string.interstitial_helper_no_messages_info;
    public static final int rate_me_nagger_plea = R.string.rate_me_nagger_plea;
    public static final int rate_me_nagger_title = R.string.rate_me_nagger_title;
}

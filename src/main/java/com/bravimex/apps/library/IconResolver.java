/*
 * Maps a short icon keyword to a drawable resource id, falling back to the star navigation
 * drawable when the keyword is null or not recognised. Matching uses contentEquals, so it is exact
 * and case-sensitive: "Save" or " save" both give the star. The checks are separate ifs rather
 * than an else-if chain, so every comparison runs on each call and the last matching block would
 * win. Each keyword currently appears only once, so at most one block matches.
 */
package com.bravimex.apps.library;

public class IconResolver {

    /**
     * For example, "save" sets iconId to nav_save, every later test fails, and nav_save is
     * returned. "xyz" matches nothing and keeps the star default.
     */
    public static final int getIconResId(String icon)
    {
        // The default stays in place for null, empty or unknown keywords.
        int iconId= DrawableIds.nav_star;

        // Every block repeats the null check, so a null keyword never calls contentEquals and
        // simply falls through to the default.
        if(icon!=null && icon.contentEquals("feedback"))
        {
            iconId= DrawableIds.winfeedback;
        }

        if(icon!=null && icon.contentEquals("merge"))
        {
            iconId= DrawableIds.winicon_merge;
        }

        if(icon!=null && icon.contentEquals("envelope"))
        {
            iconId= DrawableIds.winicon_envelope;
        }

        if(icon!=null && icon.contentEquals("allapps"))
        {
            iconId= DrawableIds.winiconallapps;
        }

        if(icon!=null && icon.contentEquals("viewall"))
        {
            iconId= DrawableIds.winiconviewall;
        }

        if(icon!=null && icon.contentEquals("filter"))
        {
            iconId= DrawableIds.winiconfilter;
        }

        // "threedotshoriz" is matched as one literal word, with no splitting or prefix logic.
        if(icon!=null && icon.contentEquals("threedotshoriz"))
        {
            iconId= DrawableIds.threedotshoriz;
        }

        if(icon!=null && icon.contentEquals("calendar"))
        {
            iconId= DrawableIds.winicon_calendar;
        }

        if(icon!=null && icon.contentEquals("system"))
        {
            iconId= DrawableIds.winicon_system;
        }

        if(icon!=null && icon.contentEquals("yescheck"))
        {
            iconId= DrawableIds.check_yes;
        }

        // "nocheck" and "yescheck" are separate literals that share no prefix handling, so only
        // the exact word picks each check drawable.
        if(icon!=null && icon.contentEquals("nocheck"))
        {
            iconId=DrawableIds.check_no;
        }

        if(icon!=null && icon.contentEquals("font"))
        {
            iconId=DrawableIds.winicon_font;
        }

        if(icon!=null && icon.contentEquals("record"))
        {
            iconId=DrawableIds.baseline_fiber_manual_record_black_48dp;
        }

        if(icon!=null && icon.contentEquals("location"))
        {
            iconId=DrawableIds.baseline_location_on_black_48dp;
        }

        // Exact equality means "nolocation" does not also trigger the "location" block above, and
        // the reverse holds too.
        if(icon!=null && icon.contentEquals("nolocation"))
        {
            iconId=DrawableIds.baseline_location_off_black_48dp;
        }

        if(icon!=null && icon.contentEquals("movie"))
        {
            iconId=DrawableIds.baseline_movie_creation_black_48dp;
        }

        if(icon!=null && icon.contentEquals("notes"))
        {
            iconId=DrawableIds.baseline_notes_black_48dp;
        }

        if(icon!=null && icon.contentEquals("description"))
        {
            iconId=DrawableIds.baseline_description_black_48dp;
        }

        if(icon!=null && icon.contentEquals("bookmark"))
        {
            iconId=DrawableIds.baseline_bookmark_black_48dp;
        }

        if(icon!=null && icon.contentEquals("notifications"))
        {
            iconId=DrawableIds.baseline_notifications_black_48dp;
        }

        if(icon!=null && icon.contentEquals("gavel"))
        {
            iconId=DrawableIds.baseline_gavel_black_48dp;
        }

        if(icon!=null && icon.contentEquals("home"))
        {
            iconId=DrawableIds.baseline_home_black_48dp;
        }

        if(icon!=null && icon.contentEquals("person"))
        {
            iconId=DrawableIds.baseline_person_black_48dp;
        }

        // "unlock" resolves to the no-encryption drawable, not to an unlocked-padlock resource.
        if(icon!=null && icon.contentEquals("unlock"))
        {
            iconId=DrawableIds.baseline_no_encryption_black_48dp;
        }
        if(icon!=null && icon.contentEquals("directions"))
        {
            iconId=DrawableIds.baseline_directions_black_48dp;
        }

        if(icon!=null && icon.contentEquals("print"))
        {
            iconId=DrawableIds.baseline_print_black_48dp;
        }

        if(icon!=null && icon.contentEquals("undo"))
        {
            iconId=DrawableIds.ic_undo_black_48dp;
        }

        if(icon!=null && icon.contentEquals("rss"))
        {
            iconId=DrawableIds.ic_rss_feed_black_48dp;
        }

        if(icon!=null && icon.contentEquals("showresults"))
        {
            iconId=DrawableIds.ic_assignment_black_48dp;
        }

        if(icon!=null && icon.contentEquals("personalize"))
        {
            iconId=DrawableIds.ic_wallpaper_black_48dp;
        }

        // From here on the keywords mostly map to nav_-prefixed drawables, the same family as the
        // star default.
        if(icon!=null && icon.contentEquals("share"))
        {
            iconId=DrawableIds.nav_share;
        }

        if(icon!=null && icon.contentEquals("sponsor"))
        {
            iconId=DrawableIds.nav_sponsor;
        }

        if(icon!=null && icon.contentEquals("fanmail"))
        {
            iconId=DrawableIds.nav_fanmail;
        }

        if(icon!=null && icon.contentEquals("premium"))
        {
            iconId=DrawableIds.nav_premium;
        }

        if(icon!=null && icon.contentEquals("achievements"))
        {
            iconId=DrawableIds.nav_achievements;
        }

        if(icon!=null && icon.contentEquals("scores"))
        {
            iconId=DrawableIds.nav_scores;
        }

        if(icon!=null && icon.contentEquals("import"))
        {
            iconId=DrawableIds.nav_import;
        }

        if(icon!=null && icon.contentEquals("movetofolder"))
        {
            iconId=DrawableIds.nav_move;
        }

        if(icon!=null && icon.contentEquals("page"))
        {
            iconId=DrawableIds.nav_page;
        }

        if(icon!=null && icon.contentEquals("back"))
        {
            iconId=DrawableIds.nav_back;
        }

        if(icon!=null && icon.contentEquals("add"))
        {
            iconId=DrawableIds.nav_add;
        }

        if(icon!=null && icon.contentEquals("delete"))
        {
            iconId=DrawableIds.nav_delete;
        }

        if(icon!=null && icon.contentEquals("export"))
        {
            iconId=DrawableIds.nav_export;
        }

        if(icon!=null && icon.contentEquals("new"))
        {
            iconId=DrawableIds.nav_new;
        }

        if(icon!=null && icon.contentEquals("save"))
        {
            iconId=DrawableIds.nav_save;
        }

        // Two keywords share one drawable: "open" and "folder" both give nav_open.
        if(icon!=null && (icon.contentEquals("open") || icon.contentEquals("folder")))
        {
            iconId=DrawableIds.nav_open;
        }

        if(icon!=null && icon.contentEquals("send"))
        {
            iconId=DrawableIds.nav_send;
        }

        // "clear" and "cancel" both resolve to nav_clear.
        if(icon!=null && (icon.contentEquals("clear") || icon.contentEquals("cancel")))
        {
            iconId=DrawableIds.nav_clear;
        }

        // "emoji2" is compared exactly, so it never also matches the later "emoji" block. The
        // relative order of the two blocks has no effect.
        if(icon!=null && icon.contentEquals("emoji2"))
        {
            iconId=DrawableIds.nav_emoji2;
        }

        if(icon!=null && icon.contentEquals("play"))
        {
            iconId=DrawableIds.nav_play;
        }

        // "rename" and "edit" share nav_rename.
        if(icon!=null && (icon.contentEquals("rename") || icon.contentEquals("edit")))
        {
            iconId=DrawableIds.nav_rename;
        }

        if(icon!=null && icon.contentEquals("volume"))
        {
            iconId=DrawableIds.nav_volume;
        }

        // "info" is mapped to the error drawable, not to a separate info icon.
        if(icon!=null && icon.contentEquals("info"))
        {
            iconId=DrawableIds.ic_error_black_48dp;
        }

        if(icon!=null && icon.contentEquals("contactinfo"))
        {
            iconId=DrawableIds.nav_contactinfo;
        }

        if(icon!=null && icon.contentEquals("important"))
        {
            iconId=DrawableIds.nav_important;
        }

        if(icon!=null && icon.contentEquals("library"))
        {
            iconId=DrawableIds.nav_library;
        }

        if(icon!=null && icon.contentEquals("zerobars"))
        {
            iconId=DrawableIds.nav_zerobars;
        }

        if(icon!=null && icon.contentEquals("help"))
        {
            iconId=DrawableIds.nav_help;
        }

        if(icon!=null && icon.contentEquals("people"))
        {
            iconId=DrawableIds.nav_people;
        }

        if(icon!=null && icon.contentEquals("emoji"))
        {
            iconId=DrawableIds.nav_emoji;
        }

        if(icon!=null && icon.contentEquals("shop"))
        {
            iconId=DrawableIds.nav_shop;
        }

        if(icon!=null && icon.contentEquals("audio"))
        {
            iconId=DrawableIds.nav_audio;
        }

        if(icon!=null && icon.contentEquals("fourbars"))
        {
            iconId=DrawableIds.nav_fourbars;
        }

        if(icon!=null && icon.contentEquals("sync"))
        {
            iconId=DrawableIds.nav_sync;
        }

        if(icon!=null && icon.contentEquals("switch"))
        {
            iconId=DrawableIds.nav_switch;
        }

        if(icon!=null && icon.contentEquals("like"))
        {
            iconId=DrawableIds.nav_like;
        }

        // "refresh" resolves to nav_random; no nav_refresh drawable is referenced here.
        if(icon!=null && icon.contentEquals("refresh"))
        {
            iconId=DrawableIds.nav_random;
        }

        if(icon!=null && icon.contentEquals("list"))
        {
            iconId=DrawableIds.nav_list;
        }

        if(icon!=null && icon.contentEquals("calculator"))
        {
            iconId=DrawableIds.nav_calculator;
        }

        if(icon!=null && icon.contentEquals("map"))
        {
            iconId=DrawableIds.nav_map;
        }

        if(icon!=null && icon.contentEquals("savelocal"))
        {
            iconId=DrawableIds.nav_savelocal;
        }

        if(icon!=null && icon.contentEquals("copy"))
        {
            iconId=DrawableIds.nav_copy;
        }

        if(icon!=null && icon.contentEquals("camera"))
        {
            iconId=DrawableIds.nav_camera;
        }

        if(icon!=null && icon.contentEquals("fullscreen"))
        {
            iconId=DrawableIds.nav_fullscreen;
        }

        if(icon!=null && icon.contentEquals("flag"))
        {
            iconId=DrawableIds.nav_flag;
        }

        if(icon!=null && icon.contentEquals("highlight"))
        {
            iconId=DrawableIds.nav_highlight;
        }

        // "color" reuses nav_highlight, so the "color" and "highlight" keywords produce the same
        // icon.
        if(icon!=null && icon.contentEquals("color"))
        {
            iconId=DrawableIds.nav_highlight;
        }

        if(icon!=null && icon.contentEquals("preview"))
        {
            iconId=DrawableIds.nav_preview;
        }

        if(icon!=null && icon.contentEquals("previewlink"))
        {
            iconId=DrawableIds.nav_previewlink;
        }

        if(icon!=null && icon.contentEquals("settings"))
        {
            iconId=DrawableIds.nav_settings;
        }

        // "rotatecamera" maps to nav_rotate; the two names differ on purpose in this table.
        if(icon!=null && icon.contentEquals("rotatecamera"))
        {
            iconId=DrawableIds.nav_rotate;
        }

        if(icon!=null && icon.contentEquals("crop"))
        {
            iconId=DrawableIds.nav_crop;
        }

        // "backtowindow" maps to nav_no_crop, the counterpart of the "crop" entry above.
        if(icon!=null && icon.contentEquals("backtowindow"))
        {
            iconId=DrawableIds.nav_no_crop;
        }

        if(icon!=null && icon.contentEquals("gplaygames"))
        {
            iconId=DrawableIds.games_controller_grey;
        }

        if(icon!=null && icon.contentEquals("lock"))
        {
            iconId=DrawableIds.ic_lock_black_48dp;
        }

        if(icon!=null && icon.contentEquals("skull"))
        {
            iconId=DrawableIds.ic_skull_black_48dp;
        }

        if(icon!=null && icon.contentEquals("microphone"))
        {
            iconId=DrawableIds.ic_microphone_variant_black_48dp;
        }

        if(icon!=null && icon.contentEquals("video"))
        {
            iconId=DrawableIds.ic_video_black_48dp;
        }

        // Adding a keyword means appending another block. Reusing an existing keyword would not
        // fail; the later block would silently win.
        return iconId;
    }

}

package com.bravimex.apps.library;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.ColorUtils;

/**
 * Themes and theme colours. A colour is the "#rrggbb" string the web app stores as app_theme;
 * one that Color can't parse counts as black, the default theme colour. The apply methods are
 * called before super.onCreate; the non-fullscreen ones also tint the status bar.
 */
public class ThemeUtils {

    public static void applyDarkTheme(Activity activity, String color) {
        activity.setTheme(R.style.Theme_Wac_Dark);
        tintStatusBar(activity, color);
    }

    public static void applyLightTheme(Activity activity, String color) {
        activity.setTheme(R.style.Theme_Wac_Light);
        tintStatusBar(activity, color);
    }

    /**
     * The colour is not used, and the fullscreen themes leave the status bar untinted.
     */
    public static void applyDarkFullscreenTheme(Activity activity, String color) {
        activity.setTheme(R.style.Theme_Wac_Dark_Fullscreen);
    }

    public static void applyLightFullscreenTheme(Activity activity, String color) {
        activity.setTheme(R.style.Theme_Wac_Light_Fullscreen);
    }

    public static int parseThemeColor(String color) {
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
            return Color.BLACK;
        }
    }

    public static boolean isLightColor(String color) {
        // Relative luminance above 0.5 counts as light: "#ffffff" is 1.0, while "#808080" is about
        // 0.22 and counts as dark.
        return ColorUtils.calculateLuminance(parseThemeColor(color)) > 0.5;
    }

    /** The text colour that reads on the given background: "#000000" or "#ffffff". */
    public static String getContrastColor(String color) {
        return isLightColor(color) ? "#000000" : "#ffffff";
    }

    public static void tintActionBar(AppCompatActivity activity, String color) {
        ActionBar bar = activity.getSupportActionBar();
        if (bar != null) {
            bar.setBackgroundDrawable(new ColorDrawable(parseThemeColor(color)));
        }
    }

    /** The status bar takes a darker shade of the colour, as colorPrimaryDark does in the styles. */
    public static void tintStatusBar(Activity activity, String color) {
        // Blends 20% toward black: "#3366cc" becomes "#2851a3".
        activity.getWindow().setStatusBarColor(ColorUtils.blendARGB(parseThemeColor(color), Color.BLACK, 0.2f));
    }

    /** The colour as an opaque "#rrggbb" that Color.parseColor always accepts. */
    public static String toBackgroundColor(String color) {
        // The mask drops alpha and %06x pads to six digits: "#80ff0000" gives "#ff0000", "#00ff00"
        // stays "#00ff00", and anything unparsable gives "#000000".
        return String.format("#%06x", parseThemeColor(color) & 0xffffff);
    }
}

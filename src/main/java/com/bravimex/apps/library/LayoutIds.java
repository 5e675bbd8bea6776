package com.bravimex.apps.library;

/**
 * Layout resource ids of the library's screens, one int per name, taken from the generated R class.
 */
public final class LayoutIds {
    /**
     * Each constant equals the R.layout id of the same name; renaming a layout resource means
     * renaming it here too.
     */
    public static final int activity_image_scanner = R.layout.activity_image_scanner;
    public static final int ape_apps_login = R.layout.ape_apps_login;
    public static final int feedback_dialog = R.layout.feedback_dialog;
    public static final int navbar = R.layout.navbar;
    public static final int navbar_item = R.layout.navbar_item;
}

/*
 * Holds one navigation row's title, target, icon source and color, plus the divider, ad and
 * progress flags that NavbarAdapter reads to shape the row.
 */
package com.bravimex.apps.library;

public class NavbarItem {
    private String title;
    private String target;
    private String iconUrl;
    private String color;
    private int progress = 0;
    private int iconRes;
    private boolean hasDivider = false;
    private boolean adVisible = false;
    private boolean progressVisible = false;

    /**
     * In this resource-icon form iconUrl is null, so the adapter shows iconRes and tints it.
     */
    public NavbarItem(String title, int iconRes, String color, String target) {
        this.title = title;
        iconUrl = null;
        this.color = color;
        this.target = target;
        this.iconRes = iconRes;
    }

    public NavbarItem(String title, String iconUrl, String color, String target) {
        this.title = title;
        this.iconUrl = iconUrl;
        this.color = color;
        this.target = target;
        // The resource id is looked up from the same string, so iconRes is set in this form too.
        // The adapter uses it only when the string neither starts with http nor ends in .png.
        iconRes = IconResolver.getIconResId(iconUrl);
    }

    public String getColor() {
        return color;
    }

    public void setAdVisible(boolean adVisible) {
        this.adVisible = adVisible;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setDivider(boolean b) {
        hasDivider = b;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public boolean isAdVisible() {
        return adVisible;
    }

    public boolean hasDivider() {
        return hasDivider;
    }

    public int getProgress() {
        return progress;
    }

    public String getTarget() {
        return target;
    }

    public String getTitle() {
        return title;
    }

    public boolean isProgressVisible() {
        return progressVisible;
    }
}

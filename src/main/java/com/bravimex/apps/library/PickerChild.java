/*
 * Holds the four texts of one picker entry. The constructor sets them once and there are no
 * setters, so each getter returns exactly what was passed, nulls included.
 */
package com.bravimex.apps.library;

/**
 * One overflow entry of a picker row. The image path may be null.
 */
public class PickerChild {

    private String title;
    private String subtitle;
    private String summary;
    private String imagePath;

    public PickerChild(String title, String subtitle, String summary, String imagePath) {
        this.title = title;
        this.subtitle = subtitle;
        this.summary = summary;
        this.imagePath = imagePath;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getSummary() {
        return summary;
    }

    public String getImagePath() {
        return imagePath;
    }
}

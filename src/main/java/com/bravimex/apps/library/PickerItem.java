/*
 * Carries one choice in a picker list: a display icon, several text fields, optional child
 * entries, a score and a free-form payload string that the code reacting to the choice parses. The
 * three constructors differ only in the icon source and copy the other seven arguments unchanged.
 * ImagePicker stores its action string in payload.
 */
package com.bravimex.apps.library;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * Holds one row of a picker list. Exactly one of resId, icon or imagePath is set, chosen by the
 * constructor; the other two keep their defaults of 0 or null.
 */
public class PickerItem {

    private int resId = 0;
    private Drawable icon = null;
    private String title;
    private String description;
    private String summary;
    private String label;
    private String tag;
    private String payload;
    private String imagePath;
    private int index = 0;
    /**
     * This may be null when the constructor was given null, as ImagePicker does; getChildren then
     * returns null until addChild creates the list.
     */
    private ArrayList<PickerChild> children;
    /**
     * A boxed Float, so setScore can store null and getScore can then return null; every new item
     * starts at 1.0.
     */
    private Float score = 1.0f;

    public PickerItem(int resId, String title, String label, String description, String summary, String tag, ArrayList<PickerChild> children, String payload) {
        this.resId = resId;
        this.title = title;
        this.description = description;
        this.summary = summary;
        this.children = children;
        this.label = label;
        this.tag = tag;
        this.payload = payload;
    }

    public PickerItem(Drawable drawable, String title, String label, String description, String summary, String tag, ArrayList<PickerChild> children, String payload) {
        this.icon = drawable;
        this.title = title;
        this.description = description;
        this.summary = summary;
        this.children = children;
        this.label = label;
        this.tag = tag;
        this.payload = payload;
    }

    /**
     * A bare null as the first argument matches both this and the Drawable constructor, so Java
     * rejects the call as ambiguous unless the null is cast.
     */
    public PickerItem(String imagePath, String title, String label, String description, String summary, String tag, ArrayList<PickerChild> children, String payload) {
        this.imagePath = imagePath;
        this.title = title;
        this.description = description;
        this.summary = summary;
        this.children = children;
        this.label = label;
        this.tag = tag;
        this.payload = payload;
    }

    public String getDescription() {
        return description;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void addChild(PickerChild child) {
        // The list is created lazily, so adding to an item built with null children works. A list
        // passed to the constructor is appended to in place, and the caller holding it sees the
        // new child.
        if (this.children == null) {
            this.children = new ArrayList<>();
        }
        this.children.add(child);
    }

    public void setScore(Float score) {
        this.score = score;
    }

    public Drawable getIcon() {
        return icon;
    }

    public int getResId() {
        return resId;
    }

    public String getImagePath() {
        return imagePath;
    }

    public Float getScore() {
        return score;
    }

    public ArrayList<PickerChild> getChildren() {
        return children;
    }

    public int getIndex() {
        return index;
    }

    public String getSummary() {
        return summary;
    }

    public String getTag() {
        return tag;
    }

    public String getPayload() {
        return payload;
    }

    public String getTitle() {
        return title;
    }

    public String getLabel() {
        return label;
    }
}

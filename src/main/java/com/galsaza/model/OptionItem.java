package com.galsaza.model;

/**
 * One row of a track's options popup.
 */
public class OptionItem {
    public String title;
    public boolean visible;
    public boolean enabled;
    /** What the row does; the click listeners dispatch on it. */
    public int id;
    public int iconRes;
}

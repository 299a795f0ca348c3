package com.galsaza.model;

/** A row of the source menu: a content page, an input to switch to, or a separator. */
public class MenuItem {

    public enum MenuItemType {
        TYPE_CONTENT_GROUP, TYPE_PLM_SWITCHMODE_GROUP, TYPE_SEPERATOR_GROUP, TYPE_PLM_COMING_SOON
    }

    public MenuItemType type = MenuItemType.TYPE_CONTENT_GROUP;
    public String id;
    public String title;
    public int iconResId;

    public MenuItem(int iconResId, String title, String id) {
        this.iconResId = iconResId;
        this.title = title;
        this.id = id;
    }

    public void setType(MenuItemType type) {
        this.type = type;
    }
}

package com.skin;

import cn.oeaudio.oeplayer.R;

import com.galsaza.app.WAApplication;

/** Resource ids looked up by name. */
public class ResIds {

    private static int id(String name, String type) {
        WAApplication app = WAApplication.instance;
        return name == null ? 0 : app.getResources().getIdentifier(name, type, app.getPackageName());
    }

    /** The drawable's id, or R.drawable.global_images when there is none of that name. */
    public static int getDrawableId(String name) {
        int id = id(name, "drawable");
        return id == 0 ? R.drawable.global_images : id;
    }

    /** The string's id, or 0 when there is none of that name. */
    public static int getStringId(String name) {
        return id(name, "string");
    }
}

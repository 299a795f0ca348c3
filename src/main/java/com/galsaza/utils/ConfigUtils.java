package com.galsaza.utils;

/** Build-time switches read while the app starts. */
public class ConfigUtils {

    /** A restricted build keeps its header, title and menu settings as they are; this build is not restricted. */
    public static boolean isRestricted() {
        return false;
    }
}

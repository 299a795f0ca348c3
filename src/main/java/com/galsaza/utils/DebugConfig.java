package com.galsaza.utils;

/** Whether this is a debug build. */
public class DebugConfig {
    public static boolean enabled;
}

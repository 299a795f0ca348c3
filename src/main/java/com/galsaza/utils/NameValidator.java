package com.galsaza.utils;

/**
 * Checks a speaker name the user typed before it is sent to the speaker.
 */
public class NameValidator {

    /** Not empty; letters and digits of any language, underscore, space, '-' and '#'. */
    public static boolean isValidName(String name) {
        return name != null && name.matches("[\\p{L}\\p{N}_ #-]+");
    }

    /** The strict form: not empty; ASCII letters, digits and underscore only. */
    public static boolean isAllowedChars(String name) {
        return name != null && name.matches("[A-Za-z0-9_]+");
    }
}

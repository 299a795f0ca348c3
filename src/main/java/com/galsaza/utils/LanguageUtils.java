package com.galsaza.utils;

import java.util.Locale;

public class LanguageUtils {

    /** The phone's language, as the speaker's Accept-Language header takes it. */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }
}

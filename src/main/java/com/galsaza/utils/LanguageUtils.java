package com.galsaza.utils;

import java.util.Locale;

/**
 * The language the app asks servers and speakers to answer in.
 */
public class LanguageUtils {

    /** The phone's language as a language tag, e.g. "en-US" or "zh-CN". */
    public static String getLanguage() {
        return Locale.getDefault().toLanguageTag();
    }
}

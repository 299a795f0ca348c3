package org.teleal.cling.support.c.a.f;

/**
 * Text written into a queue context: a missing value is written as empty.
 */
public class ContextText {

    public static String orEmpty(String text) {
        return text == null ? "" : text;
    }
}

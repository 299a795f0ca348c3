package com.galsaza.utils.sort;

public class SortKeyUtils {

    /** The text a name sorts by: the name without surrounding blanks, or def when it has none. */
    public static String toSortKey(String name, String def) {
        return name == null || name.trim().length() == 0 ? def : name.trim();
    }
}

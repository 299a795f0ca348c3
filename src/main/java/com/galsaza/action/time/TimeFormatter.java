package com.galsaza.action.time;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeFormatter {

    /** A time in milliseconds since the epoch as yyyy-MM-dd. */
    public static String format(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
    }
}

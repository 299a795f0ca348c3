/*
 * Formats durations as zero-padded hours and minutes, and Unix-second timestamps as a localized
 * "Month D, YYYY" date.
 */
package com.galsaza.utils;

import android.content.res.Resources;

import com.skin.ResourceUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeFormatter {

    /**
     * Leftover seconds are dropped: 3725 gives hour 1 and minute 2, so "01h02m", and 125 gives
     * "00h02m". Hours of 100 or more are printed in full with no cap.
     */
    public static String formatDuration(long seconds) {
        long hour = seconds / 3600;
        long minute = seconds % 3600 / 60;
        if (hour <= 0) {
            return "00h" + (minute < 10 ? "0" : "") + minute + "m";
        } else {
            return (hour < 10 ? "0" : "") + hour + "h" + (minute < 10 ? "0" : "") + minute + "m";
        }
    }

    public static String formatDate(String timestamp, Resources resources) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        // timestamp holds whole seconds as decimal text, and non-numeric input throws
        // NumberFormatException. The value is scaled to milliseconds for Date.
        long t = new Long(timestamp);
        Date d1 = new Date(t * 1000);
        format.format(d1);

        String monthName = "";
        // getMonth is zero-based and uses the default time zone, so the same timestamp can fall on
        // a different day or month on another device.
        switch (d1.getMonth()) {
            case 0:
                monthName = ResourceUtils.getString("qobuz_January");
                break;
            case 1:
                monthName = ResourceUtils.getString("qobuz_February");
                break;
            case 2:
                monthName = ResourceUtils.getString("qobuz_March");
                break;
            case 3:
                monthName = ResourceUtils.getString("qobuz_April");
                break;
            case 4:
                monthName = ResourceUtils.getString("qobuz_May");
                break;

            case 5:
                monthName = ResourceUtils.getString("qobuz_June");
                break;
            case 6:
                monthName = ResourceUtils.getString("qobuz_July");
                break;
            case 7:
                monthName = ResourceUtils.getString("qobuz_August");
                break;
            case 8:
                monthName = ResourceUtils.getString("qobuz_September");
                break;
            case 9:
                monthName = ResourceUtils.getString("qobuz_October");
                break;

            case 10:
                monthName = ResourceUtils.getString("qobuz_November");
                break;
            case 11:
                monthName = ResourceUtils.getString("qobuz_December");
                break;
            default:
                break;
        }


        StringBuffer sb = new StringBuffer();
        // getYear counts from 1900 and getDate is the day of the month, so the result reads like
        // "<month name> 5, <year>", with no padding on the day.
        sb.append(monthName + " " + d1.getDate() + ", " + (d1.getYear() + 1900));
        return sb.toString();
    }

}

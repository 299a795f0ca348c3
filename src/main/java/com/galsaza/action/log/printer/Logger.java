/*
 * Wraps android.util.Log: both log methods write at debug level and print at verbose level, with
 * the fixed tag where none is given, while info, warn and error take the caller's tag.
 * String.valueOf turns a null message into "null".
 */
package com.galsaza.action.log.printer;

import android.util.Log;

/** The app's log, written to the Android log. */
public class Logger {

    private static final String TAG = "OEPlayer";

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void print(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}

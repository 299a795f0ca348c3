package com.galsaza.utils;

import android.app.Activity;
import android.view.WindowManager;

/** Activity helpers. */
public class ActivityUtils {

    /** A page with text input: the keyboard shrinks the page rather than covering it. */
    public static void initActivity(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}

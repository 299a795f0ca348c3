package com.galsaza.utils;

import android.view.ViewGroup;

/** View helpers. */
public class ViewUtils {

    /** Keeps a window's content below the status bar. */
    public static void fitDecorView(ViewGroup decorView) {
        if (decorView.getChildCount() > 0) {
            decorView.getChildAt(0).setFitsSystemWindows(true);
        }
    }
}

package com.galsaza.action.style;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

/** Colours the status bar of the window a view belongs to, with the given system UI flags. */
public class StatusBarStyler {

    public static void apply(View view, int colorRes, int uiFlags) {
        view.setSystemUiVisibility(uiFlags);
        Context c = view.getContext();
        while (!(c instanceof Activity) && c instanceof ContextWrapper) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        if (c instanceof Activity) {
            ((Activity) c).getWindow().setStatusBarColor(view.getResources().getColor(colorRes));
        }
    }
}

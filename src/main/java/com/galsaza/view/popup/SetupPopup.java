package com.galsaza.view.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.theme.ThemeColors;

/**
 * A drop-down panel under a page's setup button; a tap outside closes it.
 */
public class SetupPopup extends PopupWindow {

    public SetupPopup(Activity activity) {
        super(new LinearLayout(activity), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setBackgroundDrawable(new ColorDrawable(ThemeColors.contentBgColor));
        setOutsideTouchable(true);
    }
}

/*
 * Keeps one static dialog reference. Each showDialog first dismisses any open dialog, so at most
 * one is on screen, and then builds a two-button ConfirmDialog3 using the theme's grey and accent
 * colours.
 */
package com.galsaza.view.pagesmsccontent.common.dialog;

import android.app.Activity;

import cn.oeaudio.oeplayer.R;

import com.galsaza.view.dialog.ConfirmDialog3;

import app.theme.ThemeColors;

/** The one question dialog a page shows at a time: cancel on the left, the action on the right. */
public class DialogHelper {

    /**
     * Shared by every caller. dismissDialog clears it, and showDialog replaces it.
     */
    private static ConfirmDialog3 dialog;

    public static void showDialog(Activity activity, String title, String message, String cancelText, String okText,
                                  ConfirmDialog3.ButtonListener listener) {
        dismissDialog();
        // The previous dialog is dismissed even when nothing new is shown, for example with a null
        // or finishing activity.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dialog = new ConfirmDialog3(activity, R.style.CustomDialog);
        dialog.setTitleText(title);
        dialog.setMessage(message);
        dialog.setLeftButton(cancelText, ThemeColors.textGrayColor);
        dialog.setRightButton(okText, ThemeColors.accentColor);
        dialog.setTwoButtonMode(true);
        dialog.setButtonListener(listener);
        dialog.show();
    }

    public static void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when the dialog was no longer showing, so a later call never dismisses a
        // stale dialog.
        dialog = null;
    }
}

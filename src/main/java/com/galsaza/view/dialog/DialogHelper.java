/*
 * Keeps one AlertDialog in a static field. show() closes any earlier dialog before building the
 * next, and dismiss() closes it and forgets it.
 */
package com.galsaza.view.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.galsaza.view.dialog.config.DialogConfig;

/** Shows one message with one button at a time; the button's listener decides when it closes (dismiss). */
public class DialogHelper {

    private static AlertDialog dialog;

    public static void show(DialogConfig config, View.OnClickListener listener) {
        dismiss();
        // The old dialog is already closed, so with no live activity nothing stays on screen.
        if (config.activity == null || config.activity.isFinishing()) {
            return;
        }
        dialog = new AlertDialog.Builder(config.activity).setTitle(config.title).setMessage(config.message)
                .setPositiveButton(config.confirmText, (DialogInterface.OnClickListener) null).create();
        dialog.show();
        // The buttons exist only once the dialog is shown. Setting this click listener replaces
        // the one that would close the dialog, so the listener must call dismiss().
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(config.confirmTextColor);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(listener);
    }

    public static void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}

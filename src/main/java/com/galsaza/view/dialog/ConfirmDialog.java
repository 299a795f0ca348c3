/*
 * Narrows ConfirmDialog2 to a confirm/cancel message. Two-button mode shows or hides Cancel, and
 * its own listener type is adapted onto the parent's.
 */
package com.galsaza.view.dialog;

import android.app.Dialog;
import android.content.Context;

import com.skin.ResourceUtils;

/** A message with Confirm and, in two-button mode, Cancel. */
public class ConfirmDialog extends ConfirmDialog2 {

    public interface ConfirmListener {
        void onConfirm(Dialog dialog);

        void onCancel(Dialog dialog);
    }

    public ConfirmDialog(Context context) {
        super(context);
    }

    public void setTwoButton(boolean two) {
        setCancelVisible(two);
    }

    public void setConfirmText(String text) {
        // Each time the confirm text changes, the Cancel text goes back to the localized default.
        setButtonTexts(text, ResourceUtils.getString("devicelist_Cancel"));
    }

    public void setListener(final ConfirmListener listener) {
        // listener must not be null. Once a listener is set, a click no longer dismisses the
        // dialog, so the listener has to.
        setButtonListener(new ButtonListener() {
            @Override
            public void onConfirm(Dialog dialog) {
                listener.onConfirm(dialog);
            }

            @Override
            public void onCancel(Dialog dialog) {
                listener.onCancel(dialog);
            }
        });
    }
}

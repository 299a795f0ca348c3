package com.galsaza.view.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * A title, a text field and Cancel / Confirm buttons: ConfirmDialog2 in edit mode. Confirm closes
 * it and hands the text on.
 */
public class SimpleInputDialog extends ConfirmDialog2 {

    public interface InputListener {
        void onConfirm(Dialog dialog, String content);
    }

    private InputListener listener;
    private String confirmText = "", cancelText = "";

    public SimpleInputDialog(Context context) {
        super(context);
        setEditMode(true);
        setButtonListener(new ButtonListener() {
            @Override
            public void onConfirm(Dialog dialog) {
                dismiss();
                if (listener != null) {
                    listener.onConfirm(SimpleInputDialog.this, getInputText().toString());
                }
            }

            @Override
            public void onCancel(Dialog dialog) {
                dismiss();
            }
        });
    }

    @Override
    public void setTitle(CharSequence title) {
        setTitleText(String.valueOf(title));
    }

    public void setCancelText(String text) {
        cancelText = text;
        setButtonTexts(confirmText, cancelText);
    }

    public void setConfirmText(String text) {
        confirmText = text;
        setButtonTexts(confirmText, cancelText);
    }

    public void setInputListener(InputListener listener) {
        this.listener = listener;
    }

    /** Empties the text field; the title and button texts stay. */
    @Override
    public void reset() {
        getInputText().clear();
    }
}

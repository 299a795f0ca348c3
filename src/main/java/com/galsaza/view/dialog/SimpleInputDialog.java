package com.galsaza.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.theme.ThemeColors;

/**
 * A title, a text field and Cancel / Confirm buttons. Confirm closes it and hands the text on.
 */
public class SimpleInputDialog extends Dialog {

    public interface InputListener {
        void onConfirm(Dialog dialog, String content);
    }

    private final TextView titleView;
    private final EditText input;
    private final Button cancelButton;
    private final Button confirmButton;
    private InputListener listener;

    public SimpleInputDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(ThemeColors.headerBgColor);
        titleView = new TextView(context);
        titleView.setTextSize(18);
        input = new EditText(context);
        input.setSingleLine(true);
        LinearLayout buttons = new LinearLayout(context);
        cancelButton = new Button(context);
        confirmButton = new Button(context);
        buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, -2, 1));
        buttons.addView(confirmButton, new LinearLayout.LayoutParams(0, -2, 1));
        root.addView(titleView);
        root.addView(input);
        root.addView(buttons);
        titleView.setTextColor(ThemeColors.textPrimaryColor);
        input.setTextColor(ThemeColors.textPrimaryColor);
        setContentView(root);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onConfirm(SimpleInputDialog.this, input.getText().toString());
                }
            }
        });
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setCancelText(String text) {
        cancelButton.setText(text);
    }

    public void setConfirmText(String text) {
        confirmButton.setText(text);
    }

    public void setInputListener(InputListener listener) {
        this.listener = listener;
    }

    /** Empties the text field. */
    public void reset() {
        input.setText("");
    }
}

/*
 * Builds its layout in code: a title, a message, a hidden text field and a row with Cancel and
 * Confirm buttons, coloured from ThemeColors. Callers set it up through the setters after
 * construction, and reset() puts every part back to its default. A click goes to the
 * ButtonListener when one is set, and the dialog closes itself only when none is. attachToContext
 * makes an activity its owner.
 */
package com.galsaza.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skin.ResourceUtils;

import app.theme.ThemeColors;

/**
 * A question with Confirm and Cancel buttons (Cancel can be hidden), an optional icon in the
 * title and an optional text field.
 */
public class ConfirmDialog2 extends Dialog {

    public interface ButtonListener {
        void onConfirm(Dialog dialog);

        void onCancel(Dialog dialog);
    }

    private final TextView titleView;
    private final TextView messageView;
    private final EditText input;
    private final Button confirmButton;
    private final Button cancelButton;
    private ButtonListener listener;

    public ConfirmDialog2(Context context) {
        super(context);
        // This has to come before setContentView, because the platform only accepts window
        // features before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // This is 16 dp in pixels. At density 2.0 it gives 32 px of padding and 16 px between the
        // title and its icon.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(ThemeColors.headerBgColor);
        titleView = new TextView(context);
        titleView.setTextSize(18);
        titleView.setCompoundDrawablePadding(pad / 2);
        messageView = new TextView(context);
        messageView.setPadding(0, pad, 0, pad);
        input = new EditText(context);
        input.setSingleLine(true);
        LinearLayout buttons = new LinearLayout(context);
        cancelButton = new Button(context);
        confirmButton = new Button(context);
        // Each button gets width 0, wrap height (-2) and weight 1, so the two split the row
        // evenly, with Cancel on the left.
        buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, -2, 1));
        buttons.addView(confirmButton, new LinearLayout.LayoutParams(0, -2, 1));
        // The order here is the top-to-bottom order on screen.
        for (View v : new View[]{titleView, messageView, input, buttons}) {
            root.addView(v);
        }
        for (TextView v : new TextView[]{titleView, messageView, input}) {
            v.setTextColor(ThemeColors.textPrimaryColor);
        }
        setContentView(root);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting a listener hands closing over to it: the dialog stays open unless the
                // listener dismisses it.
                if (listener != null) listener.onConfirm(ConfirmDialog2.this);
                else dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onCancel(ConfirmDialog2.this);
                else dismiss();
            }
        });
        // reset() can be overridden. A subclass's version runs here in its place, before that
        // subclass's constructor body.
        input.setVisibility(View.GONE);
        reset();
    }

    /** Back to a plain question: no title or icon, an empty text field, both buttons, closed by a touch outside. */
    public void reset() {
        titleView.setText("");
        titleView.setVisibility(View.GONE);
        // Zero resource ids remove any icon set by setIcon.
        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        messageView.setText("");
        input.setText("");
        // Every reset takes the button texts from the localized strings again, undoing
        // setButtonTexts.
        setButtonTexts(ResourceUtils.getString("devicelist_Confirm"), ResourceUtils.getString("devicelist_Cancel"));
        setCancelVisible(true);
        setDismissOnTouchOutside(true);
    }

    public void setTitleText(String title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    public void setIcon(int resId) {
        titleView.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
        // The title row is shown even when no title text is set, so an icon can stand on its own.
        titleView.setVisibility(View.VISIBLE);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setCancelVisible(boolean visible) {
        cancelButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setDismissOnTouchOutside(boolean dismiss) {
        setCanceledOnTouchOutside(dismiss);
    }

    public void setButtonTexts(String confirm, String cancel) {
        confirmButton.setText(confirm);
        cancelButton.setText(cancel);
    }

    public void setEditMode(boolean edit) {
        input.setVisibility(edit ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns the field's live text, so the value read reflects any later edits or a reset.
     */
    public Editable getInputText() {
        return input.getText();
    }

    public void setButtonListener(ButtonListener listener) {
        this.listener = listener;
    }

    /** Makes the activity the dialog's owner. */
    public void attachToContext(Context context) {
        // Any other context, such as an application context, is ignored, and the owner stays as it
        // was.
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
    }
}

/*
 * Builds a title, a message, a single button and a row of two buttons in code, and starts with the
 * single button showing. The single button takes a plain click listener, while the two buttons
 * forward to a ButtonListener. No click closes the dialog on its own.
 */
package com.galsaza.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog with a title, a message and either one button or two (left and right). The texts may
 * be set before or after show().
 */
public class ConfirmDialog3 extends Dialog {

    /** The left button calls onPositive, the right one onNegative. */
    public interface ButtonListener {
        void onPositive();

        void onNegative();
    }

    private final TextView titleView;
    private final TextView messageView;
    private final Button button;
    private final Button leftButton;
    private final Button rightButton;
    private final LinearLayout twoButtons;
    private ButtonListener buttonListener;

    public ConfirmDialog3(Context context, int style) {
        super(context, style);
        // The views take the dialog's own (themed) context, so their text suits its background.
        context = getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // The title, message, single button and two-button row stack top to bottom in this order.
        root.addView(titleView = new TextView(context));
        root.addView(messageView = new TextView(context));
        root.addView(button = new Button(context));
        twoButtons = new LinearLayout(context);
        // Width 0, wrap height and equal weight give each of the two buttons half the row.
        twoButtons.addView(leftButton = new Button(context), new LinearLayout.LayoutParams(0, -2, 1));
        twoButtons.addView(rightButton = new Button(context), new LinearLayout.LayoutParams(0, -2, 1));
        root.addView(twoButtons);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, a click does nothing.
                if (buttonListener != null) {
                    buttonListener.onPositive();
                }
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonListener != null) {
                    buttonListener.onNegative();
                }
            }
        });
        // The platform's standard dialog button ids let these buttons be found with findViewById.
        leftButton.setId(android.R.id.button1);
        rightButton.setId(android.R.id.button2);
        button.setId(android.R.id.button3);
        setContentView(root);
        // Starts in one-button mode, so the two-button row stays hidden until
        // setTwoButtonMode(true) is called.
        setTwoButtonMode(false);
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    /**
     * color is a colour value, not a resource id.
     */
    public void setButton(String text, int color) {
        button.setText(text);
        button.setTextColor(color);
    }

    public void setLeftButton(String text, int color) {
        leftButton.setText(text);
        leftButton.setTextColor(color);
    }

    public void setRightButton(String text, int color) {
        rightButton.setText(text);
        rightButton.setTextColor(color);
    }

    public void setTwoButtonMode(boolean two) {
        // GONE rather than INVISIBLE, so the hidden part takes up no space.
        button.setVisibility(two ? View.GONE : View.VISIBLE);
        twoButtons.setVisibility(two ? View.VISIBLE : View.GONE);
    }

    /** For the single button. */
    public void setOnButtonClickListener(View.OnClickListener listener) {
        // Replaces any earlier listener. The left and right buttons are not affected.
        button.setOnClickListener(listener);
    }

    public void setButtonListener(ButtonListener listener) {
        buttonListener = listener;
    }
}

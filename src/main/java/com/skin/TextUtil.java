package com.skin;

import android.widget.TextView;

public class TextUtil {

    /** mode 0 shows the text as it is, 1 in upper case. */
    public static void setText(TextView view, CharSequence text, int mode) {
        if (view == null) {
            return;
        }
        view.setText(mode == 1 && text != null ? text.toString().toUpperCase() : text);
    }
}

/*
 * Builds a popup with one row per option from a list of OptionItem. setOptionItems clears and
 * rebuilds the rows on each call. It skips items that are not visible, adds a themed TextView for
 * each of the others, and appends a cancel row only if setOnCancelListener gave a listener
 * beforehand. Row taps report the item's index in the full list given to setOptionItems. The
 * option listener is read when a row is tapped, so it may be set after the rows are built. Cancel
 * text and listener are read while building, so they must be set first. setTrackList only stores
 * the track context for the code that handles the taps.
 */
package com.galsaza.view.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galsaza.model.MusicItem;
import com.galsaza.model.OptionItem;

import java.util.List;

import app.theme.ThemeColors;

/**
 * The options of one track of a list: one row per visible option, a disabled one greyed out.
 */
public class OptionsPopup extends PopupWindow {

    public interface OnDismissListener {
        void onDismissed();
    }

    public interface OnOptionClickListener {
        /** index is the option's position in the list given to setOptionItems. */
        void onOptionClick(int index, List<OptionItem> items);
    }

    /** The list the track comes from, and the track's position in it. */
    public List<MusicItem> musicItems;
    public int selectedIndex;

    private final Activity activity;
    private final LinearLayout rows;
    private OnOptionClickListener clickListener;
    private String cancelText;
    private View.OnClickListener cancelListener;

    public OptionsPopup(Activity activity) {
        // The content is a fresh LinearLayout filling the width and as tall as its rows; true
        // makes the window focusable.
        super(new LinearLayout(activity), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.activity = activity;
        rows = (LinearLayout) getContentView();
        rows.setOrientation(LinearLayout.VERTICAL);
        rows.setBackgroundColor(ThemeColors.contentBgColor);
        // Together with setOutsideTouchable, a background drawable lets a tap outside the window
        // dismiss it.
        setBackgroundDrawable(new ColorDrawable(ThemeColors.contentBgColor));
        setOutsideTouchable(true);
    }

    public void setTrackList(List<MusicItem> tracks, int index) {
        musicItems = tracks;
        selectedIndex = index;
    }

    public void setOptionItems(final List<OptionItem> items) {
        rows.removeAllViews();
        // i counts hidden items too. With items [A hidden, B, C], tapping B reports index 1, not
        // 0.
        for (int i = 0; i < items.size(); i++) {
            OptionItem item = items.get(i);
            if (!item.visible) {
                continue;
            }
            TextView row = new TextView(activity);
            row.setText(item.title);
            row.setTextColor(ThemeColors.textPrimaryColor);
            row.setTextSize(16);
            row.setGravity(Gravity.CENTER_VERTICAL);
            // These values are pixels, while setTextSize(16) is in scaled pixels.
            row.setPadding(32, 24, 32, 24);
            row.setCompoundDrawablePadding(24);
            if (item.iconRes != 0) {
                row.setCompoundDrawablesWithIntrinsicBounds(item.iconRes, 0, 0, 0);
            }
            row.setEnabled(item.enabled);
            // A disabled row takes no taps and is drawn at 40% opacity.
            row.setAlpha(item.enabled ? 1f : 0.4f);
            final int index = i;
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, taps do nothing; the popup does not dismiss itself on
                    // a tap.
                    if (clickListener != null) {
                        clickListener.onOptionClick(index, items);
                    }
                }
            });
            rows.addView(row);
        }
        // Only a listener present at build time adds the row; setting one later needs another
        // setOptionItems call.
        if (cancelListener != null) {
            TextView cancel = new TextView(activity);
            cancel.setText(cancelText);
            cancel.setTextColor(ThemeColors.textPrimaryColor);
            cancel.setTextSize(16);
            cancel.setGravity(Gravity.CENTER);
            cancel.setPadding(32, 24, 32, 24);
            cancel.setOnClickListener(cancelListener);
            rows.addView(cancel);
        }
    }

    /** With a listener, the options end with a Cancel row (the Tidal pages). */
    public void setOnCancelListener(String text, View.OnClickListener listener) {
        cancelText = text;
        cancelListener = listener;
    }

    /**
     * Takes effect only on the next setOptionItems call.
     */
    public void setCancelText(String text) {
        cancelText = text;
    }

    public void setOnOptionClickListener(OnOptionClickListener listener) {
        clickListener = listener;
    }

    public void setOnDismissListener(final OnDismissListener listener) {
        super.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // listener is called without a null check, so pass a non-null one.
                listener.onDismissed();
            }
        });
    }
}

/*
 * Builds a horizontal row of an icon, a text label and a horizontal progress bar whose maximum is
 * 100. Each setter passes its value straight to one of those three child views. getProgress reads
 * the level back from the bar, so the bar itself holds the current value.
 */
package com.views.view.progress;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** The volume pop-up's content: an icon, a label and the level bar. */
public class VolumeView extends LinearLayout {

    private final ImageView icon;
    private final TextView label;
    private final ProgressBar bar;

    public VolumeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        icon = new ImageView(context);
        label = new TextView(context);
        bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        bar.setMax(100);
        // Converts 32 density-independent pixels to pixels, truncating toward zero; on a display
        // with density 2.0 the icon is 64 by 64 pixels.
        int size = (int) (32 * context.getResources().getDisplayMetrics().density);
        addView(icon, new LayoutParams(size, size));
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Width 0 with weight 1 lets the bar take all the width left after the fixed icon and the
        // wrapped label.
        addView(bar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setProgressColor(int color) {
        bar.setProgressTintList(ColorStateList.valueOf(color));
    }

    public void setTextLing(String text) {
        label.setText(text);
    }

    public void setImageResource(int resId) {
        icon.setImageResource(resId);
    }

    public void setProgress(int progress) {
        bar.setProgress(progress);
    }

    public int getProgress() {
        return bar.getProgress();
    }
}

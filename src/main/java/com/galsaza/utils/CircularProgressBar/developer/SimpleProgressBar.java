/*
 * A ProgressBar whose indeterminate drawable is a full-circle CircularProgressDrawable built when
 * the view is constructed. The two shorter constructors chain into the three-argument one, which
 * reads a color from the RotationProgressBar styleable and falls back to ThemeColors.buttonColor.
 */
package com.galsaza.utils.CircularProgressBar.developer;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import app.theme.ThemeColors;

import cn.oeaudio.oeplayer.R;

import com.galsaza.app.WAApplication;

public class SimpleProgressBar extends ProgressBar {


    /**
     * Passes null attributes, so no color is found in the layout and the theme button color is
     * used.
     */
    public SimpleProgressBar(Context context) {
        this(context, null);
    }

    public SimpleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initDrawable(context, attrs, defStyleAttr);
    }

    private void initDrawable(Context context, AttributeSet attrs, int defStyleAttr) {
        if (isInEditMode()) {
            CircularProgressDrawable indeterminateCircularDrawable = new CircularProgressDrawable.Builder().build();
            setIndeterminateDrawable(indeterminateCircularDrawable);
        }

        Resources res = getResources();

        // The TypedArray combines layout attributes with defStyleAttr, and it must be recycled
        // once it has been read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RotationProgressBar, defStyleAttr, 0);

        a.getColor(1, res.getColor(R.color.blue));
        int defaultColor = a.getColor(1, ThemeColors.buttonColor);
        a.recycle();

        // A sweep of 360 draws a closed ring that turns at speed 0.5, and its stroke is 7dp
        // converted to pixels.
        CircularProgressDrawable innerCircularDrawable = new CircularProgressDrawable.Builder()
                .setColor(defaultColor)
                .setSpeed(0.5F)
                .setStartAngle(0.0F)
                .setRotation(0)
                .setStrokeWidth((int) dpToPxValue(7))
                .setSweepAngle(360)
                .build();
        // This call comes after the edit-mode drawable is set, so this ring is the one left in
        // place.
        setIndeterminateDrawable(innerCircularDrawable);

    }

    /**
     * Adding 0.5 lets the caller's int cast round to the nearest pixel: 7dp at density 1.5 gives
     * 10.5 + 0.5 = 11.0, which becomes 11.
     */
    private double dpToPxValue(double dpValue) {
        final float scale = WAApplication.instance.getResources().getDisplayMetrics().density;
        return dpValue * scale + 0.5f;

    }
}

/*
 * A View that draws a ring whose bar grows clockwise from the top, with text centred inside. Each
 * setter stores its value and calls invalidate, and onDraw redraws everything from those fields.
 * onDraw fits a square into the view's shorter side, inset by the stroke width. For a 200x100 px
 * view at density 2, the inset is 12, the size is 100 - 24 = 76 and the bounds are (62, 12, 138,
 * 88).
 */
package com.views.view.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise with the progress, with a text (the percent) in its middle.
 */
public class ProgressWheel extends View {
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress;
    /**
     * A float, so progress / maxProgress below is float division and not integer division.
     */
    private float maxProgress = 100;
    private String text = "";
    private boolean showCircle = true;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        // 6 dp turned into pixels: at density 2 the stroke is 12 px.
        rimPaint.setStrokeWidth(6 * density);
        rimPaint.setColor(Color.GRAY);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(6 * density);
        barPaint.setColor(Color.WHITE);
        circlePaint.setColor(Color.DKGRAY);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(24 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Sets the progress, 0 to the maximum. */
    public void setProgressStardard(int progress) {
        this.progress = progress;
        invalidate();
    }

    public int currentProgress() {
        return progress;
    }

    public void setMaxProgressStandard(float max) {
        maxProgress = max;
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setRimColor(int color) {
        rimPaint.setColor(color);
        invalidate();
    }

    public void setBarColor(int color) {
        barPaint.setColor(color);
        invalidate();
    }

    /** True leaves the inside of the ring unfilled. */
    public void setNotShowCircle(boolean notShow) {
        showCircle = !notShow;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is centred on the oval's edge, so this inset keeps it inside the view.
        float inset = rimPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight()) - 2 * inset;
        bounds.set((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
        if (showCircle) {
            canvas.drawOval(bounds, circlePaint);
        }
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        // -90 degrees is twelve o'clock. progress 25 of 100 sweeps 90 degrees, and values past the
        // maximum are capped at a full circle.
        canvas.drawArc(bounds, -90, 360 * Math.min(1f, progress / maxProgress), false, barPaint);
        // ascent is negative, so subtracting half of (ascent + descent) moves the baseline down to
        // centre the glyphs vertically.
        canvas.drawText(text, bounds.centerX(), bounds.centerY() - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
    }
}

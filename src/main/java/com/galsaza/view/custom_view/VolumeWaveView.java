package com.galsaza.view.custom_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The rings around the talk button: while listening, their size follows the voice level (0..100).
 */
public class VolumeWaveView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int volume;
    private boolean listening;

    public VolumeWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
    }

    public void setPaintColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setVolume(int volume) {
        this.volume = volume;
        invalidate();
    }

    /** true while the talk button is held, false once the request is sent. */
    public void updateAnim(boolean listening) {
        this.listening = listening;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!listening) {
            return;
        }
        float max = Math.min(getWidth(), getHeight()) / 2f;
        for (int ring = 1; ring <= 3; ring++) {
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, max * (0.4f + 0.6f * volume / 100f) * ring / 3, paint);
        }
    }
}

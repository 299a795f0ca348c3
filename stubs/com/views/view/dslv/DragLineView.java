package com.views.view.dslv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stands for the app's line view over the drag-sort list: draws a line between two heights, from
 * the row a dragged row would join to the dragged row.
 */
public class DragLineView extends View {

    private float y1, y2;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DragLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    public void setPointYs(float y1, float y2) {
        this.y1 = y1;
        this.y2 = y2;
        invalidate();
    }

    public void clearPoints() {
        setPointYs(0, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (y1 != y2) {
            float x = getWidth() / 2f;
            canvas.drawLine(x, y1, x, y2, paint);
        }
    }
}

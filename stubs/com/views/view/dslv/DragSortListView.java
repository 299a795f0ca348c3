package com.views.view.dslv;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stands for the app's build of DragSortListView (obfuscated names): hands the work on to the
 * served drag-sort list (com.mobeta.android.dslv), reporting a drag as (source row, row under the
 * float); a drop reaches the served list's own DropListener as (source row, row dropped on).
 */
public class DragSortListView extends com.mobeta.android.dslv.DragSortListView {

    /** Told, while a row is dragged, of its source row and the row under it. */
    public interface b_2 {
        void a(int from, int to);
    }

    View floatView;
    Point floatLoc = new Point();
    int srcPos = -1;
    private boolean switchItemNow = true;

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragListener(final b_2 listener) {
        super.setDragListener(listener == null ? null : new DragListener() {
            @Override
            public void drag(int from, int to) {
                listener.a(srcPos, to);
            }
        });
    }

    /** Whether the rows make way for the dragged row as it moves (the served list always does). */
    public void setSwitchItemNow(boolean now) {
        switchItemNow = now;
    }

    public View getmFloatView() {
        return floatView;
    }

    public Point getmFloatLoc() {
        return floatLoc;
    }

    public int getmFloatViewHeight() {
        return floatView == null ? 0 : floatView.getMeasuredHeight();
    }
}

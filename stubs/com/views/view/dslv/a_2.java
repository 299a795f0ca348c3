package com.views.view.dslv;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.mobeta.android.dslv.DragSortController;

/**
 * Stands for the app's build of the drag-sort controller (obfuscated names) on the served one:
 * c/d/e set the drag-handle, no-drag and click-remove view ids; a/b(boolean) sorting and removing;
 * a/b(int) the drag-start and remove modes; g the float's background; f/a(View) create and
 * destroy the float; a(int,int,int) starts a drag; a_3 hears taps on rows.
 */
public class a_2 extends DragSortController {

    public interface a_3 {
        void a(int position);

        void b(int position);
    }

    private final DragSortListView list;
    private int noDragId;
    private a_3 tapListener;

    public a_2(DragSortListView listView) {
        super(listView);
        list = listView;
    }

    public void c(int id) {
        setDragHandleId(id);
    }

    /** A view with this id in a row starts no drag. */
    public void d(int id) {
        noDragId = id;
    }

    public void e(int id) {
        setClickRemoveId(id);
    }

    public void a(boolean sortEnabled) {
        setSortEnabled(sortEnabled);
    }

    public void b(boolean removeEnabled) {
        setRemoveEnabled(removeEnabled);
    }

    public void a(int dragInitMode) {
        setDragInitMode(dragInitMode);
    }

    public void b(int removeMode) {
        setRemoveMode(removeMode);
    }

    public void g(int color) {
        setBackgroundColor(color);
    }

    public void a(a_3 listener) {
        tapListener = listener;
    }

    public View f(int position) {
        return super.onCreateFloatView(position);
    }

    public void a(View floatView) {
        super.onDestroyFloatView(floatView);
    }

    public boolean a(int position, int deltaX, int deltaY) {
        return super.startDrag(position, deltaX, deltaY);
    }

    @Override
    public boolean startDrag(int position, int deltaX, int deltaY) {
        list.srcPos = position;
        return a(position, deltaX, deltaY);
    }

    @Override
    public View onCreateFloatView(int position) {
        list.floatView = f(position);
        return list.floatView;
    }

    @Override
    public void onDragFloatView(View floatView, Point position, Point touch) {
        super.onDragFloatView(floatView, position, touch);
        list.floatLoc = position;
    }

    @Override
    public void onDestroyFloatView(View floatView) {
        list.floatView = null;
        a(floatView);
    }

    @Override
    public int startDragPosition(MotionEvent ev) {
        if (noDragId != 0 && viewIdHitPosition(ev, noDragId) != MISS) {
            return MISS;
        }
        return super.startDragPosition(ev);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent ev) {
        boolean handled = super.onSingleTapUp(ev);
        int position = list.pointToPosition((int) ev.getX(), (int) ev.getY());
        if (tapListener != null && position != DragSortListView.INVALID_POSITION) {
            tapListener.a(position);
        }
        return handled;
    }
}

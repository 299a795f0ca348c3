package com.galsaza.menu;

import android.widget.AbsListView;

/**
 * A list's scroll listener that, once the list stops, asks for the icon of each visible row.
 */
public abstract class ScrollListener implements AbsListView.OnScrollListener {

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        handleScrollStateChanged(view, scrollState);
        if (scrollState == SCROLL_STATE_IDLE) {
            for (int i = view.getFirstVisiblePosition(); i <= view.getLastVisiblePosition(); i++) {
                loadVisibleIcon(view, i);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        handleScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    public void handleScrollStateChanged(AbsListView view, int scrollState) {
    }

    public void handleScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /** Loads the icon of the row at index, which is visible now. */
    public abstract void loadVisibleIcon(AbsListView listView, int index);
}

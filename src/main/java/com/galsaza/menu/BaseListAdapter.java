package com.galsaza.menu;

import android.widget.BaseAdapter;

import cn.oeaudio.oeplayer.R;

/**
 * Base of the list adapters that show covers. While the page reports the list scrolling, rows
 * skip their cover loads; the page's ScrollListener loads the visible ones.
 */
public abstract class BaseListAdapter extends BaseAdapter {

    private boolean scrolling = false;

    public boolean isScrolling() {
        return scrolling;
    }

    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    /** The image shown while a cover loads, or when it fails. */
    public int getPlaceholderResId() {
        return R.drawable.global_images;
    }
}

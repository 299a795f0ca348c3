package com.pulltorefresh.library.view;

import android.content.res.ColorStateList;

/**
 * Stand-in for the second pull-to-refresh library's views (PTRListView, PTRGridView, PTRScrollView):
 * Mode says at which ends the view may be pulled; the loading line's look is kept in a proxy.
 */
public class PullToRefreshBase {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean start() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean end() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    /** The loading line's text colour and size. */
    public static class LoadingLayoutProxy {
        public ColorStateList textColor;
        public float textSize;

        public void setLoadingTextColor(ColorStateList color) {
            textColor = color;
        }

        public void setLoadingTextSize(float size) {
            textSize = size;
        }
    }
}

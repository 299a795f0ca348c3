package com.pulltorefresh.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.pulltolist.pulltorefresh.pullableview.Pullable;

/** Stand-in: a scroll view that may be pulled at the ends its Mode names, when scrolled to that end. */
public class PTRScrollView extends ScrollView implements Pullable {

    private PullToRefreshBase.Mode mode = PullToRefreshBase.Mode.PULL_FROM_START;
    public boolean justScrolling;

    public PTRScrollView(Context context) {
        super(context);
    }

    public PTRScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMode(PullToRefreshBase.Mode mode) {
        this.mode = mode;
    }

    public void setJustScrolling(boolean justScrolling) {
        this.justScrolling = justScrolling;
    }

    @Override
    public boolean canPullDown() {
        return mode.start() && getScrollY() == 0;
    }

    @Override
    public boolean canPullUp() {
        return mode.end() && (getChildCount() == 0 || getScrollY() + getHeight() >= getChildAt(0).getHeight());
    }
}

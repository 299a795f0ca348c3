package com.pulltorefresh.library.view;

import android.content.Context;
import android.util.AttributeSet;

import com.pulltolist.pulltorefresh.pullableview.PullableListView;

/** Stand-in: a pullable list whose Mode says which ends may be pulled (see PullToRefreshBase). */
public class PTRListView extends PullableListView {

    private PullToRefreshBase.Mode mode = PullToRefreshBase.Mode.PULL_FROM_START;
    private final PullToRefreshBase.LoadingLayoutProxy proxy = new PullToRefreshBase.LoadingLayoutProxy();
    public boolean justScrolling;

    public PTRListView(Context context) {
        super(context);
    }

    public PTRListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMode(PullToRefreshBase.Mode mode) {
        this.mode = mode;
    }

    public void setJustScrolling(boolean justScrolling) {
        this.justScrolling = justScrolling;
    }

    /**
     * Both flags are ignored and one shared proxy is returned; the library's proxy covers only the
     * start or end layouts they pick.
     */
    public PullToRefreshBase.LoadingLayoutProxy getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        return proxy;
    }

    @Override
    public boolean canPullDown() {
        return mode.start() && super.canPullDown();
    }

    @Override
    public boolean canPullUp() {
        return mode.end() && super.canPullUp();
    }
}

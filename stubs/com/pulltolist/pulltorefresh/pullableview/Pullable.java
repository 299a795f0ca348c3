package com.pulltolist.pulltorefresh.pullableview;

/** A content view of PullToRefreshLayout: says whether it is scrolled to its top or bottom. */
public interface Pullable {
    boolean canPullDown();

    boolean canPullUp();
}

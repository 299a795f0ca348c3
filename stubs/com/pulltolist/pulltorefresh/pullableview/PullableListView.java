package com.pulltolist.pulltorefresh.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** Stand-in for the pull-to-refresh library's list: a ListView that tells when it is at its top or bottom. */
public class PullableListView extends ListView implements Pullable {

    public PullableListView(Context context) {
        super(context);
    }

    public PullableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canPullDown() {
        return PullableGridView.atTop(this);
    }

    @Override
    public boolean canPullUp() {
        return PullableGridView.atBottom(this);
    }
}

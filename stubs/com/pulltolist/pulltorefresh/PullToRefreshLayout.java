/*
 * Wraps one Pullable child in a vertical layout with a hidden status line above it (added in the
 * constructor) and one below (added after inflation, so it follows the inflated children). A drag
 * past an 8 dp slop, where the child allows that direction, is intercepted; releasing at 60 dp or
 * more calls onRefresh or onLoadMore and leaves the line showing until refreshCompleted or
 * loadmoreCompleted hides it.
 */
package com.pulltolist.pulltorefresh;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.pullableview.Pullable;

/**
 * Stand-in for the pull-to-refresh library's layout: a vertical layout around one Pullable content
 * view, with a refresh line above it and a load-more line below it. Pulling the content down at
 * its top and letting go refreshes; pulling it up at its bottom loads more.
 */
public class PullToRefreshLayout extends LinearLayout {

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    private static final float PULL_DISTANCE_DP = 60;

    private TextView refreshView;
    private TextView loadmoreView;
    private OnRefreshListener listener;
    private float downY;
    private int pull; // 1 pulling down, -1 pulling up

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        refreshView = line(context);
        loadmoreView = line(context);
        addView(refreshView, 0);
    }

    private static TextView line(Context context) {
        TextView v = new TextView(context);
        v.setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        v.setPadding(0, pad, 0, pad);
        v.setVisibility(GONE);
        return v;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addView(loadmoreView);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    private Pullable content() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof Pullable) {
                return (Pullable) getChildAt(i);
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Pullable content = content();
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pull = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && content != null) {
            float dy = ev.getY() - downY;
            if (dy > slop() && content.canPullDown()) {
                pull = 1;
            } else if (dy < -slop() && content.canPullUp()) {
                pull = -1;
            }
        }
        return pull != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (pull == 0) {
            return ev.getActionMasked() == MotionEvent.ACTION_DOWN && content() == null;
        }
        boolean far = Math.abs(ev.getY() - downY) >= PULL_DISTANCE_DP * getResources().getDisplayMetrics().density;
        TextView line = pull > 0 ? refreshView : loadmoreView;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                line.setText(pull > 0 ? (far ? "Release to refresh" : "Pull down to refresh")
                        : (far ? "Release to load more" : "Pull up to load more"));
                line.setVisibility(VISIBLE);
                break;
            case MotionEvent.ACTION_UP:
                if (far && listener != null) {
                    line.setText(pull > 0 ? "Refreshing..." : "Loading...");
                    if (pull > 0) {
                        listener.onRefresh(this);
                    } else {
                        listener.onLoadMore(this);
                    }
                } else {
                    line.setVisibility(GONE);
                }
                pull = 0;
                break;
            case MotionEvent.ACTION_CANCEL:
                line.setVisibility(GONE);
                pull = 0;
                break;
        }
        return true;
    }

    private float slop() {
        return 8 * getResources().getDisplayMetrics().density;
    }

    /** Ends a refresh: hides the refresh line. */
    public void refreshCompleted() {
        refreshView.setVisibility(GONE);
    }

    /** Ends a load-more: hides the load-more line. */
    public void loadmoreCompleted() {
        loadmoreView.setVisibility(GONE);
    }

    public void setRefreshStateTextViewColor(int color) {
        refreshView.setTextColor(color);
    }

    public void setLoadStateTextViewColor(int color) {
        loadmoreView.setTextColor(color);
    }

    public void setRefreshingViewBackground(Drawable background) {
        refreshView.setBackground(background);
    }

    public void setLoadmoreViewBackground(Drawable background) {
        loadmoreView.setBackground(background);
    }
}

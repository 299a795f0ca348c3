/*
 * Base fragment for pages with a pull-to-refresh layout: setupViews finds the refresh_view and
 * content_view children of an inflated layout, applies the theme colors, and exposes the content
 * as a list or grid field when it is one of those types. It observes an Observable through an
 * empty update hook and adds helpers for ending a load-more and hiding the loading overlay after a
 * delay.
 */
package com.galsaza.view.pagesmsccontent;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import cn.oeaudio.oeplayer.R;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.pulltolist.pulltorefresh.pullableview.PullableGridView;
import com.pulltolist.pulltorefresh.pullableview.PullableListView;
import com.galsaza.app.WAApplication;

import java.util.Observable;
import java.util.Observer;

import app.theme.ThemeColors;

public class PullRefreshFragment extends Fragment implements Observer {
	protected PullToRefreshLayout refreshLayout = null;
	protected PullableListView listView = null;
	protected PullableGridView gridView = null;
	protected View contentView = null;
	private Handler handler = new Handler();

    protected void setupViews(View view) {
		refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
		contentView = view.findViewById(R.id.content_view);
		FragmentHelper.applyRefreshStyle(view);

        // cache
        if (contentView != null && contentView instanceof AbsListView) {
            AbsListView v = (AbsListView)contentView;
            v.setScrollingCacheEnabled(true);
            v.setSmoothScrollbarEnabled(true);
        }

		// Each field stays null unless the content view has that type, so at most one of the two
		// is set.
		listView = findListView();
		gridView = findGridView();

		if (refreshLayout != null)
			refreshLayout.setBackgroundColor(ThemeColors.contentBgColor);
		if (listView != null)
			listView.setBackgroundColor(ThemeColors.contentBgColor);
		if (gridView != null)
			gridView.setBackgroundColor(ThemeColors.contentBgColor);
	}
	


	private PullableListView findListView() {
		if (contentView instanceof PullableListView) {
			return (PullableListView) contentView;
		}
		return null;
	}

	private PullableGridView findGridView() {
		if (contentView instanceof PullableGridView) {
			return (PullableGridView) contentView;
		}
		return null;
	}
	
	/**
	 * Finds the view carrying tag, then searches that view's parent for the id passed as postion,
	 * so it can reach a sibling image view.
	 */
	public static ImageView findImageViewByTag(View view, Object tag, int postion) {
		if (view == null || tag == null)
			return null;

		View child = view.findViewWithTag(tag);
		if (child == null)
			return null;
		
		ViewGroup parent = (ViewGroup)child.getParent();
		if (parent != null) {
			View resView = parent.findViewById(postion);
			if (resView instanceof ImageView)
				return (ImageView) resView;
		} 
		return null;
	}
	
	protected void finishLoadMore() {
		// Does nothing before setupViews has found a refresh layout.
		if (refreshLayout != null)
			refreshLayout.loadmoreCompleted();
	}
	
	protected void refreshDelayed() {
		// The handler field was built on the thread that constructed the fragment, so the task
		// runs on that thread's Looper.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// getActivity() is read when the task runs after 1000 ms, not when it is posted.
				// Hides the loading overlay.
				WAApplication.instance.showLoading(getActivity(), false, null);
			}
		}, 1000);
	}

	@Override
	public void update(Observable observable, Object data) {}

	public void onDataUpdated() {}
}

/*
 * Static helpers that run fragment transactions on an activity's support FragmentManager: putting
 * a page into a container by replace or add, popping or clearing the back stack, hiding a page
 * until the stack drops below its current depth, and theming the pull-to-refresh view. Each
 * transaction is committed with commitAllowingStateLoss, so a call made after the activity has
 * saved its state does not throw, but that change may be lost if the activity is later restored.
 */
package com.galsaza.view.pagesmsccontent;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import cn.oeaudio.oeplayer.R;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;

import app.theme.ThemeColors;

public class FragmentHelper {
	public static void reset() {}

	/**
	 * Replace removes whatever fragments the container holds before adding f; with addToBackStack,
	 * the unnamed entry lets a later pop bring them back.
	 */
	public static void replaceFragment(FragmentActivity activity, int resId, Fragment f, boolean addToBackStack) {
		if (activity == null)
			return;
		FragmentManager fm = activity.getSupportFragmentManager();
		if (fm != null) {
			FragmentTransaction ft = fm.beginTransaction();
			if (ft != null) {
				ft.replace(resId, f);
				if (addToBackStack) {
					ft.addToBackStack(null);
				}
				ft.commitAllowingStateLoss();
			}
		}
	}

	/**
	 * Unlike replaceFragment, add leaves the fragments already in the container in place, so f
	 * sits alongside them.
	 */
	public static void addFragment(FragmentActivity activity, int resId, Fragment f, boolean addToBackStack) {
		if (activity == null)
			return;
		FragmentManager fm = activity.getSupportFragmentManager();
		if (fm != null) {
			FragmentTransaction ft = fm.beginTransaction();
			if (ft != null) {
				ft.add(resId, f);
				if (addToBackStack) {
					ft.addToBackStack(null);
				}
				ft.commitAllowingStateLoss();
			}
		}
	}

	public static void popBackStack2(FragmentActivity activity) {
		if (activity == null || activity.getSupportFragmentManager() == null)
			return;
		// popBackStack is queued and runs later, so the stack count has not yet changed when this
		// returns.
		activity.getSupportFragmentManager().popBackStack();
	}

	public static void releaseActivity(FragmentActivity activity) {
	}

	/** Pops the top page, or, with none on the back stack, goes back as the Back key does. */
	public static void goBack(FragmentActivity activity) {
		if (activity == null)
			return;
		if (activity.getSupportFragmentManager().getBackStackEntryCount() > 0)
			activity.getSupportFragmentManager().popBackStack();
		else
			activity.onBackPressed();
	}

	/**
	 * Hides f under the page just added over it; f shows again when that page is popped.
	 */
	public static void hideFragment(FragmentActivity activity, final Fragment f) {
		if (activity == null || f == null)
			return;
		final FragmentManager fm = activity.getSupportFragmentManager();
		// Runs queued transactions first so the count includes the page just committed over f.
		fm.executePendingTransactions();
		final int depth = fm.getBackStackEntryCount();
		fm.beginTransaction().hide(f).commitAllowingStateLoss();
		fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				// For example, if depth is 3 here, popping that page drops the count to 2 and
				// shows f; adding more pages only raises the count.
				if (fm.getBackStackEntryCount() < depth) {
					// The listener is removed first, so f is shown once and later stack changes no
					// longer reach it.
					fm.removeOnBackStackChangedListener(this);
					fm.beginTransaction().show(f).commitAllowingStateLoss();
				}
			}
		});
	}

	public static void dismissFragments(FragmentActivity activity) {
		ContentPagerState.releaseState(activity);
	}

	/**
	 * Synchronized on the class, so only one call runs at a time.
	 */
	public synchronized static void clearBackStack(FragmentActivity activity) {
		FragmentManager fm = activity.getSupportFragmentManager();
		if (fm == null)
		    return;
        try {
            // Each immediate pop lowers the count synchronously. An exception ends this loop and
            // falls through to the inclusive pop below.
            while (fm != null && fm.getBackStackEntryCount() > 0) {
                fm.popBackStackImmediate();
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        try {
            // Clears anything left after an exception by popping every entry in one queued step.
            if (fm != null && fm.getBackStackEntryCount() > 0)
                fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }

	}

	public static void attachFragment(FragmentActivity activity, Fragment fragment) {}

	public static void applyRefreshStyle(View rootView) {
        if (rootView == null)
            return;

		View refreshView = rootView.findViewById(R.id.refresh_view);
		if (refreshView == null)
			return;

        // The cast throws ClassCastException when refresh_view is some other view type.
        PullToRefreshLayout parent = (PullToRefreshLayout) refreshView;
        int bgColor = ThemeColors.contentBgColor;
        int textColor = ThemeColors.textPrimaryColor;

		parent.setLoadStateTextViewColor(textColor);
		parent.setRefreshStateTextViewColor(textColor);
		parent.setLoadmoreViewBackground(new ColorDrawable(bgColor));
		parent.setRefreshingViewBackground(new ColorDrawable(bgColor));
		parent.requestLayout();
	}
}

/*
 * Builds a pager over the pages that a subclass lists in getDefaultTabIndex, and keeps currentTab
 * in step with the page on screen. onCreate calls getDefaultTabIndex before it sets the offscreen
 * limit and the adapter, because both read the tabs list that call fills. The adapter makes each
 * page's fragment from the class in its TabInfo. Swipes, through the page-change listener, and
 * selectTab both write currentTab, so subclasses can read it as the selected page.
 */
package com.galsaza.view.pagesmsccontent;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.oeaudio.oeplayer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * An activity whose screen is a pager over the pages that getDefaultTabIndex lists, with a
 * frame (R.id.vfrag) over the pager where pages opened on top are added.
 */
public class RUDY_IndicatorFragmentActivity extends FragmentActivity {

    protected View mainView;
    protected int currentTab;
    protected RUDY_ViewPagerCompat pager;
    /**
     * Filled once by getDefaultTabIndex during onCreate and then read by the adapter by position
     * for both the page count and each page's class.
     */
    private final List<TabInfo> tabs = new ArrayList<TabInfo>();

    public static class TabInfo {
        public final int id;
        public final String tag;
        public final Class<?> clss;

        public TabInfo(int id, String tag, Class<?> clss) {
            this.id = id;
            this.tag = tag;
            this.clss = clss;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rudy_indicator_pager);
        mainView = findViewById(R.id.vmain);
        pager = (RUDY_ViewPagerCompat) findViewById(R.id.vpager);
        // tabs is still empty when this runs, and the returned index becomes the first page shown.
        currentTab = getDefaultTabIndex(tabs);
        // Keeps every page alive once created: with 4 tabs the limit is 3. With 0 or 1 tab,
        // Math.max raises the limit to 1, the smallest value ViewPager accepts.
        pager.setOffscreenPageLimit(Math.max(1, tabs.size() - 1));
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Fragment.instantiate creates the page by class name, so each page class needs a
                // public no-argument constructor. FragmentPagerAdapter calls getItem only when the
                // fragment manager has no fragment for that position yet.
                return Fragment.instantiate(RUDY_IndicatorFragmentActivity.this, tabs.get(position).clss.getName());
            }

            @Override
            public int getCount() {
                return tabs.size();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Swipes change the page without going through selectTab, so this keeps currentTab
                // correct in both cases.
                currentTab = position;
            }
        });
        // false shows the first page without the scroll animation.
        pager.setCurrentItem(currentTab, false);
    }

    public void selectTab(int index) {
        // Out-of-range indexes are ignored: selectTab(5) with 3 tabs changes nothing.
        if (index >= 0 && index < tabs.size()) {
            currentTab = index;
            pager.setCurrentItem(index, true);
        }
    }

    /** Fills tabs with the pages and returns the one shown first. */
    protected int getDefaultTabIndex(List<TabInfo> tabs) {
        // By default no pages are added and index 0 is returned, which leaves the pager empty.
        return 0;
    }
}

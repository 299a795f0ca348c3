package com.galsaza.view.pagesmsccontent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A page with its own layout (getLayoutId) that observes the app's models: its view is set up by
 * initPageView, initViews, bindListeners and refreshTheme, in that order.
 */
public class BaseContentFragment extends BaseContentFragment2 {

    protected int getLayoutId() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getLayoutId() == 0)
            return null;
        View view = inflater.inflate(getLayoutId(), container, false);
        initPageView(view);
        initViews();
        bindListeners();
        refreshTheme();
        return view;
    }

    public void initPageView(View view) {}

    public void bindListeners() {}

    /** Called when the data the page shows has been refreshed. */
    public void onUpdateEmpty() {}
}

/*
 * Base fragment that records the application context when attached and offers empty theme and view
 * hooks for subclasses to override; its own onCreateView gives no view, so the fragment shows
 * nothing unless a subclass overrides it.
 */
package com.galsaza.view.pagesmsccontent;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class BaseContentFragment2 extends PullRefreshFragment
{
    protected Context context;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity.getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void refreshTheme(){}

    public void initViews() {}
    public void bindViews() {}

}

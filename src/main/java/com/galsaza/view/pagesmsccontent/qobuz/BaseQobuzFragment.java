package com.galsaza.view.pagesmsccontent.qobuz;

import com.galsaza.view.pagesmsccontent.BaseContentFragment;

/** A Qobuz page: its view is set up by initViews, bindListeners and setupData. */
public class BaseQobuzFragment extends BaseContentFragment {

    public void setupData() {}
}

package com.galsaza.view.page;

import android.view.View;

/** A page that sets up its root view when it is shown. */
public interface PageView {
    void initPageView(View pageView);
}

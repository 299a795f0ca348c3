package com.galsaza.view.page;

import android.view.View;

import app.theme.ThemeColors;

/** The plain page look: the theme's content background. */
public class DefaultPageView implements PageView {
    @Override
    public void initPageView(View pageView) {
        if (pageView != null) {
            pageView.setBackgroundColor(ThemeColors.contentBgColor);
        }
    }
}

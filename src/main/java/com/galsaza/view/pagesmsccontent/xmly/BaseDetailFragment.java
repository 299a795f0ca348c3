package com.galsaza.view.pagesmsccontent.xmly;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.oeaudio.oeplayer.R;

import com.galsaza.app.WAApplication;
import com.galsaza.model.PlayParams;
import com.galsaza.model.menu.MenuManager;
import com.galsaza.model.player.PlayerModel;
import com.galsaza.view.pagesmsccontent.BaseSongOptionsFragment;
import com.skin.ResourceUtils;

import app.theme.ThemeColors;

/**
 * Base of the Ximalaya pages. onCreateView inflates getLayoutId() and lets the page find its views
 * (initViews), bind its listeners and theme them; onResumeView runs each time the page shows. The
 * page's empty view (id vempty) stands in for the list while the list has no rows, once
 * setEmptyVisible(true) is called. Each track's options are those of BaseSongOptionsFragment.
 */
public class BaseDetailFragment extends BaseSongOptionsFragment {

    protected View rootView;
    /** Set when the page picks music for an alarm (AlarmMusicSelectActivity) instead of playing it. */
    public boolean alarmMode;

    protected int getLayoutId() {
        return 0;
    }

    /** Hooks the pages override; the base pages load their first data in onActivityCreated. */
    public boolean isLazyLoadEnabled() {
        return true;
    }

    public boolean isRefreshEnabled() {
        return true;
    }

    public void bindListeners() {
    }

    public void onResumeView() {
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MenuManager.getInstance().addObserver(this);
        PlayerModel.getInstance().addObserver(this);
    }

    @Override
    public void onDestroy() {
        MenuManager.getInstance().deleteObserver(this);
        PlayerModel.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        initViews();
        bindListeners();
        refreshTheme();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        onResumeView();
    }

    /** Colours the page's header. */
    protected void initPageView(View view) {
        view.findViewById(R.id.vheader).setBackgroundColor(ThemeColors.headerBgColor);
        ((TextView) view.findViewById(R.id.vtitle)).setTextColor(ThemeColors.textPrimaryColor);
        ((TextView) view.findViewById(R.id.vempty)).setTextColor(ThemeColors.textGrayColor);
    }

    protected void setEmptyText(View view, String text) {
        ((TextView) view.findViewById(R.id.vempty)).setText(text);
    }

    /** With true the empty view shows whenever the list has no rows; with false it stays hidden. */
    protected void setEmptyVisible(boolean visible) {
        View empty = rootView == null ? null : rootView.findViewById(R.id.vempty);
        if (listView == null || empty == null) {
            return;
        }
        listView.setEmptyView(visible ? empty : null);
        if (!visible) {
            empty.setVisibility(View.GONE);
        }
    }

    protected void hideLoading() {
        WAApplication.instance.showLoading(getActivity(), false, null);
    }

    /** The album's tracks can't be saved as a speaker preset here: says so. */
    protected void showPresetDialog(PlayParams params) {
        WAApplication.instance.showToast(params.activity, true, ResourceUtils.getString("content_Unable_to_complete_this_operation"));
    }

    /** With stay, the options that leave the page (artist, album) are off. */
    protected void setStayOnPage(boolean stay) {
        setOption6Enabled(!stay);
        setOption7Enabled(!stay);
    }

    /** Shows the option that takes a favourite back (0) beside the one that adds it. */
    protected void setSwitchMenu(boolean on) {
        setOption0Visible(on);
    }

    protected void setShowExtraOptions(boolean show) {
        setItemsVisible(show, 8, 9);
    }
}

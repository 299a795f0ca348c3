package com.galsaza.view.pagesmsccontent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.oeaudio.oeplayer.R;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfo;
import com.galsaza.model.MusicItem;
import com.galsaza.model.OptionItem;
import com.galsaza.view.popup.OptionsPopup;
import com.skin.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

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

    /** Finds the page's pull-to-refresh views (refresh_view, content_view). */
    public void initPageView(View view) {
        setupViews(view);
    }

    public void bindListeners() {}

    /** Called when the data the page shows has been refreshed. */
    public void onUpdateEmpty() {}

    // issue 10: what the Tidal pages use: their view, speaker, host, empty view and track options
    protected View rootView;
    /** The speaker the page works with: the current one when the page was made. */
    public DeviceInfo deviceInfo = WAApplication.instance.currentDevice;
    /** Opened from the alarm's music choice (AlarmMusicSelectActivity) rather than the main screen. */
    public boolean fromAlarm = false;
    public boolean isRootPage = false;
    public boolean loggedIn = false;
    public String[] optionNames;
    public List<OptionItem> optionItems = new ArrayList<OptionItem>();
    /** The options of one track; made by showOptions. */
    public OptionsPopup optionsDialog;
    /** The speaker's playing queue as last read. */
    public List<MusicItem> queueItems = new ArrayList<MusicItem>();
    private View emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadOptions();
    }

    public void goBack() {
        FragmentHelper.goBack(getActivity());
    }

    public void initListeners() {}

    public void initData() {}

    public void initTheme() {}

    public void refreshData() {}

    public void applyBackgroundColors() {}

    public void initEmptyView(View view) {
        emptyView = view.findViewById(R.id.vempty);
    }

    public void setEmptyText(View view, String text) {
        View empty = view.findViewById(R.id.vempty);
        if (empty instanceof TextView)
            ((TextView) empty).setText(text);
    }

    /** Sets up the page's empty view with its text; it shows when showEmptyView(true) is called. */
    public void showEmptyView(View view, String text) {
        initEmptyView(view);
        setEmptyText(view, text);
    }

    public void showEmptyView(boolean show) {
        if (emptyView != null)
            emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** A load failed: the empty view says so. */
    public void showErrorView(boolean show) {
        if (show && rootView != null)
            setEmptyText(rootView, ResourceUtils.getString("tidal_Loading_failed"));
        showEmptyView(show);
    }

    public void setRefreshing(boolean refreshing) {
        if (!refreshing && refreshLayout != null)
            refreshLayout.refreshCompleted();
    }

    /** Fills optionItems (and optionNames) for showOptions. */
    public void loadOptions() {}

    /** Shows the options of tracks[index]: "Add to playlist" (id 4) and "Play next" (id 5) act. */
    public void showOptions(View parent, List<MusicItem> tracks, int index) {
        if (optionsDialog == null) {
            optionsDialog = new OptionsPopup(getActivity());
            optionsDialog.setOnCancelListener(ResourceUtils.getString("devicelist_Cancel"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCancel(v);
                }
            });
            optionsDialog.setOnOptionClickListener(new OptionsPopup.OnOptionClickListener() {
                @Override
                public void onOptionClick(int index, List<OptionItem> items) {
                    if (items.get(index).id == 4)
                        addTrackToPlaylist();
                    else if (items.get(index).id == 5)
                        onAddToQueue();
                }
            });
        }
        optionsDialog.setTrackList(tracks, index);
        optionsDialog.setOptionItems(optionItems);
        optionsDialog.showAtLocation(parent, android.view.Gravity.BOTTOM, 0, 0);
    }

    /** Puts the chosen track next in the speaker's queue. */
    public void onAddToQueue() {}

    /** Adds the chosen track to a playlist; here the options close. */
    public void addTrackToPlaylist() {
        optionsDialog.dismiss();
    }

    protected void onCancel(View view) {
        optionsDialog.dismiss();
    }
}

package com.galsaza.view.pagesmsccontent;

import android.os.Bundle;
import android.view.Gravity;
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

import java.util.List;

/**
 * A page with its own layout (getLayoutId) that observes the app's models: its view is set up by
 * initPageView, initViews, bindListeners and refreshTheme, in that order. The options of its tracks
 * are BaseSongOptionsFragment's.
 */
public class BaseContentFragment extends BaseSongOptionsFragment {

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

    // What the Tidal pages use: their view, speaker, host and empty view
    protected View rootView;
    /** The speaker the page works with: the current one when the page was made. */
    public DeviceInfo deviceInfo = WAApplication.instance.currentDevice;
    /** Opened from the alarm's music choice (AlarmMusicSelectActivity) rather than the main screen. */
    public boolean fromAlarm = false;
    public boolean isRootPage = false;
    public boolean loggedIn = false;
    private View emptyView;

    /** The options are made with the page (loadOptions fills them). */
    @Override
    public boolean isReady() {
        return true;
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

    /** Fills optionItems (and optionTitles) for showOptions; a page without track options has none. */
    @Override
    public void loadOptions() {}

    /**
     * Shows the options of tracks[index]: "Add to Favorites" (id 3), "Add to playlist" (4), "Play
     * next" (5), "Go to artist" (6) and "Go to album" (7) act.
     */
    public void showOptions(View parent, List<MusicItem> tracks, int index) {
        optionsPopup.setOnCancelListener(ResourceUtils.getString("devicelist_Cancel"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancel(v);
            }
        });
        optionsPopup.setOnOptionClickListener(new OptionsPopup.OnOptionClickListener() {
            @Override
            public void onOptionClick(int index, List<OptionItem> items) {
                int id = items.get(index).id;
                if (id == 3)
                    addToFavorite();
                else if (id == 4)
                    addTrackToPlaylist();
                else if (id == 5)
                    onAddToQueue();
                else if (id == 6)
                    openArtists();
                else if (id == 7)
                    openAlbums();
            }
        });
        setTrackList(tracks, index);
        optionsPopup.setOptionItems(optionItems);
        optionsPopup.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    /** Puts the chosen track next in the speaker's queue. */
    public void onAddToQueue() {}

    /** Adds the chosen track to a playlist; here the options close. */
    public void addTrackToPlaylist() {
        optionsPopup.dismiss();
    }

    protected void onCancel(View view) {
        optionsPopup.dismiss();
    }
}

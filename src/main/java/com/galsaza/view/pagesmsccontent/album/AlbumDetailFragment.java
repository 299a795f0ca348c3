/*
 * Shows one album's tracks from XimalayaApi in a paged list under a cover banner, and lets the
 * user play, pause or preset the album, or, in alarm mode, pick it as an alarm source. setAlbum
 * must supply the album first; initViews then builds the banner row and adapter, bindListeners
 * wires the buttons, and onActivityCreated requests the first page and loads the banner image.
 * loadTracks asks for the current page of 50, and loadCallback passes the reply to addTracks,
 * which appends playable items to the shared tracks list given to the adapter. The play button
 * follows the current device's PlayStatus through syncPlayState, and is refreshed again whenever a
 * fragment-hide event reaches update.
 */
package com.galsaza.view.pagesmsccontent.album;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.theme.AppConfig;
import cn.oeaudio.oeplayer.R;
import com.skin.ResourceUtils;
import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.action.ximalaya.AlbumItem;
import com.galsaza.action.ximalaya.XimalayaApi;
import com.galsaza.ximalaya.adapter.AnchorTrackMenuAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlarmTrackList;
import com.galsaza.model.DeviceInfo;
import com.galsaza.model.MusicItem;
import com.galsaza.model.PlayParams;
import com.galsaza.model.PlayStatus;
import com.galsaza.model.alarm.AlarmItem;
import com.galsaza.model.menu.Event;
import com.galsaza.model.menu.EventType;
import com.galsaza.model.ximalaya.AnchorTrack;
import com.galsaza.service.PlayService;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.popup.SetupPopup;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.image.BitmapBinder;
import com.galsaza.view.pagesmsccontent.image.PlaceholderViewHelper;
import com.galsaza.view.pagesmsccontent.xmly.BaseDetailFragment;
import com.galsaza.view.pagesmsccontent.xmly.detail.TrackListFragment;

import org.teleal.cling.support.c.a.b.f.TrackListHeader;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class AlbumDetailFragment extends BaseDetailFragment {

    /**
     * Bound to the looper of the thread that constructs the fragment; play-state syncs and button
     * changes are posted through it rather than run directly from callbacks.
     */
    Handler handler = new Handler();

    private ImageView headerImage;
    /**
     * True while a page request is pending; loadTracks returns early while it is set, and both
     * loadCallback branches clear it.
     */
    private boolean loading = false;

    private Button presetButton, chooseButton;
    private Button playButton;

    private TextView titleView = null;
    private Button backButton, moreButton = null;

    /**
     * Must be set through setAlbum before views are built or tracks loaded, because initViews,
     * onActivityCreated, loadTracks and playTrack read its fields with no null check.
     */
    private AlbumItem album = null;

    /**
     * Every playable track from all pages loaded so far; addTracks appends to it and hands this
     * same list object to the adapter.
     */
    private List<MusicItem> tracks = new ArrayList<>();
    /**
     * True when the last page returned at least one playable track; onLoadMore advances page only
     * while it is set.
     */
    private boolean hasMore = false;
    /**
     * 1-based number of the next page to request, 50 tracks per page.
     */
    private int page = 1;

    public void setAlbum(AlbumItem album) {
        this.album = album;
    }


    /**
     * List positions recorded by onScroll; they include the header row at position 0, and
     * lastVisibleItem is one past the last visible position.
     */
    private int firstVisibleItem;
    private int lastVisibleItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_menu_xmly_anchor_detail;
    }

    public void reset() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The empty view stays only if loadTracks finds no active session.
        setEmptyVisible(true);
        loadTracks();

        // The banner is full screen width and two fifths as tall, the same size initViews gives
        // the header row; a 1080-pixel-wide screen gives 1080 by 432.
        int da = WAApplication.instance.screenWidth * 2 / 5;
        ImageLoadConfig.OverrideSize overrideSize = new ImageLoadConfig.OverrideSize(WAApplication.instance.screenWidth, da);
        ImageLoadConfig loadConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                .setSkipMemoryCache(false)
                .setAsBitmap(true)
                .setPlaceHolderResId(R.drawable.global_banner)
                .setErrorResId(R.drawable.global_banner)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .setSize(overrideSize)
                .build();

        GlideMgtUtil.loadBitmap(getContext(), album.coverUrl, loadConfig, new BitmapLoadingListener() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                BitmapBinder.setBitmap(headerImage, bitmap);
            }

            @Override
            public void onError() {
                PlaceholderViewHelper.setPlaceholder(headerImage, getActivity(), R.drawable.global_banner);
            }
        });


    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void initViews() {

        // The banner is inflated separately and added as a list header, so it scrolls with the
        // tracks and takes list position 0.
        View headerView1 = LayoutInflater.from(getActivity()).inflate(R.layout.frag_menu_content_ttpod_viewheader, null);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(WAApplication.instance.screenWidth, WAApplication.instance.screenWidth * 2 / 5);
        headerView1.setLayoutParams(lp);
        headerImage = (ImageView) headerView1.findViewById(R.id.vcontent_header_img);
        presetButton = (Button) headerView1.findViewById(R.id.vpreset);
        playButton = (Button) headerView1.findViewById(R.id.vplay);

        headerView = rootView.findViewById(R.id.vheader);
        titleView = rootView.findViewById(R.id.vtitle);
        backButton = rootView.findViewById(R.id.vback);
        moreButton = rootView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);

        initPageView(rootView);

        titleView.setText(album.title.toUpperCase());
        setEmptyText(rootView, ResourceUtils.getString("Nothing"));
        setupViews(rootView);

        adapter = createAdapter();

        listView.addHeaderView(headerView1);
        listView.setOnScrollListener(scrollListener);
        listView.setAdapter(adapter);

        // loadTracks and addTracks show the empty view again when there is no session or no
        // playable track has been loaded.
        setEmptyVisible(false);
        chooseButton = rootView.findViewById(R.id.dlg_xmly_choose_setsup_btn);
    }


    AnchorTrackMenuAdapter adapter;
    View headerView;

    /**
     * Opens the preset dialog for the whole album and does nothing until the adapter exists and
     * holds at least one track. All loaded items are passed as the tracks, and params.page carries
     * the current page number.
     */
    private void downloadAlbum() {
        AnchorTrackMenuAdapter adapter = this.adapter;
        if (adapter == null) return;
        List<MusicItem> musicItems = adapter.getItems();
        if (musicItems == null || musicItems.size() <= 0) return;

        // This is the same paged URL that playTrack builds, with 50 per page to match the load
        // size. It starts at the first page, since the tracks span every page loaded.
        String sa = XimalayaApi.albumTracksUrl(album.id, 1, 50);
        PlayParams params = new PlayParams();
        params.activity = getActivity();
        params.rootView = rootView;
        params.id = 0;
        params.url = sa;
        params.title = album.title;
        params.page = page;
        params.type = 1;
        params.coverUrl = album.coverUrl;
        params.tracks = musicItems;
        // The timestamp suffix gives repeated presets of the same album distinct keys, as long as
        // the timestamps differ.
        params.key = album.title + PlayParams.timestamp();
        params.source = "Ximalaya";
        params.isLocal = false;
        showPresetDialog(params);
    }

    @Override
    public void bindListeners() {
        // This fragment is hidden rather than removed, so its loaded tracks and page number remain
        // when it is shown again.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackListFragment anchorDetailFragment = new TrackListFragment();
                FragmentHelper.addFragment(getActivity(), R.id.vfrag, anchorDetailFragment, true);
                FragmentHelper.hideFragment(getActivity(), AlbumDetailFragment.this);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentHelper.goBack(getActivity());
            }
        });

        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
                // 下拉刷新操作
                reset();
                // reset has an empty body, so a pull-down reloads nothing; it only ends the
                // refresh indicator and clears the adapter's scrolling flag.
                pullToRefreshLayout.refreshCompleted();
                adapter.setScrolling(false);
            }

            // The page advances only when the previous page had playable tracks and no request is
            // pending. Otherwise the page number stays and loadTracks requests it again, or
            // returns at once if a request is still running.
            @Override
            public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
                // 加载操作
                if (hasMore && !loading) {
                    page++;
                }
                loadTracks();
            }

        });

        chooseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetupPopup popup = new SetupPopup(getActivity());
                popup.showAsDropDown(view, 0, 10);
            }
        });

        presetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadAlbum();
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePlayback();
            }
        });

    }

    /**
     * Returns true when some loaded item has the same title, album and creator as the device's
     * current track. toMusicItem gives every item this album's title as its album, so a match
     * means a track from this list is playing. Returns false with no device or no items.
     */
    private boolean isPlayingThisAlbum() {
        boolean match = false;
        DeviceInfo deviceInfo = WAApplication.instance.currentDevice;
        if (deviceInfo != null) {
            PlayStatus playStatus = deviceInfo.playStatus;
            List<MusicItem> musicItems = adapter.getItems();
            if(musicItems != null && musicItems.size() > 0) {
                for (int i=0; i<musicItems.size(); i++) {
                    MusicItem musicItem = musicItems.get(i);
                    if (playStatus.currentTrack.title.equals(musicItem.title) &&
                            playStatus.currentTrack.album.equals(musicItem.album) &&
                            playStatus.currentTrack.creator.equals(musicItem.creator)) {
                        match = true;
                        break;
                    }
                }
            }
        }
        return match;
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        if(data instanceof Event) {
            Event event = (Event) data;
            // Only fragment-hide events are handled: rows are redrawn and the play button resynced
            // on the handler.
            if(event.getType() == EventType.TYPE_FRAGMENT_HIDE) {
                if(handler == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshAdapter();
                        syncPlayState();
                    }
                });
            }
        }
    }

    private void refreshAdapter() {
        AnchorTrackMenuAdapter adapter = getAdapter();
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Picks the button state on the handler: the device's own play state if its current track
     * belongs to this album, otherwise STOPPED. Nothing changes when there is no current device.
     */
    private void syncPlayState() {
        if(handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                DeviceInfo deviceInfo = WAApplication.instance.currentDevice;
                if (deviceInfo != null) {
                    PlayStatus playStatus = deviceInfo.playStatus;
                    if (isPlayingThisAlbum()) {
                        updatePlayButton(playStatus.getPlayState());
                    } else {
                        updatePlayButton("STOPPED");
                    }
                }
            }
        });
    }

    /**
     * Outside alarm mode this is a toggle on the active session for this album: STOPPED and
     * PAUSED_PLAYBACK send play, PLAYING sends pause. Any other state sends no command and is
     * written back unchanged. If the device's current track is not from this album, playback
     * starts from the first track instead.
     */
    private void togglePlayback() {
        DeviceInfo deviceInfo = WAApplication.instance.currentDevice;
        if (deviceInfo == null) return;

        // In alarm mode the button only selects the album for the alarm, starting at its first
        // track.
        if(alarmMode) {
            playTrack(0);
            return;
        }

        PlayStatus playStatus = deviceInfo.playStatus;
        if (isPlayingThisAlbum()) {
            String state = playStatus.getPlayState();
            if (state.equals("STOPPED")) {
                WAApplication.instance.getActiveSession().play();
                state = "PLAYING";
            } else if (state.equals("PLAYING")) {
                WAApplication.instance.getActiveSession().pause();
                state = "PAUSED_PLAYBACK";
            } else if (state.equals("PAUSED_PLAYBACK")) {
                WAApplication.instance.getActiveSession().play();
                state = "PLAYING";
            }
            // Manually update playback state
            playStatus.setPlayState(state);
            // The button is switched right after the command, before the device reports back; a
            // later syncPlayState reads the value just written.
            updatePlayButton(state);
        } else {
            playTrack(0);
        }
    }

    private void playTrack(int position) {
        AnchorTrackMenuAdapter adapter = getAdapter();
        if (adapter == null) return;
        List<MusicItem> musicItems = adapter.getItems();
        if (musicItems == null || musicItems.size() <= 0 ) return;

        // The header carries the URL for page 1 with 50 tracks, the same request loadTracks makes
        // first, plus the album name and source.
        TrackListHeader i = new TrackListHeader();
        i.name = album.title;
        i.source = "Ximalaya";
        i.searchUrl = XimalayaApi.albumTracksUrl(album.id, 1, 50);
        i.searched = false;
        if(alarmMode) {
            // The alarm start index is 1-based text, so position 2 becomes "3", and the name joins
            // track and album title as "Track - Album".
            i.startIndex = "" + (position + 1);
            i.name = "" + musicItems.get(position).title + " - " + album.title;
            selectForAlarm(i, musicItems);
        } else { // normal play
            // The whole loaded list is queued and playback starts at the given position.
            PlayService.playList(i, adapter.getItems(), position, new Object[0]);
            showPlayView();
        }
    }

    /**
     * Wraps the header and tracks in an alarm item and gives it to the host activity; the cast
     * means alarm mode only works when the fragment is hosted by AlarmMusicSelectActivity.
     */
    private void selectForAlarm(final TrackListHeader i, final List<MusicItem> tracks) {
        AlarmTrackList trackList = new AlarmTrackList(i, tracks);
        AlarmItem alarmItem = new AlarmItem("Ximalaya", trackList);
        alarmItem.setName(i.name);
        AlarmMusicSelectActivity alarmMusicSelectActivity = (AlarmMusicSelectActivity) getActivity();
        alarmMusicSelectActivity.onAlarmItemSelected(alarmItem);
    }

    private void updatePlayButton(final String state) {
        if(alarmMode) {
            // 选择alarm的时候不需要更新ui
            return;
        }
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(state.equals("STOPPED")) {
                    // STOPPED and PAUSED_PLAYBACK share one drawable and PLAYING uses the other;
                    // any other state leaves the background as it was.
                    playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
                } else if(state.equals("PLAYING")) {
                    playButton.setBackgroundResource(R.drawable.select_icon_mymusic_play);
                } else if(state.equals("PAUSED_PLAYBACK")) {
                    playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
                }
            }
        });
    }

    /**
     * Loads row icons only for rows on screen. i = position - 1 maps a list position to an index
     * in the adapter items, since the header sits at position 0, while j walks the visible
     * children from 0. For firstVisibleItem 3 and lastVisibleItem 9, i runs 2 to 7 and j 0 to 5.
     * Rows with no view or no icon view are skipped.
     */
    private void loadVisibleIcons(int firstVisibleItem, int lastVisibleItem) {
        List<MusicItem> musicItems = adapter.getItems();
        for (int i=firstVisibleItem - 1, j=0; i<lastVisibleItem - 1; i++, j++) {
            View itemView = listView.getChildAt(j);
            if(itemView == null) {
                continue;
            }
            ImageView icon = (ImageView) itemView.findViewById(R.id.vicon);
            if(icon == null) {
                continue;
            }

            // Icons are requested square at the width_60 dimension, with the adapter's placeholder
            // used for both loading and error.
            int iconWidth = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_60);
            ImageLoadConfig.OverrideSize overrideSize = new ImageLoadConfig.OverrideSize(iconWidth, iconWidth);
            ImageLoadConfig loadConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                    .setSkipMemoryCache(false)
                    .setAsBitmap(true)
                    .setPlaceHolderResId(adapter.getPlaceholderResId())
                    .setErrorResId(adapter.getPlaceholderResId())
                    .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                    .setSize(overrideSize)
                    .build();
            GlideMgtUtil.loadStringRes(getContext(), icon, musicItems.get(i).albumArtUri, loadConfig, null);
        }
    }

    @Override
    public void onResumeView() {
        super.onResumeView();

        // Preset is hidden when the app config turns presets off or when an alarm source is being
        // picked.
        if(AppConfig.presetHidden || alarmMode) {
            presetButton.setVisibility(View.GONE);
        } else {
            presetButton.setVisibility(View.VISIBLE);
        }

        onShowHook();
    }

    private void onShowHook() {
    }

    /**
     * Without an active session no request is made and the empty view shows. With one, a pending
     * request makes this return at once; otherwise it sets loading, shows the loading dialog and
     * fetches the current page of 50, with the result arriving at loadCallback.
     */
    private void loadTracks() {
        if(WAApplication.instance.getActiveSession() == null) {
            setEmptyVisible(true);
        } else {
            setEmptyVisible(false);

            if(loading) {
                return;
            }

            loading = true;
            reset();
            WAApplication.instance.showLoading(getActivity(), true, ResourceUtils.getString("ximalaya_Loading____"));
            XimalayaApi.getAlbumTracks(album.id, page, 50, loadCallback);
        }
    }

    /**
     * Converts one page of results, dropping items without a play URL, and appends the rest to
     * tracks. hasMore reflects only this page, so a page whose items all lack play URLs also
     * clears it. If nothing has been loaded in total, play and preset are disabled and the empty
     * view shown. The adapter, when present, gets the whole accumulated list, not just the new
     * page.
     */
    private void addTracks(List<AlbumItem> albums) {
        List<MusicItem> tracks_new = new ArrayList<>();
        if(albums != null) {
            for (int i = 0; i < albums.size(); i++) {
                MusicItem track = toMusicItem(albums.get(i));
                if (track != null) {
                    tracks_new.add(track);
                }
            }
        }

        if(tracks_new == null || tracks_new.size() == 0) {
            hasMore = false;
        } else {
            hasMore = true;
        }

        if(tracks_new != null && tracks_new.size() > 0) {
            tracks.addAll(tracks_new);
        }
        AnchorTrackMenuAdapter adapter = getAdapter();
        if (tracks == null || (tracks != null && tracks.size() <= 0)) {
            playButton.setEnabled(false);
            presetButton.setEnabled(false);
            setEmptyVisible(true);
        }
        if(adapter != null) {
            adapter.setItems(tracks);
            adapter.notifyDataSetChanged();
        }
    }

    // Items without a play URL are skipped
    private MusicItem toMusicItem(AlbumItem album) {
        if(album.playUrl != null) {
            AnchorTrack track = new AnchorTrack();
            track.songId = album.id;
            track.title = album.title;
            track.artist = album.nickname;
            track.creator = album.nickname;
            track.albumId = 0;
            // The parameter shadows the album field, so this.album.title is used here;
            // isPlayingThisAlbum later compares this value.
            track.album = this.album.title;
            track.artistId = 0;
            track.sourceName = "Ximalaya";
            track.sourceType = "0";
            track.albumArtUri = album.coverUrl;
            track.playUri = album.playUrl;
            track.trackDuration = album.duration;
            track.playCount = album.playCount;
            return track;
        }
        return null;
    }

    /**
     * Track taps go to playTrack, so in alarm mode a tap picks that track as the alarm start. The
     * per-row more button is hidden in alarm mode; otherwise it opens the options popup for the
     * tapped row with stay-on-page set and extra options off.
     */
    private AnchorTrackMenuAdapter createAdapter() {
        AnchorTrackMenuAdapter adapter = new AnchorTrackMenuAdapter(getActivity());
        adapter.setMoreHidden(alarmMode);
        adapter.setOnTrackClickListener(new AnchorTrackMenuAdapter.OnTrackClickListener() {
            @Override
            public void onTrackClick(int position, List<MusicItem> items) {
                playTrack(position);
            }
        });
        adapter.setOnMoreClickListener(new AnchorTrackMenuAdapter.OnMoreClickListener() {
            @Override
            public void onMoreClick(int position, List<MusicItem> items) {
                setTrackList(items, position);
                loadOptions();
                setStayOnPage(true);
                updateAddState();
                setSwitchMenu(false);
                setShowExtraOptions(false);
                showOptionsPopup(listView);
            }
        });
        return adapter;
    }

    private AnchorTrackMenuAdapter getAdapter() {
        return adapter;
    }

    /**
     * Both branches clear loading so the next load-more can send a request, and both call
     * finishLoadMore.
     */
    XimalayaApi.XimalayaAlbumCallback loadCallback = new XimalayaApi.XimalayaAlbumCallback() {
        @Override
        public void onAlbums(List<AlbumItem> tracks) {
            loading = false;
            AlbumDetailFragment.this.hideLoading();
            addTracks(tracks);
            finishLoadMore();
            syncPlayState();
        }

        @Override
        public void onError(Throwable ex) {
            ex.printStackTrace();
            loading = false;
            hasMore = false;
            AlbumDetailFragment.this.hideLoading();
            try {
                AnchorTrackMenuAdapter adapter = getAdapter();
                if (adapter == null) return;
                if (tracks == null || (tracks != null && tracks.size() <= 0)) {
                    AlbumDetailFragment.this.setEmptyVisible(true);
                }
                adapter.setItems(tracks);
                adapter.notifyDataSetChanged();
            } finally {
                finishLoadMore();
            }
        }
    };

    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // The adapter is marked as scrolling until the list goes idle, and icons are loaded
            // only once the list goes idle.
            adapter.setScrolling(scrollState != SCROLL_STATE_IDLE);

            if(scrollState == SCROLL_STATE_IDLE) {
                loadVisibleIcons(firstVisibleItem, lastVisibleItem);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Stored for onScrollStateChanged, which uses them once the list stops;
            // lastVisibleItem is first plus visible count, so it is exclusive.
            AlbumDetailFragment.this.firstVisibleItem = firstVisibleItem;
            AlbumDetailFragment.this.lastVisibleItem = firstVisibleItem + visibleItemCount;
        }
    };


}

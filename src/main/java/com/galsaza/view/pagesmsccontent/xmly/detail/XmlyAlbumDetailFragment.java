/*
 * Shows an album's track list under a banner header with play and preset buttons, loading 50
 * tracks per page with XmlyApi.requestAlbumTracks. requestTracks runs one request at a time, shows
 * a loading dialog with a 15 second fallback, and keeps the returned request id. The callback
 * posts its work to the handler, converts each SearchTrack with TimeUtil.toMusicItem, appends the
 * results to tracks and refreshes the adapter. Buttons are then enabled or disabled, and
 * syncPlayState compares the device's current track with the list to pick the play icon. In alarm
 * mode, play hands a chosen track list to the hosting AlarmMusicSelectActivity instead of playing
 * it.
 */
package com.galsaza.view.pagesmsccontent.xmly.detail;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.oeaudio.oeplayer.R;
import app.theme.AppConfig;
import com.skin.ResourceUtils;
import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.action.ximalaya.XimalayaApi;
import com.galsaza.action.ximalaya.api.XmlyApi;
import com.galsaza.ximalaya.adapter2.AnchorDetailAdapter;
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
import com.galsaza.model.xmly.search.SearchTrack;
import com.galsaza.model.xmly.search.TimeUtil;
import com.galsaza.model.xmly.search.XmlyTrackListResult;
import com.galsaza.service.PlayService;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.image.BitmapBinder;
import com.galsaza.view.pagesmsccontent.image.PlaceholderViewHelper;
import com.galsaza.view.pagesmsccontent.xmly.BaseDetailFragment;
import org.teleal.cling.support.c.a.b.f.TrackListHeader;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class XmlyAlbumDetailFragment extends BaseDetailFragment {
    View headerView;

    protected TextView titleView;
    protected Button backButton;
    private Button moreButton = null;
    private ImageView headerImage;
    private Button presetButton;
    private Button playButton;

    private Resources resources = null;
    /**
     * Set through setAlbum, which casts the MusicItem to AnchorTrack, so any other subtype throws
     * ClassCastException, and a null argument leaves the previous value. It must be set before the
     * view is created, because the title, the banner and every request read it.
     */
    AnchorTrack album = null;
    private int page = 1;
    /**
     * Used both for paged requests and for the preset URL built in startDownload.
     */
    private int pageSize = 50;
    /**
     * Holds every page loaded so far, and the adapter, play and preset actions all read from it.
     */
    private List<MusicItem> tracks = new ArrayList<>();
    private AnchorDetailAdapter adapter = null;
    private boolean loading = false;
    private boolean hasMore = false;
    private Handler handler = new Handler();
    private final Runnable loadingTimeout = new Runnable() {
        @Override
        public void run() {
            WAApplication.instance.showLoading(getActivity(), false, null);
        }
    };
    /**
     * Empty until the first request; playTrack passes it along as the searchUrl of the playlist
     * header.
     */
    private String requestId = "";

    public void setAlbum(MusicItem album) {
        if(album != null) {
            this.album = (AnchorTrack) album;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view is inflated, and its views and listeners set up, only once and then kept
        // for the fragment's lifetime, so returning from the back stack reuses the loaded list.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ptr_list_view_basefrag, container, false);
            // Views and listeners are set up only when the root is first inflated.
            initViews();
            bindListeners();
        } else {
            // A reused root may still sit in its old container, and Android refuses to add a view
            // that already has a parent, so it is detached first.
            if (rootView.getParent() != null) {
                ViewGroup parent = (ViewGroup) rootView.getParent();
                parent.removeView(rootView);
            }
        }
        // Runs on every view creation, including reuse, so the preset visibility and play icon are
        // refreshed each time.
        onResumeView();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only an empty list triggers a request, so a reused view keeps its pages instead of
        // fetching page 1 again.
        if (tracks.isEmpty()) {
            requestTracks();
        }

        // The banner is loaded at screen width by two fifths of it, matching the header row: a
        // width of 1080 gives a height of 432.
        ImageLoadConfig.OverrideSize mSize = new ImageLoadConfig.OverrideSize(WAApplication.instance.screenWidth, WAApplication.instance.screenWidth * 2 / 5);
        ImageLoadConfig mConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false).setAsBitmap(true)
                .setPlaceHolderResId(R.drawable.global_banner).setErrorResId(R.drawable.global_banner)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).setSize(mSize).build();
        GlideMgtUtil.loadBitmap(getContext(), album.albumArtUri, mConfig,
                new BitmapLoadingListener() {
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
        cancelLoading();
    }

    @Override
    public void onDestroyView() {
        // Removing the pending fallback stops it from calling showLoading after the view is gone.
        handler.removeCallbacks(loadingTimeout);
        super.onDestroyView();
    }

    public void cancelLoading() {
    }

    @Override
    public void initViews() {
        resources = WAApplication.instance.getResources();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // The header is built with AbsListView.LayoutParams because it becomes a list header row,
        // not a child of an ordinary layout.
        View headView = inflater.inflate(R.layout.frag_menu_content_ttpod_viewheader, null);
        headView.setLayoutParams(new AbsListView.LayoutParams(WAApplication.instance.screenWidth,
                WAApplication.instance.screenWidth * 2 / 5));
        headerImage = headView.findViewById(R.id.vcontent_header_img);
        presetButton = headView.findViewById(R.id.vpreset);
        playButton = headView.findViewById(R.id.vplay);
        headerView = rootView.findViewById(R.id.vheader);
        titleView = rootView.findViewById(R.id.vtitle);
        backButton = rootView.findViewById(R.id.vback);
        moreButton = rootView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        initPageView(rootView);


        titleView.setText(album.title);
        setupViews(rootView);
        adapter = new AnchorDetailAdapter(getActivity());
        // The header is added before setAdapter; older Android versions allow addHeaderView only
        // before an adapter is set.
        listView.addHeaderView(headView);
        listView.setAdapter(adapter);
        setEmptyText(rootView, ResourceUtils.getString("Nothing"));
        // The empty view stays hidden until a request result decides whether the list is empty.
        setEmptyVisible(false);
    }

    @Override
    public void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentHelper.popBackStack2(getActivity());
            }
        });
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackListFragment trackFragment = new TrackListFragment();
                FragmentHelper.addFragment(getActivity(), R.id.vfrag, trackFragment, true);
                FragmentHelper.attachFragment(getActivity(), XmlyAlbumDetailFragment.this);
            }
        });
        presetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownload();
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayback();
            }
        });
        adapter.setMoreClickListener(new AnchorDetailAdapter.OnMoreClickListener() {
            @Override
            public void onMoreClick(int pos, List<MusicItem> tracks) {
                // Plays the tapped row from the fragment's own tracks list, ignoring the list
                // passed in.
                playTrack(pos);
            }
        });
        adapter.setItemClickListener(new AnchorDetailAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos, List<MusicItem> tracks) {
                // Configures the shared options popup for the tapped track and shows it anchored
                // to the list.
                setTrackList(tracks, pos);
                setShowExtraOptions(false);
                loadOptions();
                setItemVisible(5, true);
                setOption4Enabled(true);
                setStayOnPage(true);
                setItemVisible(5, false);
                updateAddState();
                showOptionsPopup(listView);
            }
        });
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.refreshCompleted();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                if (null != handler) {
                    // The work is posted to the handler, so it reads loading and hasMore on the
                    // same thread where the callback changes them. While a request is pending, the
                    // gesture is only finished; otherwise the page advances after a non-empty
                    // page, so page 1 with 50 results leads to a request for page 2.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (loading) {
                                finishLoadMore();
                                return;
                            }
                            if (hasMore) {
                                page++;
                            }
                            requestTracks();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onResumeView() {
        // The preset button is hidden when presets are globally off or the fragment is picking
        // alarm music.
        if (AppConfig.presetHidden || alarmMode) {
            presetButton.setVisibility(View.GONE);
        } else {
            presetButton.setVisibility(View.VISIBLE);
        }
        resetPlayState();
    }

    private void resetPlayState() {
    }

    private void startDownload() {
        // Nothing happens until at least one track is loaded.
        if (null != tracks && tracks.size() > 0) {
            PlayParams params = new PlayParams();
            // The preset URL always points at page 1 with pageSize items, while params.page
            // carries the page reached so far.
            String url = XimalayaApi.albumTracksUrl(album.albumId, 1, pageSize);
            params.activity = getActivity();
            params.rootView = rootView;
            params.id = 0;
            params.url = url;
            params.title = album.title;
            params.page = page;
            params.type = 1;
            params.coverUrl = album.albumArtUri;
            params.tracks = tracks;
            params.key = album.title + PlayParams.timestamp();
            params.source = "Ximalaya";
            params.isLocal = false;

            showPresetDialog(params);
        }
    }

    /**
     * Returns false when there is no current device or the adapter has no items.
     */
    private boolean isCurrentTrackInList() {
        boolean result = false;
        DeviceInfo devInfo = WAApplication.instance.currentDevice;
        if (null != devInfo) {
            PlayStatus status = devInfo.playStatus;
            List<MusicItem> tracks = adapter.getItems();
            if (null == tracks || null != tracks && tracks.size() <= 0) {
                return result;
            }
            int count = tracks.size();
            for (int i = 0; i < count; i++) {
                MusicItem item = tracks.get(i);
                // A match needs the title, artist and play URI of the device's current track to
                // all equal those of one adapter item.
                if (status.currentTrack.title.equals(item.title) && status.currentTrack.artist.equals(item.artist) && status.currentTrack.playUri.equals(item.playUri)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    private void togglePlayback() {
        DeviceInfo devInfo = WAApplication.instance.currentDevice;
        if (null != devInfo) {
            // In alarm mode the button always submits the list from its first track, whatever the
            // device is doing.
            if (alarmMode) {
                playTrack(0);
                return;
            }

            PlayStatus status = devInfo.playStatus;

            boolean matched = isCurrentTrackInList();
            if (matched) {
                // Transitions: STOPPED and PAUSED_PLAYBACK call play and become PLAYING, and
                // PLAYING calls pause and becomes PAUSED_PLAYBACK. Any other state is written back
                // unchanged, and the icon is updated from the new state.
                String state = status.getPlayState();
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
                status.setPlayState(state);
                updatePlayButton(state);

            } else {
                // When the device is playing something outside this album, the album starts from
                // its first track.
                playTrack(0);
            }
        }
    }

    private void playTrack(int index) {
        if (null != tracks && tracks.size() > 0) {
            // The header names the album, marks the source and carries requestId as its searchUrl.
            TrackListHeader item = new TrackListHeader();
            item.name = album.title;
            item.source = "Ximalaya";
            item.searchUrl = requestId;
            item.searched = false;

            if (alarmMode) {
                item.searchUrl = requestId;
                item.name = tracks.get(index).title + " - " + album.title;
                // startIndex is one-based, so index 0 becomes "1"; the normal path below passes
                // the zero-based index to PlayService.
                item.startIndex = "" + (index + 1);

                playOnDevice(item, tracks);
            } else {
                PlayService.playList(item, tracks, index);
                showPlayView();
            }
        }
    }

    /**
     * The hosting activity must be an AlarmMusicSelectActivity, or the cast throws
     * ClassCastException.
     */
    private void playOnDevice(TrackListHeader item, List<MusicItem> tracks) {
        AlarmTrackList list = new AlarmTrackList(item, tracks);
        AlarmItem selectItem = new AlarmItem("Ximalaya", list);
        selectItem.setName(item.name);
        ((AlarmMusicSelectActivity) getActivity()).onAlarmItemSelected(selectItem);
    }

    private void updatePlayButton(final String state) {
        if (!alarmMode && null != handler) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // STOPPED and PAUSED_PLAYBACK both show the pause drawable and PLAYING shows
                    // the play drawable; any other state leaves the button as it was.
                    if (state.equals("STOPPED")) {
                        playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
                    } else if (state.equals("PLAYING")) {
                        playButton.setBackgroundResource(R.drawable.select_icon_mymusic_play);
                    } else if (state.equals("PAUSED_PLAYBACK")) {
                        playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
                    }
                }
            });
        }
    }

    private void requestTracks() {
        if (!loading) {
            loading = true;
            WAApplication.instance.showLoading(getActivity(), true, ResourceUtils.getString("ximalaya_Loading____"));
            // Hide the loading dialog if the request does not finish in time
            handler.postDelayed(loadingTimeout, 15000);
            // The request id is kept so later playback can reference this request; page and
            // pageSize select which slice of the album is fetched.
            requestId = XmlyApi.requestAlbumTracks("" + album.albumId, page, pageSize, callback);
        }
    }

    /**
     * Both paths post to the handler, so the flags, the list and the views change on the handler's
     * thread, and each path cancels the fallback and hides the dialog first.
     */
    private XmlyApi.Callback callback = new XmlyApi.Callback() {
        @Override
        public void onError(Throwable error) {
            if (null != handler) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loading = false;
                        handler.removeCallbacks(loadingTimeout);
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        // On error the rows already loaded stay visible; only a list that is still
                        // empty disables play and preset and shows the empty view.
                        if (null != tracks && tracks.size() > 0) {
                            setEmptyVisible(false);
                            adapter.setItems(tracks);
                            adapter.notifyDataSetChanged();

                            syncPlayState();
                        } else {
                            playButton.setEnabled(false);
                            presetButton.setEnabled(false);
                            setEmptyVisible(true);
                        }
                    }
                });
            }
        }

        @Override
        public void onSuccess(final XmlyTrackListResult result) {
            if (null != handler) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loading = false;
                        handler.removeCallbacks(loadingTimeout);
                        WAApplication.instance.showLoading(getActivity(), false, null);

                        // hasMore follows the raw result size before filtering, so a page of
                        // entries that all fail conversion still counts as more. result itself is
                        // read without a null check.
                        if (null == result.tracks || null != result.tracks && result.tracks.size() <= 0) {
                            hasMore = false;
                        } else {
                            hasMore = true;
                        }
                        finishLoadMore();

                        List<MusicItem> items = new ArrayList<>();
                        // Entries that are null, or that toMusicItem turns into null, are dropped;
                        // each entry is cast to SearchTrack, so any other type throws
                        // ClassCastException.
                        int count = null == result.tracks ? 0 : result.tracks.size();
                        for (int i = 0; i < count; i++) {
                            SearchTrack item = (SearchTrack) result.tracks.get(i);
                            if (null != item) {
                                MusicItem track = TimeUtil.toMusicItem(item);
                                if (null != track) {
                                    items.add(track);
                                }
                            }
                        }

                        // New items are appended, so a first page of 50 and a second of 20 leave
                        // 70 tracks.
                        List<MusicItem> lists = tracks;
                        if (lists == null) {
                            lists = items;
                        } else {
                            lists.addAll(items);
                        }
                        if (lists != null && lists.size() > 0) {
                            playButton.setEnabled(true);
                            presetButton.setEnabled(true);
                            setEmptyVisible(false);
                        } else {
                            playButton.setEnabled(false);
                            presetButton.setEnabled(false);
                            setEmptyVisible(true);
                        }

                        tracks = lists;
                        adapter.setItems(tracks);
                        adapter.notifyDataSetChanged();

                        syncPlayState();
                    }
                });
            }
        }
    };

    /**
     * Posted to the handler so it runs after the adapter has been given the new items; a current
     * track outside this album is shown as STOPPED.
     */
    private void syncPlayState() {
        if (null != handler) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    DeviceInfo devInfo = WAApplication.instance.currentDevice;
                    if (null != devInfo) {
                        PlayStatus status = devInfo.playStatus;
                        boolean matched = isCurrentTrackInList();
                        if (matched) {
                            updatePlayButton(status.getPlayState());
                        } else {
                            updatePlayButton("STOPPED");
                        }
                    }
                }
            });
        }
    }

    private void refreshAdapter() {
        if (null != handler) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != adapter) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        super.update(o, arg);
        if (arg instanceof Event) {
            Event e = (Event) arg;
            EventType type = e.getType();
            if (type == EventType.TYPE_FRAGMENT_HIDE) {
                refreshAdapter();
                syncPlayState();
            }
        }
    }
}

/*
 * Shows an anchor's items as a paged list, fetched ten per page with XmlyApi.requestAnchorTracks
 * for the id of the card passed to setAlbum. loadTracks starts a request only when none is in
 * flight, shows a loading dialog and schedules a 15 second fallback that hides it. The callback
 * cancels that fallback and clears the loading flag, then showTracks converts the result and
 * appends it to the shared tracks list feeding the adapter. Pulling up loads the next page only
 * after a page that returned items, tapping a row opens AlbumDetailFragment, and the more button
 * opens TrackListFragment.
 */
package com.galsaza.view.pagesmsccontent.xmly.detail;

import android.content.res.Resources;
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
import com.skin.ResourceUtils;
import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.action.ximalaya.AlbumItem;
import com.galsaza.action.ximalaya.XimalayaCard;
import com.galsaza.action.ximalaya.api.XmlyApi;
import com.galsaza.menu.ScrollListener;
import com.galsaza.ximalaya.adapter.AnchorTrackAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.xmly.search.SearchAlbum;
import com.galsaza.model.xmly.search.SearchItem;
import com.galsaza.model.xmly.search.TimeUtil;
import com.galsaza.model.xmly.search.XmlyTrackListResult;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.PullRefreshFragment;
import com.galsaza.view.pagesmsccontent.xmly.BaseDetailFragment;
import com.galsaza.view.pagesmsccontent.album.AlbumDetailFragment;

import java.util.ArrayList;
import java.util.List;

public class AnchorDetailFragment extends BaseDetailFragment {
    Handler handler = new Handler();
    /**
     * Set by loadTracks and cleared by either callback path, so at most one request runs at a time
     * and repeated load-more gestures are ignored while one is pending.
     */
    private boolean loading = false;
    private TextView titleView = null;
    private Button backButton = null;
    private Button moreButton = null;
    private XimalayaCard album = null;
    private List<AlbumItem> tracks = new ArrayList<>();
    /**
     * True only when the last successful page held at least one item; an error or an empty page
     * clears it and stops page from advancing.
     */
    private boolean hasMore = false;
    /**
     * One-based page number sent with each request; only onLoadMore changes it.
     */
    private int page = 1;
    AnchorTrackAdapter adapter = null;
    private Resources resources = null;
    /**
     * Both paths cancel loadingTimeout, hide the dialog and clear loading before touching the
     * list, so a later loadTracks call can start a new request.
     */
    XmlyApi.Callback callback = new XmlyApi.Callback() {
        @Override
        public void onError(Throwable error) {
            handler.removeCallbacks(loadingTimeout);
            WAApplication.instance.showLoading(getActivity(), false, null);
            loading = false;
            // Clearing hasMore on error means the next load-more asks for the same page again
            // instead of skipping past it.
            hasMore = false;
            finishLoadMore();

            // The finally block runs refreshDelayed even when the adapter is still null and the
            // method returns early.
            try {
                AnchorTrackAdapter adapter = getAdapter();
                if (adapter == null) {
                    return;
                }

                if (null == tracks || null != tracks && tracks.size() <= 0) {
                    setEmptyVisible(true);
                }

                adapter.setTracks(tracks);
                adapter.notifyDataSetChanged();
            } finally {
                refreshDelayed();
            }
        }

        @Override
        public void onSuccess(XmlyTrackListResult result) {
            handler.removeCallbacks(loadingTimeout);
            WAApplication.instance.showLoading(getActivity(), false, null);
            loading = false;
            finishLoadMore();


            List<AlbumItem> items = null;
            // A null result or a null track list leaves items null, which showTracks treats like
            // an empty page.
            if (null != result && null != result.tracks) {
                items = convertTracks(result.tracks);
            }
            showTracks(items);

            refreshDelayed();
        }
    };

    View headerView;

    public void setAlbum(XimalayaCard album) {
        this.album = album;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_menu_xmly_anchor_detail;
    }

    @Override
    public boolean isRefreshEnabled() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The empty view stays up until the first page arrives; initViews has already run and
        // hidden it, so this re-shows it for the first request.
        setEmptyVisible(true);
        loadTracks();
    }

    @Override
    public void onPause() {
        super.onPause();
        resetLoadingState();
    }

    @Override
    public void initViews() {
        resources = WAApplication.instance.getResources();

        headerView = rootView.findViewById(R.id.vheader);
        titleView = rootView.findViewById(R.id.vtitle);
        backButton = rootView.findViewById(R.id.vback);
        moreButton = rootView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        initPageView(rootView);

        // album must be set before the views are initialised, since both the title here and every
        // request read it.
        titleView.setText(album.title.toUpperCase());

        setEmptyText(rootView, ResourceUtils.getString("Nothing"));

        setupViews(rootView);

        adapter = createAdapter();
        listView.setAdapter(adapter);

        // Hidden here; onActivityCreated shows it again until the first page arrives.
        setEmptyVisible(false);
    }

    @Override
    public void bindListeners() {
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackListFragment trackFragment = new TrackListFragment();
                FragmentHelper.addFragment(getActivity(), R.id.vfrag, trackFragment, true);
                FragmentHelper.attachFragment(getActivity(), AnchorDetailFragment.this);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentHelper.popBackStack2(getActivity());
            }
        });
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Pull-down refresh does not refetch anything; it completes the gesture at once
                // and clears the adapter's scrolling flag.
                resetLoadingState();
                pullToRefreshLayout.refreshCompleted();
                adapter.setScrolling(false);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Example: page 1 returns 10 items, hasMore is true, so the next pull-up requests
                // page 2; if page 2 returns nothing, further pull-ups keep requesting page 2.
                if (hasMore && !loading) {
                    page++;
                }
                loadTracks();
            }
        });
        listView.setOnScrollListener(new ScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The adapter is marked busy while the list moves and cleared once it goes idle.
                adapter.setScrolling(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    resetLoadingState();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Do nothing
            }

            @Override
            public void loadVisibleIcon(AbsListView listView, int index) {
                try {
                    // The row's icon view is found by its tag, and its cover comes from the same
                    // index in tracks; any failure, such as an index past the end of tracks, is
                    // swallowed so one bad row does not break scrolling.
                    ImageView iv = PullRefreshFragment.findImageViewByTag(listView, index, R.id.vicon);
                    if (null != iv) {
                        String iconUrl = tracks.get(index).coverUrl;
                        ImageLoadConfig mConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false).setAsBitmap(true)
                                .setPlaceHolderResId(adapter.getPlaceholderResId()).setErrorResId(adapter.getPlaceholderResId()).setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).build();
                        GlideMgtUtil.loadStringRes(getContext(), iv, iconUrl, mConfig, null);
                    }
                } catch (Exception ex) {
                }
            }
        });
    }

    @Override
    public void onResumeView() {
        cancelPendingRequests();
    }

    private void cancelPendingRequests() {
    }

    private void resetLoadingState() {
    }

    private final Runnable loadingTimeout = new Runnable() {
        @Override
        public void run() {
            WAApplication.instance.showLoading(getActivity(), false, null);
        }
    };

    private void loadTracks() {
        if (!loading) {
            loading = true;
            resetLoadingState();
            WAApplication.instance.showLoading(getActivity(), true, ResourceUtils.getString("ximalaya_Loading____"));

            // Hide the loading dialog if the request does not finish in time; the callbacks
            // cancel this fallback.
            handler.postDelayed(loadingTimeout, 15000);
            // The numeric card id is sent as a string with a page size of 10, and the shared
            // callback handles the reply.
            XmlyApi.requestAnchorTracks("" + album.id, page, 10, callback);
        }
    }

    /**
     * Each entry is cast to SearchAlbum, so any other type throws ClassCastException; null entries
     * are skipped. id and count go through Integer.parseInt, so a non-numeric value throws
     * NumberFormatException out of onSuccess.
     */
    private List<AlbumItem> convertTracks(List<SearchItem> tracks) {
        List<AlbumItem> list = new ArrayList<>();
        int count = tracks.size();
        for (int i = 0; i < count; i++) {
            SearchAlbum item = (SearchAlbum) tracks.get(i);
            if (null == item) {
                continue;
            }
            AlbumItem track = new AlbumItem();
            track.coverUrl = item.coverUrl;
            track.id = Integer.parseInt(item.id);
            track.title = item.title;
            track.playCount = Integer.parseInt(item.count);
            track.updateTime = TimeUtil.formatDate(item.time);
            list.add(track);
        }
        return list;
    }

    /**
     * Appends rather than replaces: after pages of 10 and 7 items, tracks holds 17 and hasMore is
     * still true; only an empty or null page clears it.
     */
    private void showTracks(List<AlbumItem> album) {
        if (null == album || null != album && album.size() == 0) {
            hasMore = false;
        } else {
            hasMore = true;
        }

        if (null != album && album.size() > 0) {
            tracks.addAll(album);
        }

        AnchorTrackAdapter adapter = getAdapter();

        // The empty view is shown only when nothing has accumulated, so rows from earlier pages
        // stay visible after an empty page.
        if (null == tracks || null != tracks && tracks.size() <= 0) {
            setEmptyVisible(true);
        }
        if (null != adapter) {
            adapter.setTracks(tracks);
            adapter.notifyDataSetChanged();
        }
    }

    private AnchorTrackAdapter createAdapter() {
        AnchorTrackAdapter adapter = new AnchorTrackAdapter(getActivity());
        // The click uses the list the adapter passes in, builds an AlbumDetailFragment for the
        // item at pos, adds it to the vfrag container and attaches this fragment again so it stays
        // behind on the back stack.
        adapter.setOnTrackClickListener(new AnchorTrackAdapter.OnTrackClickListener() {
            @Override
            public void onTrackClick(int pos, List<AlbumItem> tracks) {
                AnchorTrackAdapter adapter = getAdapter();
                if (adapter != null) {
                    AlbumItem album = tracks.get(pos);

                    AlbumDetailFragment fragment = new AlbumDetailFragment();
                    fragment.setAlbum(album);

                    FragmentHelper.addFragment(getActivity(), R.id.vfrag, fragment, true);
                    FragmentHelper.attachFragment(getActivity(), AnchorDetailFragment.this);
                }
            }
        });
        return adapter;
    }

    /**
     * Null until initViews has created the adapter, which is why callers check it.
     */
    private AnchorTrackAdapter getAdapter() {
        return adapter;
    }
}

/*
 * Shows one Ximalaya genre, set through setGenre before the views are built, as two tabs. Mode 0
 * lists the genre's category tags behind a synthetic "all" entry, and mode 1 lists the genre's hot
 * anchors, fetched 50 per page through pull-to-load. Each request goes through XimalayaApi and
 * reports to songCallback or albumCallback, which append to songs or albums and push that list
 * into the single FolderItemAdapter only while its tab is the active mode. One loading flag is
 * shared by both requests, so only one can be in flight at a time. Tapping a row opens an album
 * list for a tag or a detail page for an anchor in the R.id.vfrag container.
 */
package com.galsaza.view.pagesmsccontent.xmly;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.oeaudio.oeplayer.R;

import app.theme.AppFlags;
import app.theme.ThemeColors;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.action.ximalaya.XimalayaApi;
import com.galsaza.action.ximalaya.XimalayaCard;
import com.galsaza.menu.ScrollListener;
import com.galsaza.ximalaya.adapter.FolderItemAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.menu.MenuManager;
import com.galsaza.model.player.PlayerModel;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.PullRefreshFragment;
import com.galsaza.view.pagesmsccontent.album.AlbumListFragment;
import com.galsaza.view.pagesmsccontent.xmly.detail.AnchorDetailFragment;
import com.galsaza.view.pagesmsccontent.xmly.detail.TrackListFragment;
import com.skin.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class XmlyClassifyFragment extends BaseDetailFragment {
    FolderItemAdapter adapter;
    private LinearLayout tabLayout;
    private TextView titleView = null;
    private Button backButton = null;
    private Button moreButton = null;
    /**
     * Must be set before onActivityCreated and initViews run, since both read its id or title
     * without a null check; its id keys every request and is copied onto tapped tag cards.
     */
    XimalayaCard genre = null;
    /**
     * Shared by the tag and anchor requests: while either is in flight, loadSongs and loadAlbums
     * both return without sending anything, and each callback clears it.
     */
    private boolean loading = false;
    private RadioGroup radioGroup = null;
    private RadioButton songRadio = null;
    private RadioButton albumRadio = null;
    /**
     * 0 means the tag tab (songs list, songRadio) and 1 the anchor tab (albums list, albumRadio);
     * the adapter mode, icon lookup and click handling all branch on it.
     */
    private int mode = 0;
    /**
     * Holds allGenre first and then the fetched tags, so after onActivityCreated it always has at
     * least one entry.
     */
    private List<XimalayaCard> songs = new ArrayList<>();
    /**
     * Accumulates anchors across pages; each successful page is appended, never replaced.
     */
    private List<XimalayaCard> albums = new ArrayList<>();
    private boolean hasMoreSongs = false;
    private boolean hasMore = false;
    private int songPage = 1;
    /**
     * 1-based page number sent with each anchor request.
     */
    private int page = 1;
    Handler handler = new Handler();
    private Resources resources = null;
    /**
     * Synthetic first row of the tag tab standing for the whole genre.
     */
    private XimalayaCard allGenre = new XimalayaCard();


    public void setGenre(XimalayaCard genre) {
        this.genre = genre;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MenuManager.getInstance().deleteObserver(this);
        PlayerModel.getInstance().deleteObserver(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_menu_xmly_classify;
    }

    @Override
    public boolean isLazyLoadEnabled() {
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setEmptyVisible(true);
        if (allGenre == null) {
            allGenre = new XimalayaCard();
        }

        // The "all" entry reuses the genre's own id and starts selected; adding it before
        // loadSongs makes the fetched tags land after it.
        allGenre.id = genre.id;
        allGenre.title = ResourceUtils.getString("txt_xmly_genre_all");
        allGenre.selected = true;
        songs.add(allGenre);
        loadSongs();
    }

    @Override
    public void onPause() {
        super.onPause();
        cancelLoading();
    }


    @Override
    public void initViews() {
        resources = WAApplication.instance.getResources();
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        backButton = (Button) rootView.findViewById(R.id.vback);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        tabLayout = rootView.findViewById(R.id.tabhost_layout);
        tabLayout.setVisibility(View.VISIBLE);
        moreButton.setVisibility(View.VISIBLE);
        initPageView(rootView);
        radioGroup = (RadioGroup) rootView.findViewById(R.id.vradio_group);
        songRadio = (RadioButton) rootView.findViewById(R.id.radio_song);
        albumRadio = (RadioButton) rootView.findViewById(R.id.radio_album);
        songRadio.setText(ResourceUtils.getString("ximalaya_GENRE"));
        albumRadio.setText(ResourceUtils.getString("txt_xmly_anchor"));
        // Throws if genre or its title is null, so setGenre must come before the view is built.
        titleView.setText(genre.title.toUpperCase());
        setEmptyText(rootView, ResourceUtils.getString("Nothing"));
        setEmptyVisible(false);
        setupViews(rootView);
        adapter = createAdapter();
        // The adapter exists from here on, so the getAdapter null checks in callbacks only matter
        // if one arrives before initViews.
        listView.setAdapter(adapter);
    }

    @Override
    public void bindListeners() {
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final TrackListFragment fragment = new TrackListFragment();
                // The track list is added into the shared vfrag container with true as the third
                // argument, and this fragment is then passed to attachFragment; the row clicks in
                // createAdapter use the same pair of calls.
                FragmentHelper.addFragment(getActivity(), R.id.vfrag, fragment, true);
                FragmentHelper.attachFragment(getActivity(), XmlyClassifyFragment.this);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentHelper.popBackStack2(getActivity());
            }
        });
        refreshLayout.setOnRefreshListener(
                new PullToRefreshLayout.OnRefreshListener() {

                    @Override
                    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                        // 下拉刷新操作
                        pullToRefreshLayout.refreshCompleted();
                        // A pull-down only closes the indicator and resets the scrolling flag; no
                        // data is fetched again.
                        cancelLoading();
                        adapter.setScrolling(false);
                    }

                    @Override
                    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                        // 加载操作
                        if (1 == mode) {
                            if (hasMore && !loading) {
                                // page moves on only after the previous page returned cards and
                                // none is loading; otherwise the same page is requested again.
                                page++;
                            }
                            // If a request is still running, loadAlbums sends nothing, and the
                            // indicator is closed by that running request's callback through
                            // finishLoadMore.
                            loadAlbums();
                        } else if (mode == 0) {
                            // Tags arrive in one unpaged response, so load-more on this tab only
                            // closes the indicator.
                            finishLoadMore();
                        }
                    }
                });

        listView.setOnScrollListener(new ScrollListener() {
            @Override
            public void handleScrollStateChanged(AbsListView absListView, int i) {
                adapter.setScrolling(i != SCROLL_STATE_IDLE);
                // The adapter is marked busy while the list moves and cleared once it goes idle.
                if ( i == SCROLL_STATE_IDLE){
                    cancelLoading();
                }
            }

            @Override
            public void handleScroll(AbsListView absListView, int i, int i1, int i2) {

            }

            @Override
            public void loadVisibleIcon(AbsListView view, int position) {
                try{
                    ImageView imageView = PullRefreshFragment.findImageViewByTag(view, position, R.id.vicon);
                    if(imageView != null) {
                        String url = "";
                        // The position indexes the active mode's list directly; for example,
                        // position 0 in mode 0 is the "all" entry, whose coverUrl is whatever
                        // allGenre holds. The catch below swallows any exception here, such as a
                        // position past the list's end, and leaves the view as it was.
                        if( mode == 1){
                            url = albums.get(position).coverUrl;
                        }else if( mode == 0){
                            url = songs.get(position).coverUrl;
                        }
                        // The image is requested as a square, with both sides set to the width_80
                        // dimension in pixels.
                        int size = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_80);
                        ImageLoadConfig.OverrideSize overrideSize = new ImageLoadConfig.OverrideSize(size,size);
                        // Starts from the shared default config, keeps the memory cache, loads as
                        // a bitmap and caches the source on disk; the adapter's placeholder is
                        // used both while loading and on error.
                        ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                                .setSkipMemoryCache(false)
                                .setAsBitmap(true)
                                .setPlaceHolderResId(adapter.getPlaceholderResId())
                                .setErrorResId(adapter.getPlaceholderResId())
                                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                                .setSize(overrideSize)
                                .build();
                        GlideMgtUtil.loadStringRes(getContext(), imageView, url, config, null);
                    }

                }catch (Exception e){}
            }
        });

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                cancelLoading();
                adapter.setScrolling(false);
                // Switching tabs first resets the scrolling flag, then shows the cached list if
                // there is one and fetches only when it is empty.
                if (checkedId == songRadio.getId()) {
                    mode = 0;
                    // Once onActivityCreated has added allGenre this list is never empty, so the
                    // tag tab normally just shows its cached list.
                    if (songs != null && songs.size() > 0)
                        showList(mode, songs);
                    else {
                        loadSongs();
                    }
                } else if (checkedId == albumRadio.getId()) {
                    mode = 1;

                    if (albums != null && albums.size() > 0) {
                        showList(mode, albums);
                    } else {
                        // The first visit to the anchor tab fetches the current page, which is 1
                        // unless load-more has already advanced it.
                        loadAlbums();
                    }
                }
                updateTabIndicator(mode);
            }
        });
    }

    private void cancelLoading() {
    }

    private void loadSongs() {
        // Sets the flag before the request so that a second call, or a loadAlbums call, made
        // before the callback returns sends nothing.
        if (!loading) {
            loading = true;
            cancelLoading();
            WAApplication.instance.showLoading(getActivity(), true, ResourceUtils.getString("ximalaya_Loading____"));
            // Fetches the genre's tags in one call; the result reaches songCallback.
            XimalayaApi.getCategoryTags(genre.id, songCallback);
        }
    }


    private void loadAlbums() {
        // The empty view is hidden before the loading check, so it is hidden even when no request
        // is sent.
        setEmptyVisible(false);
        if (!loading) {
            loading = true;
            cancelLoading();
            WAApplication.instance.showLoading(getActivity(), true, ResourceUtils.getString("ximalaya_Loading____"));

            // Asks for 50 anchors of the current page; the result reaches albumCallback.
            XimalayaApi.getHotAnchors(genre.id, page, 50,albumCallback);
        }
    }

    private void showList(int mode, List<XimalayaCard> cards) {
        FolderItemAdapter adapter = getAdapter();

        // Without an adapter only the empty view is shown; otherwise the mode is set before the
        // folders so the adapter renders the new list in the matching mode.
        if (adapter == null) {
            setEmptyVisible(true);
            return;
        }

        if (cards != null && cards.size() > 0) {
            setEmptyVisible(false);
        } else {
            setEmptyVisible(true);
        }

        adapter.setMode(mode);
        adapter.setFolders(cards);
        adapter.notifyDataSetChanged();
    }

    XimalayaApi.XimalayaCardCallback albumCallback = new XimalayaApi.XimalayaCardCallback() {
        @Override
        public void onCards(List<XimalayaCard> cards) {
            // The flag is cleared before the list is updated, so any load started from here is not
            // blocked.
            loading = false;
            finishLoadMore();

            onAlbumsLoaded(cards);
            refreshDelayed();
        }

        @Override
        public void onError(Throwable throwable) {
            loading = false;
            finishLoadMore();

            try {
                FolderItemAdapter adapter = getAdapter();
                // An error arriving after the user switched to the tag tab leaves the list
                // untouched, but refreshDelayed in the finally block still runs on this early
                // return.
                if (adapter == null || mode != 1)
                    return;

                if (albums == null || (albums != null && albums.size() <= 0)) {
                    setEmptyVisible(true);
                }

                if (adapter != null) {
                    adapter.setMode(1);
                    adapter.setFolders(albums);
                    adapter.notifyDataSetChanged();
                }
            } finally {
                refreshDelayed();
            }
        }
    };

    XimalayaApi.XimalayaCardCallback songCallback = new XimalayaApi.XimalayaCardCallback() {
        @Override
        public void onCards(List<XimalayaCard> cards) {
            // Clearing the flag first lets the loadAlbums call below go through when the user
            // switched to the anchor tab while tags were loading.
            loading = false;
            finishLoadMore();

            try {
                FolderItemAdapter adapter = getAdapter();
                // Because songs already holds allGenre, the second half is false after
                // onActivityCreated; for example, with cards empty and songs of size 1, only a
                // null adapter leads to the empty view.
                if (adapter == null || (cards == null || (cards != null && cards.size() <= 0)) &&
                        (songs == null || (songs != null && songs.size() <= 0))) {
                    setEmptyVisible(true);
                    return;
                }
                setEmptyVisible(false);
                if (cards != null) {
                    songs.addAll(cards);
                }
                // Tags are stored even when the anchor tab is active, and that tab's first page is
                // fetched here if it has none yet, since its own request was blocked by the shared
                // flag.
                if (mode != 0) {
                    if (albums.size() <= 0) {
                        loadAlbums();
                    }
                    return;
                }

                adapter.setMode(0);
                adapter.setFolders(songs);
                adapter.notifyDataSetChanged();
            } finally {
                refreshDelayed();
            }
        }

        @Override
        public void onError(Throwable throwable) {
            throwable.printStackTrace();
            loading = false;
            finishLoadMore();

            try {
                FolderItemAdapter adapter = getAdapter();
                if (adapter == null)
                    return;

                // On error the anchor tab is handled as in onCards: its first page is fetched if
                // albums is still empty.
                if (mode != 0) {
                    if (albums.size() <= 0) {
                        loadAlbums();
                    }
                    return;
                }
                if (songs == null || (songs != null && songs.size() <= 0)) {
                    setEmptyVisible(true);
                }
                if (adapter != null) {
                    adapter.setMode(0);
                    adapter.setFolders(songs);
                    adapter.notifyDataSetChanged();
                }
            } finally {
                refreshDelayed();
            }
        }
    };

    private void onAlbumsLoaded(List<XimalayaCard> cards) {
        // Any non-empty page means more may follow, so a page of 50 or of 1 both keep hasMore
        // true; only an empty or null page stops load-more from advancing page.
        if (cards == null || cards.size() == 0) {
            hasMore = false;
        } else {
            hasMore = true;
        }

        // Anchors are appended even when the tag tab is active, so they are ready when the user
        // switches back.
        if (cards != null && cards.size() > 0) {
            albums.addAll(cards);
        }
        if (mode != 1) {
            return;
        }

        FolderItemAdapter adapter = getAdapter();

        if (albums == null || (albums != null && albums.size() <= 0)) {
            // The empty view is shown when no anchors exist at all, but the empty list is still
            // handed to the adapter below so stale rows are cleared.
            setEmptyVisible(true);
        }

        if (adapter != null) {
            adapter.setMode(1);
            adapter.setFolders(albums);

            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void refreshTheme() {
        // Dropping the cached drawable makes updateTabIndicator rebuild it with the current
        // theme's tint.
        tabDrawable = null;
        resetTabs();
    }

    private void resetTabs() {
        tabLayout.setBackgroundColor(resources.getColor(R.color.transparent));
        radioGroup.setBackgroundColor(resources.getColor(R.color.transparent));

        songRadio.setTextColor(ResourceUtils.createColorStateList(ThemeColors.textGrayColor, ThemeColors.selectedTextColor));
        albumRadio.setTextColor(ResourceUtils.createColorStateList(ThemeColors.textGrayColor, ThemeColors.selectedTextColor));

        // Puts the indicator on the tab of the current mode.
        updateTabIndicator(mode);
    }

    Drawable tabDrawable = null;

    private void updateTabIndicator(int which) {
        // The tinted drawable is built on first use and cached. The light-mode check that picks
        // its tint is therefore made again only after refreshTheme clears the cache.
        if (tabDrawable == null) {
            Drawable drawable = WAApplication.instance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color);
            if (AppFlags.isLightMode)
                tabDrawable = ResourceUtils.tintDrawable(drawable, ThemeColors.selectedTextColor);
            else
                tabDrawable = ResourceUtils.tintDrawable(drawable, ThemeColors.accentColor);
        }
        // Both backgrounds are cleared first so only the tab for the given mode keeps the
        // indicator; a value other than 0 or 1 leaves both tabs bare.
        songRadio.setBackground(null);
        albumRadio.setBackground(null);
        if (null != tabDrawable) {
            if (0 == which) {
                songRadio.setBackground(tabDrawable);
            } else if (1 == which) {
                albumRadio.setBackground(tabDrawable);
            }
        }
    }

    private FolderItemAdapter createAdapter() {
        FolderItemAdapter adapter = new FolderItemAdapter(getActivity());
        adapter.setOnFolderClickListener(new FolderItemAdapter.OnFolderClickListener() {
            @Override
            public void onFolderClick(int position, List<XimalayaCard> cards) {
                FolderItemAdapter adapter = getAdapter();
                if (adapter == null)
                    return;

                // Cards are taken from the list passed with the click, which is the list last
                // given to the adapter.
                XimalayaCard card = cards.get(position);
                if (mode == 0) {
                    // The tapped tag card's id is overwritten with the genre id before it is
                    // passed to the album list; the card object in songs is changed in place.
                    card.id = genre.id;
                    AlbumListFragment f = new AlbumListFragment();
                    f.setCategory(card);
                    FragmentHelper.addFragment(getActivity(), R.id.vfrag, f, true);
                    FragmentHelper.attachFragment(getActivity(), XmlyClassifyFragment.this);
                } else if (mode == 1) {
                    // In the anchor tab the tapped card is passed unchanged to the anchor detail
                    // page.
                    AnchorDetailFragment f = new AnchorDetailFragment();
                    f.setAlbum(card);
                    FragmentHelper.addFragment(getActivity(), R.id.vfrag, f, true);
                    FragmentHelper.attachFragment(getActivity(), XmlyClassifyFragment.this);
                }
            }
        });

        return adapter;
    }

    private FolderItemAdapter getAdapter() {
        return this.adapter;
    }
}

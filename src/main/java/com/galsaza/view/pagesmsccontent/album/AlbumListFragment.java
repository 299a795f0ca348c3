/*
 * Shows a paged list of albums for one XimalayaCard category under three tabs, fetching 10 albums
 * per page through XimalayaApi. Each page that arrives is appended to hotList, and recentList and
 * classicList are then rebuilt from hotList as copies sorted by updateTime and by playCount, both
 * descending. The loading flag lets only one request run at a time: loadData sets it, and
 * dataCallback clears it and pushes the current tab's list into the single shared adapter.
 * setCategory must be called before the views are built, because initViews and loadData read
 * category.
 */
package com.galsaza.view.pagesmsccontent.album;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.theme.AppFlags;
import app.theme.ThemeColors;

import cn.oeaudio.oeplayer.R;
import com.skin.ResourceUtils;
import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.pulltolist.pulltorefresh.pullableview.PullableListView;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.action.ximalaya.AlbumItem;
import com.galsaza.action.ximalaya.XimalayaApi;
import com.galsaza.action.ximalaya.XimalayaCard;
import com.galsaza.app.WAApplication;
import com.galsaza.menu.ScrollListener;
import com.galsaza.model.player.PlayerModel;
import com.galsaza.model.menu.MenuManager;
import com.galsaza.ximalaya.adapter.AnchorTrackPlainAdapter;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.PullRefreshFragment;
import com.galsaza.view.pagesmsccontent.xmly.BaseDetailFragment;
import com.galsaza.view.pagesmsccontent.xmly.detail.TrackListFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Relies on rootView, listView and refreshLayout supplied by BaseDetailFragment.
 */
public class AlbumListFragment extends BaseDetailFragment {

    Handler handler = new Handler();
    View headerView;
    AnchorTrackPlainAdapter adapter;

    private PullableListView listView = null;
    private TextView titleView = null;
    private Button backButton = null;
    private Button moreButton = null;

    private XimalayaCard category = null;
    /**
     * True from the moment loadData starts a request until dataCallback reports success or error.
     */
    private boolean loading = false;

    private LinearLayout tabLayout;
    private RadioGroup tabGroup = null;
    private RadioButton songRadio = null;
    private RadioButton albumRadio = null;
    private RadioButton songListRadio = null;
    /**
     * 0 selects hotList and radio_song, 1 selects recentList and radio_album, 2 selects
     * classicList and radio_songlist; any other value shows no list and highlights no tab.
     */
    private int currentTab = 0;
    /**
     * Holds every fetched album in arrival order and is the only source for the other two lists,
     * so all three always have the same size.
     */
    private List<AlbumItem> hotList = new ArrayList<>();
    private List<AlbumItem> recentList = new ArrayList<>();
    private List<AlbumItem>  classicList = new ArrayList<>();

    /**
     * True when the most recent page returned at least one album; only load-more reads it.
     */
    private boolean hasMore = false;
    /**
     * One-based page number sent to XimalayaApi; load-more increments it before fetching and a
     * failed fetch rolls it back.
     */
    private int page = 1;

    private Resources resources = null;
    Drawable tabDrawable = null;

    /**
     * Must be called before the fragment's views are created, since a null category makes
     * initViews and loadData throw.
     */
    public void setCategory(XimalayaCard card) {
        category = card;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Removes this fragment from MenuManager and PlayerModel observers right after the base
        // onCreate has run.
        MenuManager.getInstance().deleteObserver(this);
        PlayerModel.getInstance().deleteObserver(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_menu_xmly_genre_album;
    }


    @Override
    public boolean isRefreshEnabled() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The empty state stays visible until the first fetch completes and onDataLoaded or
        // onError decides whether to keep it.
        setEmptyVisible(true);

        loadData();
    }

    @Override
    public void onPause() {
        super.onPause();

        cancelPendingLoads();
    }

    @Override
    public void initViews() {
        resources = WAApplication.instance.getResources();

        headerView = rootView.findViewById(R.id.vheader);

        titleView = (TextView)rootView.findViewById(R.id.vtitle);
        backButton = (Button)rootView.findViewById(R.id.vback);
        moreButton = (Button)rootView.findViewById(R.id.vmore);
        tabLayout = (LinearLayout) rootView.findViewById(R.id.tabhost_layout);

        tabLayout.setVisibility(View.VISIBLE);
        moreButton.setVisibility(View.VISIBLE);

        initPageView(rootView);

        // our tabs
        tabGroup = (RadioGroup) rootView.findViewById(R.id.vradio_group);

        songRadio = (RadioButton) rootView.findViewById(R.id.radio_song);
        albumRadio = (RadioButton) rootView.findViewById(R.id.radio_album);
        songListRadio = (RadioButton) rootView.findViewById(R.id.radio_songlist);

        songRadio.setText(ResourceUtils.getString("ximalaya_Hot").toUpperCase());
        albumRadio.setText(ResourceUtils.getString("ximalaya_Recent_update").toUpperCase());
        songListRadio.setText(ResourceUtils.getString("ximalaya_Classic"));

        // category.title must be non-null here.
        titleView.setText(category.title.toUpperCase());

        setEmptyText(rootView, ResourceUtils.getString("Nothing"));

        setupViews(rootView);

        // The base listView is read only after setupViews(rootView) has run; bindListeners later
        // sets its scroll listener, so it must be non-null by then.
        listView = super.listView;

        adapter = createAdapter();
        listView.setAdapter(adapter);

        setEmptyVisible(false);
    }

    @Override
    public void bindListeners() {
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a TrackListFragment in the vfrag container without passing it the category
                // or any album.
                TrackListFragment fragment = new TrackListFragment();

                FragmentHelper.addFragment(getActivity(), R.id.vfrag, fragment, true);
                FragmentHelper.attachFragment(getActivity(), AlbumListFragment.this);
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
                // Pull-down refresh fetches nothing; it only ends the refresh state at once.
                pullToRefreshLayout.refreshCompleted();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Fetches the next page only when the last page was non-empty and no request is
                // running; otherwise it just closes the load-more indicator. Example: page 1
                // returns 10 albums, hasMore is true, page becomes 2 and loadData runs; if page 3
                // comes back empty, hasMore turns false and later pulls only finish.
                if (hasMore && !loading) {
                    page++; // next page;
                    loadData();
                }
                else finishLoadMore();
            }
        });


        listView.setOnScrollListener(new ScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The adapter is told it is scrolling in any state other than idle.
                adapter.setScrolling(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    AlbumListFragment.this.cancelPendingLoads();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void loadVisibleIcon(AbsListView listView, int pos) {
                try {
                    // pos is used directly as an index into the current tab's list, and any
                    // exception, such as an out-of-range pos, is swallowed, which leaves the icon
                    // as it was.
                    ImageView iv = PullRefreshFragment.findImageViewByTag(listView, pos, R.id.vicon);

                    if (iv != null) {

                        // Stays empty when currentTab is outside 0 to 2.
                        String url = "";
                        if (currentTab == 0) {
                            url = hotList.get(pos).coverUrl;
                        }
                        else if (currentTab == 1) {
                            url =  recentList.get(pos).coverUrl;
                        }
                        else if (currentTab == 2) {
                            url =  classicList.get(pos).coverUrl;
                        }

                        // Starts from the default Glide config, keeps the memory cache, loads as a
                        // bitmap, caches the source on disk, and uses the adapter's placeholder
                        // both while loading and on error.
                        ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false).setAsBitmap(true)
                                .setPlaceHolderResId(adapter.getPlaceholderResId()).setErrorResId(adapter.getPlaceholderResId())
                                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                                .build();
                        GlideMgtUtil.loadStringRes(getContext(), iv, url, config, null);
                    }
                } catch (Exception e) {
                }

            }
        });

        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                AlbumListFragment.this.cancelPendingLoads();
                // Takes the adapter out of scrolling mode before another list is shown.
                adapter.setScrolling(false); // turn off

                if (checkedId == songRadio.getId()) {
                    currentTab = 0;

                    // All three lists are filled together from hotList, so a tab switch fetches
                    // only when nothing has loaded yet; otherwise the stored list is shown without
                    // a request.
                    if (hotList != null && hotList.size() > 0) {
                        showTabData(currentTab, hotList);
                    }
                    else {
                        loadData();
                    }
                }
                else if (checkedId == albumRadio.getId()) {
                    currentTab = 1;

                    if (recentList != null && recentList.size() > 0) {
                        showTabData(currentTab, recentList);
                    }
                    else {
                        loadData();
                    }
                }
                else if (checkedId == songListRadio.getId()) {
                    currentTab = 2;

                    if (classicList != null && classicList.size() > 0) {
                        showTabData(currentTab, classicList);
                    }
                    else {
                        loadData();
                    }
                }

                // Moves the highlight drawable to the newly selected tab.
                updateTabBackground(currentTab);
            }
        });
    }

    @Override
    public void refreshTheme() {
        applyTheme();
    }

    private void applyTheme() {
        tabLayout.setBackgroundColor(ThemeColors.headerBgColor);
        tabGroup.setBackgroundColor(ThemeColors.contentBgColor);

        applyTextColors();
        // The tab held in currentTab is highlighted.
        updateTabBackground(currentTab);
    }

    /**
     * Each tab shows gray text normally and selectedTextColor when checked.
     */
    private void applyTextColors() {
        songRadio.setTextColor(ResourceUtils.createColorStateList(ThemeColors.textGrayColor, ThemeColors.selectedTextColor));
        songListRadio.setTextColor(ResourceUtils.createColorStateList(ThemeColors.textGrayColor, ThemeColors.selectedTextColor));
        albumRadio.setTextColor(ResourceUtils.createColorStateList(ThemeColors.textGrayColor, ThemeColors.selectedTextColor));
    }

    /**
     * The tinted drawable is built on the first call and cached in tabDrawable: selectedTextColor
     * in light mode, accentColor otherwise. Later calls reuse it with the tint chosen on that
     * first call.
     */
    private void updateTabBackground(int tabId) {
        if (tabDrawable == null) {
            Drawable d = ResourceUtils.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color));
                if (AppFlags.isLightMode) {
                    d = ResourceUtils.tintDrawable(d, ThemeColors.selectedTextColor);
                } else {
                    d = ResourceUtils.tintDrawable(d, ThemeColors.accentColor);
                }

            tabDrawable = d;
        }

        // All three backgrounds are cleared first, so only the selected tab carries the single
        // shared drawable; a tabId outside 0 to 2 leaves every tab cleared.
        songRadio.setBackground(null);
        albumRadio.setBackground(null);
        songListRadio.setBackground(null);

        if (tabDrawable != null) {
            if (tabId == 0) {
                songRadio.setBackground(tabDrawable);
            }
            else if (1 == tabId) {
                albumRadio.setBackground(tabDrawable);
            }
            else if (2 == tabId) {
                songListRadio.setBackground(tabDrawable);
            }
        }
    }

    private void cancelPendingLoads() {
    }

    private AnchorTrackPlainAdapter createAdapter() {

        AnchorTrackPlainAdapter adapter = new AnchorTrackPlainAdapter(getActivity());
        // A click opens an AlbumDetailFragment for the album at pos in the list the adapter passes
        // back, which is the list of the tab shown at that moment.
        adapter.setOnTrackClickListener(new AnchorTrackPlainAdapter.OnTrackClickListener() {

            @Override
            public void onTrackClick(int pos, List<AlbumItem> tracks) {
                AlbumItem item = tracks.get(pos);

                AlbumDetailFragment fragment = new AlbumDetailFragment();
                fragment.setAlbum(item);

                FragmentHelper.addFragment(getActivity(), R.id.vfrag, fragment, true);
                FragmentHelper.attachFragment(getActivity(), AlbumListFragment.this);
            }
        });
        return adapter;
    }

    private AnchorTrackPlainAdapter getAdapter() {
        return adapter;
    }

    /**
     * pos is the tab index given to the adapter; the empty state is shown when there is no adapter
     * or the list is null or empty.
     */
    private void showTabData(int pos, List<AlbumItem> items) {
        AnchorTrackPlainAdapter adp = getAdapter();
        if (adp == null) {
            setEmptyVisible(true);
        }
        else {
            if (items != null && items.size() > 0) {
                setEmptyVisible(false);
            }
            else {
                setEmptyVisible(true);
            }

            adp.setPosition(pos);
            adp.setTracks(items);
            adp.notifyDataSetChanged();
        }
    }


    private void loadData() {
        // Returns at once while a request is running, so repeated tab switches or pulls cannot
        // start a second one.
        if (loading) return;

        loading = true;
        WAApplication.instance.showLoading(getActivity(), true, ResourceUtils.getString("ximalaya_Loading____"));

        // A selected category is fetched by its id alone; otherwise the tag endpoint is called
        // with both id and title. Both ask for 10 albums per page.
        if (category.selected) {
            XimalayaApi.getHotAlbums(category.id, page, 10/*count*/, dataCallback);
        }
        else { // tag list
            XimalayaApi.getHotAlbumsByTag(category.id, category.title, page, 10, dataCallback);
        }

    }



    /**
     * Shared by both endpoints; each outcome clears loading, closes the load-more indicator and
     * ends with refreshDelayed.
     */
    XimalayaApi.XimalayaAlbumCallback dataCallback = new XimalayaApi.XimalayaAlbumCallback() {
        @Override
        public void onAlbums(List<AlbumItem> albums) {
            loading = false;

            finishLoadMore();
            onDataLoaded(albums);

            refreshDelayed();
        }

        @Override
        public void onError(Throwable error) {
            loading = false;
            // Rolls back the page that failed so the next load-more requests it again: a failure
            // on page 3 sets page to 2, and the next pull raises it back to 3. Page 1 never drops
            // below 1.
            if (page > 1) page--;
            finishLoadMore();

            // Re-shows the current tab's stored list unchanged; the empty state is only switched
            // on here, never off. The finally block makes refreshDelayed run even when there is no
            // adapter.
            try {
                AnchorTrackPlainAdapter adp = getAdapter();
                if (adp == null) return;

                List<AlbumItem> items = null;
                if (currentTab == 0)
                    items = hotList;
                else if (currentTab == 1)
                    items = recentList;
                else if (currentTab == 2)
                    items = classicList;

                if (items == null || items.size() <= 0) {
                    setEmptyVisible(true);
                }

                if (adp != null) {
                    adp.setPosition(currentTab);
                    adp.setTracks(items);
                    adp.notifyDataSetChanged();
                }

            } finally {
                refreshDelayed();
            }
        }
    };

    /**
     * hasMore follows only whether this page had albums, so a short but non-empty page still
     * allows another fetch.
     */
    private void onDataLoaded(List<AlbumItem> items) {
        if (items == null || items.size() == 0) {
            hasMore = false;
        }
        else hasMore = true;

        if (items != null && items.size() > 0) {
            // Pages accumulate: after two pages of 10, hotList holds 20 albums, and both sorted
            // lists are rebuilt from all 20, not just the new ones.
            hotList.addAll(items);

            sortAndStoreRecent(hotList);
            sortAndStoreClassic(hotList);
        }

        AnchorTrackPlainAdapter adp = getAdapter();

        List<AlbumItem> showItems = null;
        if (currentTab == 0)
            showItems = hotList;
        else if (currentTab == 1)
            showItems = recentList;
        else if (currentTab == 2)
            showItems = classicList;

        // The empty state is shown only when the list for the current tab has no items.
        if (showItems == null || (showItems != null && showItems.size() <= 0)) {
            setEmptyVisible(true);
        }
        else setEmptyVisible(false);

        if (adp != null) {
            adp.setPosition(currentTab);
            adp.setTracks(showItems);
            adp.notifyDataSetChanged();
        }
    }

    /**
     * Sorts a copy so that hotList keeps its arrival order. The comparator returns -1 when
     * l.updateTime compares greater than r.updateTime, which puts larger updateTime values first;
     * Collections.sort is stable, so ties keep their hotList order. A null updateTime throws.
     */
    private void sortAndStoreRecent(List<AlbumItem> albums) {
        List<AlbumItem> items = new ArrayList<>();

        items.addAll(albums);

        Collections.sort(items, new Comparator<Object>() {
            @Override
            public int compare(Object lhs, Object rhs) {
                int ret = 0;

                AlbumItem l = (AlbumItem) lhs;
                AlbumItem r = (AlbumItem) rhs;

                if (r.updateTime.compareTo(l.updateTime) < 0) {
                    ret = -1;
                } else if (r.updateTime.compareTo(l.updateTime) == 0) {
                    ret =  0;
                } else if (r.updateTime.compareTo(l.updateTime) > 0) {
                    ret = 1;
                }

                return ret;
            }
        });

        // The list is cleared and refilled in place, so this field always keeps the same list
        // object.
        if (recentList == null) {
            recentList = new ArrayList<>();
        }

        recentList.clear();
        recentList.addAll(items);
    }

    /**
     * Orders a copy by playCount, highest first: counts 5, 50 and 12 become 50, 12, 5. Equal
     * counts keep their hotList order.
     */
    private void sortAndStoreClassic(List<AlbumItem> albums) {
        List<AlbumItem> items = new ArrayList<>();

        items.addAll(albums);

        Collections.sort(items, new Comparator<Object>() {
            @Override
            public int compare(Object lhs, Object rhs) {
                int ret = 0;

                AlbumItem l = (AlbumItem) lhs;
                AlbumItem r = (AlbumItem) rhs;

                if (r.playCount < l.playCount) {
                    ret = -1;
                } else if (r.playCount == l.playCount) {
                    ret =  0;
                } else if (r.playCount > l.playCount) {
                    ret = 1;
                }

                return ret;
            }
        });

        if (classicList == null) {
            classicList = new ArrayList<>();
        }

        classicList.clear();
        classicList.addAll(items);
    }
}

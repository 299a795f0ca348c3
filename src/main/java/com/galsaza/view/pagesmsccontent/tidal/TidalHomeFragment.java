/*
 * Builds the Tidal home menu: a list of six fixed section rows, plus one account row when an
 * account has been set, shown through a TidalItemAdapter. onCreateView runs initViews, which fills
 * the list and fetches the user's playlists and albums into MyMusicFragment's static lists, then
 * bindListeners and applyBackgroundColors. Tapping a row opens the matching section fragment in
 * R.id.vfrag. Any adapter position callback starts a logout, which shows a loading dialog, arms a
 * 20-second timeout and, on success, swaps in TidalLoginFragment. The handler is shared by the
 * logout steps so that UI work runs on its thread.
 */
package com.galsaza.view.pagesmsccontent.tidal;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import cn.oeaudio.oeplayer.R;
import com.skin.ResourceUtils;
import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.galsaza.action.tidal.DeviceActionManager;
import com.galsaza.action.tidal.LoginManager;
import com.galsaza.action.tidal.TidalActionSender;
import com.galsaza.adapter.tidal.TidalItemAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.tidal.LoginResult;
import com.galsaza.model.tidal.LoginResultBase;
import com.galsaza.model.tidal.TidalArtistQuery;
import com.galsaza.model.tidal.TidalContentItem;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.ContentPagerState;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.tidal.discovery.DiscoveryFragment;
import com.galsaza.view.pagesmsccontent.tidal.genres.GenresFragment;
import com.galsaza.view.pagesmsccontent.tidal.more.MoreFragment;
import com.galsaza.view.pagesmsccontent.tidal.mymusic.MyMusicFragment;
import com.galsaza.view.pagesmsccontent.tidal.playlists.PlaylistsFragment;
import com.galsaza.view.pagesmsccontent.tidal.rising.RisingFragment;
import com.galsaza.view.pagesmsccontent.tidal.whatsnew.WhatsNewFragment;
import app.theme.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 *
 * TIDAL - HOME
 *
 */
public class TidalHomeFragment extends TidalSongsFragment implements Observer {

    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;

    /**
     * Created when the fragment is constructed, so posted runnables run on that thread's looper;
     * logout, its timeout and its callbacks all go through it.
     */
    private Handler handler = new Handler();

    private TidalItemAdapter adapter = null;
    /**
     * Rebuilt by loadDefaultItems on each view creation; the same list instance is handed to the
     * adapter and read by the item click listener.
     */
    private List<TidalArtistQuery> items = new ArrayList<TidalArtistQuery>();

    private Resources resources = null;

    /**
     * Must be set before onCreateView for the account row to appear and for the playlist and album
     * fetch to start.
     */
    private LoginResult account = null;
    public void setAccount (LoginResult v) {
        account = v;
    }

    /**
     * One listener is shared by both header buttons and told apart by identity. A click on the
     * more button pushes MoreFragment into R.id.vfrag, then passes this fragment to
     * FragmentHelper.attachFragment.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == backButton) {
                goBack();
            } else if (view == moreButton) {
                MoreFragment fragContent = new MoreFragment();
                FragmentHelper.addFragment(getActivity(), R.id.vfrag, fragContent, true);
                FragmentHelper.attachFragment(getActivity(), TidalHomeFragment.this);
            }
        }
    };

    /**
     * The view is inflated once and kept in the inherited rootView. On a later call it is first
     * removed from its old parent, because Android rejects adding a view that already has a
     * parent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null)
            rootView = inflater.inflate(R.layout.frag_tidal_home, null);
        else
            if (rootView.getParent() != null){
                ((ViewGroup)rootView.getParent()).removeView(rootView);
            }

        initViews();
        bindListeners();
        applyBackgroundColors();

        return rootView;
    }

    /**
     * Clears the content pager's active flag each time the hosting activity is created.
     */
    @Override
    public void onActivityCreated (Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ContentPagerState.setActive(false);


    }

    /**
     * Wires the inherited page, empty and list views from rootView. The empty view starts hidden,
     * and a fresh adapter is built over the items list on every call.
     */
    @Override
    public void initViews() {
        resources = WAApplication.instance.getResources();

        backButton = (Button) rootView.findViewById(R.id.vback);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);

        initPageView(rootView);


        titleView.setText("Tidal".toUpperCase());
        initEmptyView(rootView);
        setEmptyText(rootView, ResourceUtils.getString("tidal_NO_Result"));
        showEmptyView(false);


        adapter = new TidalItemAdapter(getActivity());

        // The list is refilled, since rootView and this fragment's list outlive a view
        // recreation; the account's playlists and albums are fetched for My Music.
        loadDefaultItems();
        if (account != null) setupPullToRefresh();

        adapter.setItems(items);

        listView.setAdapter(adapter);
    }

    /**
     * Row order matters only for display: openItem chooses by title, not by index. With an account
     * the list holds seven rows, without one it holds six.
     */
    private void loadDefaultItems() {
        items.clear();
        TidalArtistQuery v = new TidalArtistQuery();
        v.title = ResourceUtils.getString("tidal_What_s_New");
        v.iconResId = R.drawable.sourcemanage_tidalhome_002;
        items.add(v);

        v = new TidalArtistQuery();
        v.title = ResourceUtils.getString("tidal_TIDAL_Rising");
        v.iconResId = R.drawable.sourcemanage_tidalhome_003;
        items.add(v);

        v = new TidalArtistQuery();
        v.title = ResourceUtils.getString("tidal_TIDAL_Discovery");
        v.iconResId = R.drawable.sourcemanage_tidalhome_004;
        items.add(v);

        v = new TidalArtistQuery();
        v.title = ResourceUtils.getString("tidal_Playlists");
        v.iconResId = R.drawable.sourcemanage_tidalhome_005;
        items.add(v);

        v = new TidalArtistQuery();
        v.title = ResourceUtils.getString("tidal_Genres");
        v.iconResId = R.drawable.sourcemanage_tidalhome_006;
        items.add(v);

        v = new TidalArtistQuery();
        v.title = ResourceUtils.getString("tidal_My_Music");
        v.iconResId = R.drawable.sourcemanage_tidalhome_007;
        items.add(v);

        // account entry, filled only when an account is set
        v = new TidalArtistQuery();
        // The account row carries the user name and detail as its title and subtitle and is
        // flagged isAccount, so the adapter can render it differently.
        if (account != null) {
            v.title = account.userName;
            v.subTitle = account.accountDetail;
            v.isAccount = true;
            items.add(v);
        }
    }

    /**
     * Must run after initViews, since it uses the buttons and adapter created there.
     */
    @Override
    public void bindListeners() {
        moreButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);

        // The selected position is not checked here: whatever position the adapter reports, a
        // logout is posted to the handler.
        adapter.setPositionListener(new TidalItemAdapter.ItemPositionListener() {
            @Override
            public void onPositionSelected (int position) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        logout();
                    }
                });
            }
        });

        // Both pull-to-refresh actions finish at once without loading anything, so the gestures
        // only reset the layout's state.
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // 下拉刷新操作
                pullToRefreshLayout.refreshCompleted();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // 加载操作
                pullToRefreshLayout.loadmoreCompleted();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Positions count list headers, so they are shifted to an index into items. For
                // example, with one header, position 1 becomes index 0, the What's New row.
                // Out-of-range indexes are ignored.
                int clickIndex = position - listView.getHeaderViewsCount();
                if (clickIndex >= 0 && clickIndex < items.size()) {
                    TidalArtistQuery v = items.get(clickIndex);
                    openItem(v);
                }
            }
        });

    }

    /**
     * Runs on the handler thread. The dialog is shown before the request so that one of the
     * callbacks or the timeout can hide it.
     */
    private void logout () {

        WAApplication.instance.showLoading(getActivity(), true,  ResourceUtils.getString("tidal_Logging_out___"));
        // This is a fallback that hides the dialog after 20 seconds in case neither logout
        // callback runs. The callbacks cancel it and hide the dialog as soon as they fire.
        handler.postDelayed(logoutTimeout, 20000);

        LoginManager.getInstance().logout(deviceInfo, "Tidal", logoutCallback);
    }

    /**
     * Static, so the result outlives any one fragment; it goes straight into
     * MyMusicFragment.playlists. A failure leaves the previous value unchanged.
     */
    public static TidalActionSender.ListCallback playlistsCallback = new TidalActionSender.ListCallback() {
        @Override
        public void onSuccess(String url, int total, List<TidalContentItem> result){
            MyMusicFragment.playlists = result;
        }
        @Override
        public void onFailure(Throwable ex){	}
    };
    /**
     * Works like playlistsCallback, but stores the result in MyMusicFragment.albums.
     */
    public static TidalActionSender.ListCallback albumsCallback = new TidalActionSender.ListCallback() {
        @Override
        public void onSuccess(String url, int total, List<TidalContentItem> result){
            MyMusicFragment.albums = result;
        }
        @Override
        public void onFailure(Throwable ex){	}
    };
    /**
     * Reads the login result from DeviceActionManager rather than the account field. It asks for
     * playlists and albums, each with paging arguments 0 and 40, and the two static callbacks
     * receive the results.
     */
    public static void setupPullToRefresh(){
        LoginResult account = DeviceActionManager.getInstance().getLoginResult();
        TidalActionSender.getUserPlaylists(account.userId, "playlists", account.sessionId, "320x214", 0, 40, playlistsCallback);
        TidalActionSender.getUserAlbums(account.userId, "albums", account.sessionId, "160x160", 0, 40, albumsCallback);
    }

    /**
     * Only hides the dialog; logout state and navigation are left as they are.
     */
    private final Runnable logoutTimeout = new Runnable() {
        public void run() {
            WAApplication.instance.showLoading(getActivity(), false, null);
        }
    };

    /**
     * Both branches first cancel the pending timeout so that it cannot fire later. The remaining
     * UI work is posted to the handler, because the callback thread is not known here.
     */
    LoginManager.LoginCallback logoutCallback = new LoginManager.LoginCallback() {
        @Override
        public void onSuccess(LoginResultBase result) {
            handler.removeCallbacks(logoutTimeout);
            WAApplication.instance.showLoading(getActivity(), false, null);
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Marks TidalHomeFragment2 for a refresh before navigating. The
                        // getActivity check covers a fragment that has already been detached by
                        // the time the post runs.
                        TidalHomeFragment2.needRefresh = true;
                        if (getActivity() != null) {
                            TidalLoginFragment fragContent = new TidalLoginFragment();
                            FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, fragContent, false);

                            // fromAlarm chooses which host activity type to cast to, so the
                            // activity must match the flag or the cast fails.
                            if (fromAlarm) {
                                ((AlarmMusicSelectActivity) getActivity()).popAllBackStack();
                            } else ((MusicContentPagersActivity)getActivity()).popAllBackStack();

                            FragmentHelper.attachFragment(getActivity(), TidalHomeFragment.this);
                        }

                    }

                });
            }
        }

        @Override
        public void onFailure(Throwable ex) {
            handler.removeCallbacks(logoutTimeout);
            WAApplication.instance.showLoading(getActivity(), false, null);
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the page stays as it is, the refresh flag is cleared and the
                        // user sees a toast.
                        TidalHomeFragment2.needRefresh = false;
                        WAApplication.instance.showToast(getActivity(), true,  ResourceUtils.getString("tidal_Log_out_failed"));
                    }
                });
            }
        }

    };

    /**
     * Matches the row title against the same localized strings used to build the rows, so the
     * labels must stay distinct. An account row matches no branch unless its user name equals a
     * label, and then only attachFragment runs.
     */
    private void openItem(TidalArtistQuery v) {
        if (v.title.equals(ResourceUtils.getString("tidal_What_s_New"))) {
            WhatsNewFragment wnf = new WhatsNewFragment();
            FragmentHelper.addFragment(getActivity(), R.id.vfrag,
                    wnf, true);

        } else if (v.title.equals(ResourceUtils.getString("tidal_TIDAL_Rising"))) {
            RisingFragment wnf = new RisingFragment();
            FragmentHelper.addFragment(getActivity(), R.id.vfrag,
                    wnf, true);

        } else if (v.title.equals(ResourceUtils.getString("tidal_TIDAL_Discovery"))) {
            DiscoveryFragment wnf = new DiscoveryFragment();
            FragmentHelper.addFragment(getActivity(), R.id.vfrag,
                    wnf, true);

        } else if (v.title.equals(ResourceUtils.getString("tidal_Playlists"))) {
            PlaylistsFragment wnf = new PlaylistsFragment();
            FragmentHelper.addFragment(getActivity(), R.id.vfrag,
                    wnf, true);

        } else if (v.title.equals(ResourceUtils.getString("tidal_Genres"))) {
            GenresFragment wnf = new GenresFragment();
            FragmentHelper.addFragment(getActivity(), R.id.vfrag,
                    wnf, true);

        } else if (v.title.equals(ResourceUtils.getString("tidal_My_Music"))) {
            MyMusicFragment wnf = new MyMusicFragment();
            FragmentHelper.addFragment(getActivity(), R.id.vfrag,
                    wnf, true);
        }

        FragmentHelper.attachFragment(getActivity(), TidalHomeFragment.this);
    }

    /**
     * Each lookup is null-checked, so layouts that lack some of these ids are still coloured where
     * possible. The annotation only marks the method as Lollipop-level for lint.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void applyBackgroundColors() {
        View v = rootView.findViewById(R.id.head_view);
        if (v != null) v.setBackgroundColor(ThemeColors.contentBgColor);

        v = rootView.findViewById(R.id.loadmore_view);
        if (v != null) v.setBackgroundColor(ThemeColors.contentBgColor);

        v = rootView.findViewById(R.id.content_view);
        if (v != null) v.setBackgroundColor(ThemeColors.contentBgColor);

        v = rootView.findViewById(R.id.refresh_view);
        if (v != null) v.setBackgroundColor(ThemeColors.contentBgColor);

        v = rootView.findViewById(R.id.vprt_list_box);
        if (v != null) v.setBackgroundColor(ThemeColors.contentBgColor);

    }

    /**
     * Drops the shared playlist and album lists when this view goes away, so MyMusicFragment does
     * not keep results from an earlier session.
     */
    @Override
    public void onDestroyView() {
        MyMusicFragment.playlists = null;
        MyMusicFragment.albums = null;
        super.onDestroyView();
    }

    /**
     * Adds nothing to the superclass handling of observer updates.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
    }
}

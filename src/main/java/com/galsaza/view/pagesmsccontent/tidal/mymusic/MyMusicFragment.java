/*
 * Shows the account's playlists followed by its albums in one list. It uses two static caches
 * shared by every instance instead of the base class's single fetch. load() starts a fetch for
 * each cache that is still null and at once shows whatever is cached. Each reply fills its cache
 * and, if the page is still attached, rebuilds the list.
 */
package com.galsaza.view.pagesmsccontent.tidal.mymusic;

import com.galsaza.action.tidal.DeviceActionManager;
import com.galsaza.action.tidal.TidalActionSender;
import com.galsaza.model.tidal.LoginResult;
import com.galsaza.model.tidal.TidalContentItem;
import com.galsaza.view.pagesmsccontent.tidal.TidalListFragment;

import java.util.List;

/**
 * The account's own playlists and albums, as the home page fetched them
 * (TidalHomeFragment.setupPullToRefresh); a list not there yet is fetched here.
 */
public class MyMusicFragment extends TidalListFragment {

    /**
     * Static, so a fetched list outlives this page and is reused on the next visit; null means it
     * has not been fetched yet.
     */
    public static List<TidalContentItem> playlists;
    public static List<TidalContentItem> albums;

    @Override
    protected String path(LoginResult account) {
        return null;
    }

    @Override
    protected String titleKey() {
        return "tidal_My_Music";
    }

    @Override
    protected void load() {
        LoginResult account = DeviceActionManager.getInstance().getLoginResult();
        if (playlists == null)
            TidalActionSender.getUserPlaylists(account.userId, "playlists", account.sessionId, "320x214", 0, 40, fetched(true));
        if (albums == null)
            TidalActionSender.getUserAlbums(account.userId, "albums", account.sessionId, "160x160", 0, 40, fetched(false));
        showLists();
    }

    private TidalActionSender.ListCallback fetched(final boolean isPlaylists) {
        return new TidalActionSender.ListCallback() {
            @Override
            public void onSuccess(String url, int total, List<TidalContentItem> result) {
                if (isPlaylists)
                    playlists = result;
                else
                    albums = result;
                // A reply that arrives after the page has left still fills the cache, but touches
                // no views.
                if (isAdded())
                    showLists();
            }

            @Override
            public void onFailure(Throwable error) {
                if (isAdded())
                    showErrorView(true);
            }
        };
    }

    private void showLists() {
        items.clear();
        if (playlists != null)
            items.addAll(playlists);
        if (albums != null)
            items.addAll(albums);
        // Passes items itself, so show() skips its copy step and only refreshes the adapter.
        show(items);
    }
}

/*
 * Lists Tidal's featured playlists through the shared list page; a row without a stream url opens
 * a page of its tracks.
 */
package com.galsaza.view.pagesmsccontent.tidal.playlists;

import com.galsaza.model.tidal.LoginResult;
import com.galsaza.view.pagesmsccontent.tidal.TidalListFragment;

/** Tidal's featured playlists. */
public class PlaylistsFragment extends TidalListFragment {

    @Override
    protected String path(LoginResult account) {
        return "featured/playlists";
    }

    @Override
    protected String titleKey() {
        return "tidal_Playlists";
    }
}

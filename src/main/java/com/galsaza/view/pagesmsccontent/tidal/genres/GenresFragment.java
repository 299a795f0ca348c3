/*
 * Lists Tidal's genres through the shared list page, fetched from the fixed "genres" path and
 * titled by the tidal_Genres resource.
 */
package com.galsaza.view.pagesmsccontent.tidal.genres;

import com.galsaza.model.tidal.LoginResult;
import com.galsaza.view.pagesmsccontent.tidal.TidalListFragment;

/** Tidal's genres. */
public class GenresFragment extends TidalListFragment {

    @Override
    protected String path(LoginResult account) {
        return "genres";
    }

    @Override
    protected String titleKey() {
        return "tidal_Genres";
    }
}

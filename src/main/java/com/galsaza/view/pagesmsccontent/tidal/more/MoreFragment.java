package com.galsaza.view.pagesmsccontent.tidal.more;

import com.galsaza.model.tidal.LoginResult;
import com.galsaza.view.pagesmsccontent.tidal.TidalListFragment;

/** More of Tidal's featured tracks (the home page's More button). */
public class MoreFragment extends TidalListFragment {

    @Override
    protected String path(LoginResult account) {
        return "featured/more/tracks";
    }

    @Override
    protected String titleKey() {
        return "tidal_More";
    }
}

/*
 * Fills the shared Tidal list page with the featured discovery tracks, fetched from a fixed API
 * path and titled from its string resource.
 */
package com.galsaza.view.pagesmsccontent.tidal.discovery;

import com.galsaza.model.tidal.LoginResult;
import com.galsaza.view.pagesmsccontent.tidal.TidalListFragment;

/** Tidal's discovery tracks. */
public class DiscoveryFragment extends TidalListFragment {

    @Override
    protected String path(LoginResult account) {
        return "featured/discovery/tracks";
    }

    @Override
    protected String titleKey() {
        return "tidal_TIDAL_Discovery";
    }
}

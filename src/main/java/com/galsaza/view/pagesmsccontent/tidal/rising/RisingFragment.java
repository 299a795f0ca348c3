/*
 * Fills the shared Tidal list page with the featured rising tracks from a fixed API path, titled
 * by the tidal_TIDAL_Rising string resource.
 */
package com.galsaza.view.pagesmsccontent.tidal.rising;

import com.galsaza.model.tidal.LoginResult;
import com.galsaza.view.pagesmsccontent.tidal.TidalListFragment;

/** Tidal's rising artists' tracks. */
public class RisingFragment extends TidalListFragment {

    @Override
    protected String path(LoginResult account) {
        return "featured/rising/tracks";
    }

    @Override
    protected String titleKey() {
        return "tidal_TIDAL_Rising";
    }
}

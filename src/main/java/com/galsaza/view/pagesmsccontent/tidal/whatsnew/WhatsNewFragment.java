/*
 * Fills the shared Tidal list page with Tidal's featured new tracks from a fixed path, titled by
 * its string resource.
 */
package com.galsaza.view.pagesmsccontent.tidal.whatsnew;

import com.galsaza.model.tidal.LoginResult;
import com.galsaza.view.pagesmsccontent.tidal.TidalListFragment;

/** Tidal's new tracks. */
public class WhatsNewFragment extends TidalListFragment {

    @Override
    protected String path(LoginResult account) {
        return "featured/new/tracks";
    }

    @Override
    protected String titleKey() {
        return "tidal_What_s_New";
    }
}

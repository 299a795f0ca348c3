package com.galsaza.view.pagesmsccontent.tidal;

import android.support.v4.app.FragmentActivity;

/** The Tidal account's own pages; "ADD_TO_PLAYLIST" carries a track to add to a Tidal playlist. */
public class TabTidalMgtActivity extends FragmentActivity {
}

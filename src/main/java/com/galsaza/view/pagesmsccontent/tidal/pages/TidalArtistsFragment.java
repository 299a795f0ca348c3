package com.galsaza.view.pagesmsccontent.tidal.pages;

import android.support.v4.app.Fragment;

import com.galsaza.model.tidal.TidalArtistQuery;

/** The Tidal page of an artist. */
public class TidalArtistsFragment extends Fragment {
    TidalArtistQuery query;
    String type;

    public void load(TidalArtistQuery query, String type) {
        this.query = query;
        this.type = type;
    }
}

package com.galsaza.view.pagesmsccontent.tidal.pages;

import android.os.Bundle;

import com.galsaza.model.tidal.LoginResult;
import com.galsaza.model.tidal.TidalArtistQuery;
import com.galsaza.view.pagesmsccontent.tidal.TidalListFragment;

/** The Tidal page of an artist: the albums. */
public class TidalArtistsFragment extends TidalListFragment {
    TidalArtistQuery query;
    String type;

    public void load(TidalArtistQuery query, String type) {
        this.query = query;
        this.type = type;
        Bundle args = new Bundle();
        args.putSerializable("query", query);
        args.putString("type", type);
        setArguments(args);
    }

    /** Recreated by the system: the artist comes back from the arguments load() set. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (query == null && getArguments() != null) {
            query = (TidalArtistQuery) getArguments().getSerializable("query");
            type = getArguments().getString("type");
        }
    }

    @Override
    protected String path(LoginResult account) {
        return type + "/" + query.artistId + "/albums";
    }

    /** The artist's name, shown as it is. */
    @Override
    protected String titleKey() {
        return query.artist;
    }
}

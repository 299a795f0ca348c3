package com.galsaza.view.pagesmsccontent.tidal.pages;

import android.support.v4.app.Fragment;

import com.galsaza.model.tidal.TidalContentItem;

/** The Tidal page of an album. */
public class TidalAlbumsFragment extends Fragment {
    TidalContentItem item;
    String type;

    public void load(TidalContentItem item, String type, boolean editable, boolean fromOptions) {
        this.item = item;
        this.type = type;
    }
}

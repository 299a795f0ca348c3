package com.galsaza.view.pagesmsccontent.tidal.pages;

import android.os.Bundle;

import com.galsaza.model.tidal.LoginResult;
import com.galsaza.model.tidal.TidalContentItem;
import com.galsaza.view.pagesmsccontent.tidal.TidalListFragment;

/** The Tidal page of an album, or of the playlist or genre of its type: the tracks. */
public class TidalAlbumsFragment extends TidalListFragment {
    TidalContentItem item;
    String type;

    public void load(TidalContentItem item, String type, boolean editable, boolean fromOptions) {
        this.item = item;
        this.type = type;
        Bundle args = new Bundle();
        args.putSerializable("item", item);
        args.putString("type", type);
        setArguments(args);
    }

    /** Recreated by the system: the album comes back from the arguments load() set. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (item == null && getArguments() != null) {
            item = (TidalContentItem) getArguments().getSerializable("item");
            type = getArguments().getString("type");
        }
    }

    @Override
    protected String path(LoginResult account) {
        return type + "/" + item.id + "/tracks";
    }

    /** The album's own title, shown as it is. */
    @Override
    protected String titleKey() {
        return item.title;
    }
}

/*
 * Base for the Tidal list pages. onCreateView builds the header, an adapter over the shared items
 * list and the row tap handler, then calls load(). load() asks path() for an API path and fetches
 * it through TidalActionSender; with no account or a null path, it shows items as the subclass
 * filled them. show() copies a result into items and refreshes the adapter. A tap goes to open(),
 * which plays the list when the row has a stream url and otherwise pushes an artist or album page.
 */
package com.galsaza.view.pagesmsccontent.tidal;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.oeaudio.oeplayer.R;

import com.galsaza.action.tidal.DeviceActionManager;
import com.galsaza.action.tidal.TidalActionSender;
import com.galsaza.model.MusicItem;
import com.galsaza.model.tidal.LoginResult;
import com.galsaza.model.tidal.TidalArtistQuery;
import com.galsaza.model.tidal.TidalContentItem;
import com.galsaza.service.PlayService;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.tidal.pages.TidalAlbumsFragment;
import com.galsaza.view.pagesmsccontent.tidal.pages.TidalArtistsFragment;
import com.skin.ResourceUtils;

import org.teleal.cling.support.c.a.b.f.TrackListHeader;

import java.util.ArrayList;
import java.util.List;

import app.theme.ThemeColors;

/**
 * A page the Tidal home opens: one list of the Tidal web API (path()) for the signed-in account.
 * A track's row plays the list from it and has an options button (BaseContentFragment.showOptions);
 * another row opens its own page.
 */
public abstract class TidalListFragment extends TidalSongsFragment {

    /**
     * The adapter was built over this same list, so it must be changed in place and never
     * replaced.
     */
    protected final List<TidalContentItem> items = new ArrayList<TidalContentItem>();
    private ArrayAdapter<TidalContentItem> adapter;
    /** The list's address at the API, for the speaker. */
    private String listUrl;

    /** The list's path under the API's base; null: the page fills items itself. */
    protected abstract String path(LoginResult account);

    /**
     * Passed to ResourceUtils.getString both for the header and for the name of a list sent to the
     * player.
     */
    protected abstract String titleKey();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_tidal_list, container, false);
        initPageView(rootView);
        ((TextView) rootView.findViewById(R.id.vtitle)).setText(ResourceUtils.getString(titleKey()));
        rootView.findViewById(R.id.vback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        // The empty text is set before any data arrives; show() later toggles the view by whether
        // items is empty.
        showEmptyView(rootView, ResourceUtils.getString("tidal_NO_Result"));
        adapter = new ArrayAdapter<TidalContentItem>(getActivity(), R.layout.item_tidal_track, R.id.vtitle, items) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                TidalContentItem item = items.get(position);
                TextView title = (TextView) row.findViewById(R.id.vtitle);
                title.setText(item.title);
                title.setTextColor(ThemeColors.textPrimaryColor);
                ((TextView) row.findViewById(R.id.vsubtitle)).setText(item.artist);
                Button more = (Button) row.findViewById(R.id.vmore);
                // Only rows with a non-empty stream url get the options button; open() uses the
                // same test to decide whether a tap plays.
                more.setVisibility(item.url == null || item.url.isEmpty() ? View.GONE : View.VISIBLE);
                more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // tracks() is rebuilt on each tap, so it matches the current items, and
                        // position indexes it directly because both are in row order.
                        showOptions(v, tracks(), position);
                    }
                });
                return row;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list's position counts header views, so subtracting them gives the index
                // into items; with one header, the first row reports 1 and opens index 0.
                open(position - listView.getHeaderViewsCount());
            }
        });
        load();
        return rootView;
    }

    protected void load() {
        LoginResult account = DeviceActionManager.getInstance().getLoginResult();
        // Without an account there is no session id to send, so this falls through like a
        // subclass's null path.
        String path = account == null ? null : path(account);
        if (path == null) {
            show(items);
            return;
        }
        TidalActionSender.getList(path, account.sessionId, 0, 40, new TidalActionSender.ListCallback() {
            @Override
            public void onSuccess(String url, int total, List<TidalContentItem> result) {
                // Kept for open(), which hands it to the player as the list's search url.
                listUrl = url;
                show(result);
            }

            @Override
            public void onFailure(Throwable error) {
                showErrorView(true);
            }
        });
    }

    protected void show(List<TidalContentItem> result) {
        // A subclass may pass items itself, as MyMusicFragment does; clearing first would then
        // empty the very list being copied, so the copy is skipped.
        if (result != items) {
            items.clear();
            items.addAll(result);
        }
        adapter.notifyDataSetChanged();
        showEmptyView(items.isEmpty());
    }

    /**
     * A track plays the list on the speaker from it; an artist opens its albums, a playlist, an
     * album or a genre its tracks.
     */
    private void open(int index) {
        TidalContentItem item = items.get(index);
        // A stream url marks a playable track; any other row is a container and opens a page.
        if (item.url != null && !item.url.isEmpty()) {
            TrackListHeader list = new TrackListHeader();
            list.name = ResourceUtils.getString(titleKey());
            list.source = "Tidal";
            list.searchUrl = listUrl;
            list.searched = false;
            // The whole list goes to the player, with the tapped row's index as the start, so
            // playback goes on through the following rows.
            PlayService.playList(list, tracks(), index);
            showPlayView();
            return;
        }
        Fragment page;
        if ("artists".equals(item.type)) {
            TidalArtistQuery query = new TidalArtistQuery();
            query.artist = item.title;
            query.artistId = item.id;
            TidalArtistsFragment artist = new TidalArtistsFragment();
            artist.load(query, item.type);
            page = artist;
        } else {
            TidalAlbumsFragment album = new TidalAlbumsFragment();
            album.load(item, item.type, false, false);
            page = album;
        }
        FragmentHelper.addFragment(getActivity(), R.id.vfrag, page, true);
        FragmentHelper.attachFragment(getActivity(), this);
    }

    /** The rows as tracks the speaker can play. */
    private List<MusicItem> tracks() {
        // One entry per row, in the same order, so a row's index is also its track index.
        List<MusicItem> tracks = new ArrayList<MusicItem>();
        for (TidalContentItem item : items) {
            MusicItem track = new MusicItem();
            track.title = item.title;
            track.artist = item.artist;
            track.artistId = item.artistId;
            track.album = item.album;
            track.albumId = item.albumId;
            track.playUri = item.url;
            track.trackId = item.id;
            track.sourceType = "Tidal";
            tracks.add(track);
        }
        return tracks;
    }
}

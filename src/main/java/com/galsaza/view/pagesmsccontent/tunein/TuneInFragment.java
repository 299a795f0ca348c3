/*
 * Browses TuneIn's directory as a stack of pages. open() records the page in TuneUrls' static
 * current url and title, fetches it through TuneBrowseProxy and hands the entries to the adapter.
 * Link taps and searches push the page being left onto history before opening the next one; Back
 * pops it, or leaves the fragment when the stack is empty. Audio taps and the adapter's preset
 * callback both resolve the station with fetchDetail, then either play it as a one-item list or
 * save it through AlbumDao. initPageView must run before initViews, since open() writes to the
 * views and adapter it sets up.
 */
package com.galsaza.view.pagesmsccontent.tunein;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.oeaudio.oeplayer.R;

import com.galsaza.action.AlbumDao;
import com.galsaza.action.SearchHistoryDao;
import com.galsaza.action.tunein.TuneBrowseProxy;
import com.galsaza.action.tunein.model.TuneBrowseAdapter;
import com.galsaza.action.tunein.model.TuneRadioItem;
import com.galsaza.action.tunein.model.TuneUrls;
import com.galsaza.app.WAApplication;
import com.galsaza.model.MusicItem;
import com.galsaza.model.SearchHistoryItem;
import com.galsaza.service.PlayService;
import com.galsaza.view.pagesmsccontent.BaseContentFragment;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

import org.teleal.cling.support.c.a.b.f.TrackListHeader;

import app.theme.ThemeColors;

/**
 * The TuneIn page: browses the OPML directory from TuneUrls.browseUrl. A link row opens the page
 * one level deeper, an audio row plays the station on the current speaker, its preset button
 * saves the station among the TuneIn presets, and Back goes up a level.
 */
public class TuneInFragment extends BaseContentFragment implements TuneBrowseAdapter.OnItemClickListener {

    private View rootView;
    private TextView titleView;
    private TextView messageView;
    private EditText searchText;
    private TuneBrowseAdapter adapter;
    /** The pages above the current one: url, title and view type. */
    private final Stack<Object[]> history = new Stack<>();
    /**
     * The current page's layout type; it is stored with each history entry so that Back restores
     * the same layout.
     */
    private TuneBrowseAdapter.ViewType viewType = TuneBrowseAdapter.ViewType.TYPE_MAIN;

    @Override
    protected int getLayoutId() {
        return R.layout.frag_service_browse;
    }

    @Override
    public void initPageView(View view) {
        rootView = view;
        titleView = (TextView) view.findViewById(R.id.vtitle);
        messageView = (TextView) view.findViewById(R.id.vmessage);
        searchText = (EditText) view.findViewById(R.id.vsearch_text);
        adapter = new TuneBrowseAdapter(getActivity());
        adapter.setItemClickListener(this);
        ((ListView) view.findViewById(R.id.vlist)).setAdapter(adapter);
    }

    @Override
    public void initViews() {
        // The root page; history is empty here, so Back from it leaves the fragment.
        open(TuneUrls.browseUrl, text(R.string.tunein_title), TuneBrowseAdapter.ViewType.TYPE_MAIN);
    }

    @Override
    public void bindListeners() {
        ((ListView) rootView.findViewById(R.id.vlist)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TuneRadioItem item = adapter.getItems().get(position);
                if ("link".equals(item.type) && item.url != null) {
                    // The page being left is read from TuneUrls' static fields, which open() keeps
                    // in step with the screen, so it must be pushed before open() overwrites them.
                    history.push(new Object[]{TuneUrls.currentUrl, TuneUrls.currentTitle, viewType});
                    open(item.url, item.text, TuneBrowseAdapter.ViewType.TYPE_LINKS);
                } else if ("audio".equals(item.type)) {
                    play(item);
                }
            }
        });
        rootView.findViewById(R.id.vback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty history means this is the root page, so Back leaves the fragment instead.
                if (history.isEmpty()) {
                    FragmentHelper.goBack(getActivity());
                } else {
                    Object[] up = history.pop();
                    open((String) up[0], (String) up[1], (TuneBrowseAdapter.ViewType) up[2]);
                }
            }
        });
        rootView.findViewById(R.id.vsearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String query = searchText.getText().toString().trim();
                // The query is trimmed first, so a query of only spaces counts as empty and is
                // neither saved nor searched.
                if (query.isEmpty()) {
                    showMessage(text(R.string.service_empty_query));
                    return;
                }
                new SearchHistoryDao().saveHistory(new SearchHistoryItem(query, "TuneIn"));
                history.push(new Object[]{TuneUrls.currentUrl, TuneUrls.currentTitle, viewType});
                try {
                    // URLEncoder uses form encoding, so "jazz fm" is appended as "jazz+fm"; the
                    // unencoded query becomes the page title.
                    open(TuneUrls.searchUrl + URLEncoder.encode(query, "UTF-8"), query, TuneBrowseAdapter.ViewType.TYPE_TUNE_SEARCH);
                } catch (UnsupportedEncodingException e) {
                    showMessage(text(R.string.service_failed, e.getMessage()));
                }
            }
        });
    }

    @Override
    public void refreshTheme() {
        rootView.setBackgroundColor(ThemeColors.contentBgColor);
        titleView.setTextColor(ThemeColors.textPrimaryColor);
        messageView.setTextColor(ThemeColors.textGrayColor);
    }

    private void open(String url, String title, final TuneBrowseAdapter.ViewType type) {
        // Set before the request returns, so a push made while this page loads already captures
        // it.
        TuneUrls.currentUrl = url;
        TuneUrls.currentTitle = title;
        viewType = type;
        titleView.setText(title);
        // Clears any earlier message.
        showMessage(null);
        TuneBrowseProxy.browse(url, new TuneBrowseProxy.BrowseListener() {
            @Override
            public void onSuccess(String xml, TuneRadioItem item) {
                // The type is applied only with the reply, so the old list keeps its layout until
                // the new items arrive.
                adapter.setViewType(type);
                adapter.setItems(item.audioList);
                if (item.audioList.isEmpty()) {
                    showMessage(text(R.string.service_nothing));
                }
            }

            @Override
            public void onError(Throwable error) {
                adapter.setItems(null);
                showMessage(text(R.string.service_failed, error.getMessage()));
            }
        });
    }

    /** Resolves the station's stream and plays it on the current speaker. */
    private void play(TuneRadioItem station) {
        TuneBrowseProxy.fetchDetail(station, new TuneBrowseProxy.DetailListener() {
            @Override
            public void onSuccess(String xml, MusicItem item) {
                item.sourceType = "TuneIn";
                TrackListHeader info = new TrackListHeader();
                info.name = item.title;
                info.source = "TuneIn";
                // A station plays as a one-item list starting at index 0, named with the station's
                // title.
                PlayService.playList(info, Collections.singletonList(item), 0);
                showMessage(text(R.string.tunein_playing, item.title));
            }

            @Override
            public void onError(Throwable error) {
                showMessage(text(R.string.service_failed, error.getMessage()));
            }
        });
    }

    /** The preset button of an audio row: saves the station among the TuneIn presets. */
    @Override
    public void onItemClick(int position, List<TuneRadioItem> items) {
        TuneBrowseProxy.fetchDetail(items.get(position), new TuneBrowseProxy.DetailListener() {
            @Override
            public void onSuccess(String xml, MusicItem item) {
                item.sourceType = "TuneIn";
                // Saved only after fetchDetail resolves the station, so the stored item is the
                // resolved one, tagged "TuneIn".
                new AlbumDao().addTuneInStation(item);
                WAApplication.instance.showToast(getActivity(), true, text(R.string.tunein_preset_saved, item.title));
            }

            @Override
            public void onError(Throwable error) {
                showMessage(text(R.string.service_failed, error.getMessage()));
            }
        });
    }

    private void showMessage(String text) {
        messageView.setText(text);
        // A null text hides the view, which is how open() clears old messages.
        messageView.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    /** A text of the app's, also for replies that arrive after the page has gone. */
    private static String text(int res, Object... args) {
        // The args fill the string's placeholders, for example service_failed with an error's
        // message.
        return WAApplication.instance.getString(res, args);
    }
}

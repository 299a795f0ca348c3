/*
 * Shows the speaker's current playing queue as a plain list of track titles. BaseDetailFragment's
 * onCreateView calls initViews and then bindListeners, both of which use rootView. initViews
 * colours the header, sets the title and the "Nothing" empty text, attaches an empty ArrayAdapter,
 * turns the empty view on and then asks PlayService for the current playlist. Both playlist
 * callbacks go through the handler before they touch the adapter or the empty view.
 */
package com.galsaza.view.pagesmsccontent.xmly.detail;

import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.oeaudio.oeplayer.R;

import com.galsaza.app.WAApplication;
import com.galsaza.model.MusicItem;
import com.galsaza.service.DeviceSession;
import com.galsaza.service.PlayService;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.xmly.BaseDetailFragment;
import com.skin.ResourceUtils;

import org.teleal.cling.support.c.a.b.b.BrowsedQueue;

import java.util.ArrayList;

/**
 * The speaker's playing queue, as the more button of the Ximalaya pages opens it.
 */
public class TrackListFragment extends BaseDetailFragment {

    /**
     * Callbacks are posted through this Handler, so the adapter and views are changed on the
     * looper it was created on, not on whichever thread runs the playlist callback.
     */
    private final Handler handler = new Handler();
    private ArrayAdapter<String> adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.frag_menu_xmly_anchor_detail;
    }

    @Override
    public void initViews() {
        initPageView(rootView);
        ((TextView) rootView.findViewById(R.id.vtitle)).setText(ResourceUtils.getString("txt_xmly_queue"));
        setEmptyText(rootView, ResourceUtils.getString("Nothing"));
        // listView is used right after this call, so it must be set by then.
        setupViews(rootView);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        // The list has no rows yet, so "Nothing" shows while the queue loads, and it stays if the
        // queue turns out empty.
        setEmptyVisible(true);
        PlayService.getCurrentPlaylist(new DeviceSession.PlaylistCallback() {
            @Override
            public void onSuccess(final BrowsedQueue result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Each add notifies the list, so the empty view gives way to the rows once
                        // the first title is in.
                        for (MusicItem item : result.tracks) {
                            adapter.add(item.title);
                        }
                    }
                });
            }

            @Override
            public void onFailure(final Throwable error) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The adapter stays empty on failure, so the empty view now carries the
                        // service error with the exception's message in place of "Nothing".
                        setEmptyText(rootView, WAApplication.instance.getString(R.string.service_failed, error.getMessage()));
                        setEmptyVisible(true);
                    }
                });
            }
        });
    }

    @Override
    public void bindListeners() {
        rootView.findViewById(R.id.vback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentHelper.popBackStack2(getActivity());
            }
        });
    }
}

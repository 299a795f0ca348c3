/*
 * Inflates the root view once and reuses it on later onCreateView calls, so the album list and the
 * first request survive the page being shown again. setupData asks the Qobuz favourites endpoint
 * for the current user's albums. It fills two parallel lists, albums and booklets, index for
 * index. The adapter reads albums, and a tap passes the pair at the same position to
 * QobuzDescriptionFragment. A failed request, a non-200 status, or JSON without albums.items
 * switches to the error view.
 */
package com.galsaza.view.pagesmsccontent.qobuz;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.oeaudio.oeplayer.R;

import com.galsaza.action.qobuz.QobuzUserManager;
import com.galsaza.app.ServerSettings;
import com.galsaza.model.qobuz.QobuzUser;
import com.galsaza.model.qobuz.catalog.AlbumInfo;
import com.galsaza.model.qobuz.catalog.TrackInfo;
import com.galsaza.utils.http.HttpClient2;
import com.galsaza.utils.http.HttpResponse2;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.skin.ResourceUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import app.theme.ThemeColors;

/** Qobuz home: the signed-in account's albums (Qobuz web API); an album opens its description page. */
public class QobuzHomeFragment extends BaseQobuzFragment {

    /**
     * Parallel to booklets: entry i of each list comes from the same JSON item.
     */
    private final List<AlbumInfo> albums = new ArrayList<AlbumInfo>();
    /**
     * Only bookletUrl is filled in these TrackInfo objects.
     */
    private final List<TrackInfo> booklets = new ArrayList<TrackInfo>();
    private ArrayAdapter<AlbumInfo> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A reused view may still be attached to its previous container. A view can have only one
        // parent, so it is detached before being returned.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_qobuz_home, null);
            initViews();
            bindListeners();
            // The request runs only with a freshly inflated view, so returning to the page does
            // not fetch again.
            setupData();
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void initViews() {
        ((TextView) rootView.findViewById(R.id.vtitle)).setText(ResourceUtils.getString("qobuz_Qobuz").toUpperCase());
        showEmptyView(rootView, ResourceUtils.getString("qobuz_No_albums"));
        // The adapter is backed by the albums list itself, so adding to albums and calling
        // notifyDataSetChanged is enough to show new rows. The Tidal track row layout is reused,
        // with its more button hidden.
        adapter = new ArrayAdapter<AlbumInfo>(getActivity(), R.layout.item_tidal_track, R.id.vtitle, albums) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                TextView title = (TextView) row.findViewById(R.id.vtitle);
                title.setText(albums.get(position).title);
                title.setTextColor(ThemeColors.textPrimaryColor);
                ((TextView) row.findViewById(R.id.vsubtitle)).setText(albums.get(position).artist);
                row.findViewById(R.id.vmore).setVisibility(View.GONE);
                return row;
            }
        };
        ((ListView) rootView.findViewById(R.id.vlist)).setAdapter(adapter);
        initPageView(rootView);
    }

    @Override
    public void bindListeners() {
        rootView.findViewById(R.id.vback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        ((ListView) rootView.findViewById(R.id.vlist)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                QobuzDescriptionFragment page = new QobuzDescriptionFragment();
                page.setAlbum(albums.get(position));
                page.setTrack(booklets.get(position));
                FragmentHelper.addFragment(getActivity(), R.id.vfrag, page, true);
            }
        });
    }

    /** Fetches the account's albums. */
    @Override
    public void setupData() {
        QobuzUser user = QobuzUserManager.getInstance().getCurrentUser();
        String url;
        try {
            // With no signed-in user, the token parameter is sent empty.
            url = ServerSettings.qobuzBase() + "/favorite/getUserFavorites?type=albums&user_auth_token="
                    + URLEncoder.encode(user == null ? "" : String.valueOf(user.token), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this branch does not occur in practice.
            throw new IllegalStateException(e);
        }
        HttpClient2.get(url, new HttpClient2.Callback<HttpResponse2>() {
            @Override
            public void onSuccess(HttpResponse2 response) {
                try {
                    // A non-200 status is thrown into the catch below, so it shows the same error
                    // view as malformed JSON.
                    if (response.code != 200)
                        throw new Exception(response.body);
                    // Expects a body shaped like {"albums":{"items":[...]}}; a missing key throws
                    // JSONException.
                    JSONArray items = new JSONObject(response.body).getJSONObject("albums").getJSONArray("items");
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject o = items.getJSONObject(i);
                        AlbumInfo album = new AlbumInfo();
                        // The opt getters tolerate missing fields: a missing string gives "", a
                        // missing number gives 0 (NaN for sampleRate), and a missing flag gives
                        // false.
                        album.id = o.optString("id");
                        album.title = o.optString("title");
                        album.artist = o.optString("artist");
                        album.bitDepth = o.optInt("bitDepth");
                        album.sampleRate = o.optDouble("sampleRate");
                        album.hiRes = o.optBoolean("hiRes");
                        album.releaseDate = o.optString("releaseDate");
                        album.labelName = o.optString("labelName");
                        album.description = o.optString("description");
                        TrackInfo booklet = new TrackInfo();
                        booklet.bookletUrl = o.optString("bookletUrl");
                        albums.add(album);
                        booklets.add(booklet);
                    }
                } catch (Exception e) {
                    showErrorView(true);
                    return;
                }
                // On success the list is redrawn, and the empty view is shown only when no album
                // came back.
                adapter.notifyDataSetChanged();
                showEmptyView(albums.isEmpty());
            }

            @Override
            public void onFailure(Exception e) {
                // Network failures show the same error view as bad replies.
                showErrorView(true);
            }
        });
    }
}

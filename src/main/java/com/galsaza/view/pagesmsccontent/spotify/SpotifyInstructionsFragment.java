/*
 * Shows a fixed text page about Spotify Connect: it inflates the shared text-page layout and fills
 * its title and body from string resources, with no other state or input.
 */
package com.galsaza.view.pagesmsccontent.spotify;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.oeaudio.oeplayer.R;

/** How to play Spotify on the speaker: from the Spotify app, with Spotify Connect. */
public class SpotifyInstructionsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.frag_text_page, container, false);
        ((TextView) view.findViewById(R.id.page_title)).setText(R.string.spotify_Spotify_Connect);
        ((TextView) view.findViewById(R.id.page_text)).setText(R.string.spotify_instructions);
        return view;
    }
}

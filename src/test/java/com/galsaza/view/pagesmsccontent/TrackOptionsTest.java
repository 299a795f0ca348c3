/*
 * Tests the options popup that pages listing tracks show through BaseSongOptionsFragment. open()
 * hosts a TracksPage in AlarmMusicSelectActivity's vfrag container, gives it a track list and an
 * index, and shows the popup. rows() and tap() read and click the popup's rows by their text. The
 * tests check favourites through AlbumDao: a track's row switches between Add and Remove, and
 * removing one track's favourite leaves a same-titled track by another artist in place.
 */
package com.galsaza.view.pagesmsccontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsaza.action.AlbumDao;
import com.galsaza.model.MusicItem;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cn.oeaudio.oeplayer.R;

/** The options popup of a track, as a page that lists tracks shows it. */
@RunWith(RobolectricTestRunner.class)
public class TrackOptionsTest {

    /**
     * A minimal concrete page whose isReady() always answers true.
     */
    public static class TracksPage extends BaseSongOptionsFragment {
        @Override
        public boolean isReady() {
            return true;
        }
    }

    /**
     * commitNow attaches the page synchronously, so it is in place before the track list is set
     * and the popup is shown.
     */
    public static TracksPage open(List<MusicItem> tracks, int index) {
        AlarmMusicSelectActivity host = Robolectric.buildActivity(AlarmMusicSelectActivity.class).setup().get();
        TracksPage page = new TracksPage();
        host.getSupportFragmentManager().beginTransaction().add(R.id.vfrag, page).commitNow();
        // index selects which track in the list the popup acts on.
        page.setTrackList(tracks, index);
        page.showOptionsPopup(host.findViewById(R.id.vfrag));
        return page;
    }

    /**
     * Every child of the popup's content view is expected to be a TextView; any other view type
     * would fail the cast.
     */
    static List<String> rows(TracksPage page) {
        List<String> rows = new ArrayList<String>();
        ViewGroup list = (ViewGroup) page.optionsPopup.getContentView();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return rows;
    }

    public static void tap(TracksPage page, String option) {
        ViewGroup list = (ViewGroup) page.optionsPopup.getContentView();
        // option must be one of the shown rows; otherwise indexOf gives -1 and no row is found.
        list.getChildAt(rows(page).indexOf(option)).performClick();
    }

    @Test
    public void favouritesATrackAndTakesItBack() {
        MusicItem track = new MusicItem();
        track.title = "Blue";
        track.artist = "Band";
        track.sourceType = "Ximalaya";
        TracksPage page = open(Collections.singletonList(track), 0);
        assertTrue(rows(page).contains("Add to Favorites"));
        assertFalse(rows(page).contains("Remove from Favorites"));

        tap(page, "Add to Favorites");
        assertTrue(new AlbumDao().isFavorite(track));
        assertEquals("Added successfully", ShadowToast.getTextOfLatestToast());

        // The popup is shown again so its rows are rebuilt from the new favourite state.
        page.showOptionsPopup(page.getActivity().findViewById(R.id.vfrag));
        assertFalse(rows(page).contains("Add to Favorites"));
        tap(page, "Remove from Favorites");
        assertFalse(new AlbumDao().isFavorite(track));
        // Removing a favourite also closes the popup.
        assertFalse(page.optionsPopup.isShowing());
    }

    @Test
    public void removingAFavouriteKeepsAnotherArtistsTrackOfTheSameTitle() {
        List<MusicItem> tracks = new ArrayList<MusicItem>();
        for (String artist : Arrays.asList("Band", "Other Band")) {
            MusicItem track = new MusicItem();
            track.title = "Blue";
            track.artist = artist;
            track.sourceType = "Ximalaya";
            tracks.add(track);
        }
        // Favourites Other Band's track at index 1 first, then Band's at index 0 after reselecting
        // it, so both same-titled tracks are stored.
        TracksPage page = open(tracks, 1);
        tap(page, "Add to Favorites");
        page.setTrackList(tracks, 0);
        page.showOptionsPopup(page.getActivity().findViewById(R.id.vfrag));
        tap(page, "Add to Favorites");

        page.showOptionsPopup(page.getActivity().findViewById(R.id.vfrag));
        // The removal applies to index 0 only; the assertions check that the match takes the
        // artist into account, not just the title.
        tap(page, "Remove from Favorites");
        assertFalse(new AlbumDao().isFavorite(tracks.get(0)));
        assertTrue(new AlbumDao().isFavorite(tracks.get(1)));
    }
}

/*
 * Drives the page opened from the menu's Napster row by matching row text. The helpers find a row
 * by its adapter item's string form, wait for it and click it, read the status line, fill the
 * two-field sign-in dialog opened from My library, and pick a track's option by its title. Every
 * test first calls StandIns.startAll and opens a fresh page, then moves through the pages by taps
 * and the back button, waiting on rows or messages after each step because results arrive
 * asynchronously.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.oeaudio.oeplayer.R;

import com.galsaza.Await;
import com.galsaza.view.pagesmsccontent.MenuPages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import standin.StandIns;

/**
 * Every lookup goes through row text, so a changed row title or item string breaks these tests at
 * the wait.
 */
@RunWith(RobolectricTestRunner.class)
public class RhapsodyFragmentTest {

    /**
     * The page's root view, from which every list, message and button is looked up.
     */
    private View page;

    @Before
    public void open() {
        StandIns.startAll();
        page = ((RhapsodyFragment) MenuPages.open("Napster")).getView();
    }

    private ListView list() {
        return (ListView) page.findViewById(R.id.vlist);
    }

    private int row(String text) {
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            // Compares String.valueOf of each adapter item, so an item matches only when its
            // string form equals the shown text; -1 means no such row.
            if (String.valueOf(list().getAdapter().getItem(i)).equals(text)) {
                return i;
            }
        }
        return -1;
    }

    private void click(String text) {
        // Waits first because rows arrive asynchronously; the position is also passed as the row
        // id.
        Await.until(() -> row(text) >= 0);
        list().performItemClick(null, row(text), row(text));
    }

    private String message() {
        return ((TextView) page.findViewById(R.id.vmessage)).getText().toString();
    }

    private AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private void signIn(String user, String password) {
        click("My library");
        // The dialog's view is a LinearLayout holding the username field first and the password
        // field second.
        LinearLayout form = (LinearLayout) shadowOf(dialog()).getView();
        ((EditText) form.getChildAt(0)).setText(user);
        ((EditText) form.getChildAt(1)).setText(password);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Picks option of the track row's options. */
    private void trackOption(String track, String option) {
        click(track);
        // The option is found by title in the dialog's items; a missing title gives -1 to
        // clickOnItem.
        shadowOf(dialog()).clickOnItem(Arrays.asList(shadowOf(dialog()).getItems()).indexOf(option));
    }

    private void back() {
        page.findViewById(R.id.vback).performClick();
    }

    @Test
    public void listsAlbumsAndOpensOne() {
        click("Albums");
        click("Night Shift");
        Await.until(() -> row("Quarter to Three") >= 0);
        assertEquals(2, list().getAdapter().getCount());
        assertEquals("Night Shift", ((TextView) page.findViewById(R.id.vtitle)).getText().toString());
    }

    @Test
    public void searchesArtistsTracksAlbumsAndPlaylists() {
        page.findViewById(R.id.vsearch).performClick();
        // An empty query only shows this message; no result rows appear.
        assertEquals(page.getContext().getString(R.string.service_empty_query), message());

        ((EditText) page.findViewById(R.id.vsearch_text)).setText("road");
        page.findViewById(R.id.vsearch).performClick();
        // Result rows carry their counts in parentheses, so the text to click includes the count.
        click("Artists (1)");
        click("Granite Road");
        Await.until(() -> row("Gravel") >= 0);
        back();
        // Two backs lead from the artist's tracks to the result categories.
        back();
        click("Tracks (2)");
        back();
        click("Albums (1)");
        back();
        click("Playlists (1)");
        click("Road Trip");
        Await.until(() -> row("Paper Sun") >= 0);
    }

    @Test
    public void refusesAWrongPassword() {
        signIn("demo", "wrong");
        Await.until(() -> message().contains("Wrong username or password"));
    }

    @Test
    public void readsTheLibraryAndAddsAndRemovesTracks() {
        signIn("demo", "demo");
        click("Tracks");
        Await.until(() -> row("Last Train Blues") >= 0);
        trackOption("Last Train Blues", "Remove from library");
        // The row disappears once removal from the library has gone through.
        Await.until(() -> row("Last Train Blues") < 0);
        back();
        back();
        click("Albums");
        click("Night Shift");
        trackOption("Last Train Blues", "Add to library");
        // The album page reports success only through the status message.
        Await.until(() -> message().equals("Done"));
        back();
        back();
        click("My library");
        click("Tracks");
        Await.until(() -> row("Last Train Blues") >= 0);
    }

    @Test
    public void createsAPlaylistAndAddsAndRemovesItsTracks() {
        signIn("demo", "demo");
        click("New playlist");
        ((EditText) shadowOf(dialog()).getView()).setText("Party");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Await.until(() -> message().equals("Done"));
        click("Tracks");
        Await.until(() -> row("Breakwater") >= 0);
        trackOption("Breakwater", "Add to playlist");
        // Waits for the playlist choices to reach two items, then picks the last one.
        Await.until(() -> shadowOf(dialog()).getItems().length == 2);
        shadowOf(dialog()).clickOnItem(shadowOf(dialog()).getItems().length - 1);
        Await.until(() -> message().equals("Done"));
        back();
        click("Playlists");
        click("Party");
        Await.until(() -> row("Breakwater") >= 0);
        trackOption("Breakwater", "Remove from playlist");
        // With its one track removed, the playlist's list is empty.
        Await.until(() -> list().getAdapter().getCount() == 0);
    }

    @Test
    public void favouritesAndUnfavouritesATrack() {
        signIn("demo", "demo");
        click("Tracks");
        trackOption("Breakwater", "Favourite");
        Await.until(() -> message().equals("Done"));
        back();
        click("Favourites");
        trackOption("Breakwater", "Unfavourite");
        // Unfavouriting leaves Paper Sun in the list and removes Breakwater.
        Await.until(() -> message().equals("Done") && row("Paper Sun") >= 0 && row("Breakwater") < 0);
    }
}

/*
 * Tests the streaming services' pages against a speaker found by the discovering app. Before each
 * test a speaker named Den starts and is chosen in MenuPages; afterwards the pages close and the
 * speaker stops. The page helper idles the main looper before returning vfrag's fragment. tap
 * clicks a row by title through its parent list, and option clicks an entry of a row's popup.
 * signedIn puts the account straight onto the speaker's UPnP part before opening the TIDAL row.
 * Each test then waits, at most 20 seconds, for the pages or speaker state its steps lead to.
 */
package com.galsaza.view.pagesmsccontent.tidal;

import static com.galsaza.view.pagesmsccontent.tidal.TidalPages.openFromMenu;
import static com.galsaza.view.pagesmsccontent.tidal.TidalPages.rowTitled;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.oeaudio.oeplayer.R;

import com.galsaza.Await;
import com.galsaza.action.qobuz.QobuzUserManager;
import com.galsaza.app.TestWAApplication;
import com.galsaza.app.WAApplication;
import com.galsaza.model.MusicItem;
import com.galsaza.service.PlayService;
import com.galsaza.view.pagesmsccontent.MenuPages;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.qobuz.QobuzHomeFragment;
import com.galsaza.view.pagesmsccontent.tidal.mymusic.MyMusicFragment;
import com.galsaza.view.pagesmsccontent.tidal.pages.TidalAlbumsFragment;
import com.galsaza.view.pagesmsccontent.tidal.pages.TidalArtistsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.teleal.cling.support.c.a.b.f.TrackListHeader;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import standin.accounts.AccountServer;
import standin.speaker.Speaker;
import standin.speaker.UpnpPart;

/** Tidal and Qobuz signed in on the speaker the app found, from the source menu's rows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestWAApplication.Discovering.class)
public class SpeakerAccountsTest {

    private Speaker speaker;
    private MusicContentPagersActivity activity;

    static void await(BooleanSupplier done) {
        // Twenty seconds for each wait, since many waits span requests to the speaker and the
        // account server.
        Await.until(done, 20000);
    }

    @Before
    public void speakerFound() {
        speaker = Speaker.start("Den");
        // Chosen right after starting, so every test begins with this speaker as the app's target.
        MenuPages.choose(speaker.uuid);
    }

    @After
    public void stop() {
        MenuPages.close();
        speaker.stop();
    }

    private Fragment page() {
        // Idling first lets pending transactions finish; the result is null when vfrag holds
        // nothing, which the back test asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.vfrag);
    }

    private void type(int id, String text) {
        ((EditText) page().getView().findViewById(id)).setText(text);
    }

    private void signedIn() {
        // Writing the account onto the speaker skips the sign-in form, so the home page opens
        // already showing it.
        speaker.part(UpnpPart.class).accounts.put("Tidal", "anna@example.com");
        activity = openFromMenu("TIDAL");
        await(() -> rowTitled(activity, "anna@example.com") != null);
    }

    /** The account's playlist Sunday Morning, opened from My Music. */
    private void openSundayMorning() {
        signedIn();
        tap("My Music");
        await(() -> rowTitled(activity, "Sunday Morning") != null);
        tap("Sunday Morning");
        await(() -> page() instanceof TidalAlbumsFragment && rowTitled(activity, "Northern Lights") != null);
    }

    private void tap(String text) {
        View row = rowTitled(activity, text);
        // Assumes the row's direct parent is the ListView, and throws if no row has that title.
        ListView list = (ListView) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    /** Taps the option titled title of the row showing track. */
    private void option(String track, String title) {
        rowTitled(activity, track).findViewById(R.id.vmore).performClick();
        // The options are the latest popup window's content, each child a TextView.
        ViewGroup options = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < options.getChildCount(); i++) {
            // No break, so every entry with that title is clicked.
            if (title.contentEquals(((TextView) options.getChildAt(i)).getText())) options.getChildAt(i).performClick();
        }
    }

    @Test
    public void signInRefusesAnEmptyNameBeforeSendingAndAWrongPasswordWithItsMessage() {
        activity = openFromMenu("TIDAL");
        await(() -> page() instanceof TidalLoginFragment);
        page().getView().findViewById(R.id.vconfirm).performClick();
        // An empty username is refused in a dialog before any request is sent.
        assertEquals("The username can't be empty", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        type(R.id.veditname, "anna@example.com");
        type(R.id.veditpwd, "wrong");
        page().getView().findViewById(R.id.vconfirm).performClick();
        await(() -> "Wrong username or password".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong password leaves the speaker without an account for the service.
        assertNull(speaker.part(UpnpPart.class).accounts.get("Tidal"));

        type(R.id.veditpwd, "tidal-pass");
        page().getView().findViewById(R.id.vconfirm).performClick();
        await(() -> page() instanceof TidalHomeFragment && rowTitled(activity, "anna@example.com") != null);
        // The account row's subtitle shows the account's plan.
        assertEquals("TIDAL HiFi", ((TextView) rowTitled(activity, "anna@example.com").findViewById(R.id.vsubtitle)).getText().toString());
    }

    @Test
    public void eitherBackFromTheSignInGoesBackToTheMenu() {
        activity = openFromMenu("TIDAL");
        await(() -> page() instanceof TidalLoginFragment);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The hardware back key removes the sign-in page and leaves vfrag empty.
        assertNull(page());
        openFromMenu("TIDAL");
        await(() -> page() instanceof TidalLoginFragment);
        page().getView().findViewById(R.id.vback).performClick();
        assertNull(page());
        // The on-screen back does the same without closing the activity.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theHomeListsTheAccountsPlaylistsAndAlbumsAndOpensTheFeaturedPages() {
        signedIn();
        tap("My Music");
        await(() -> rowTitled(activity, "Sunday Morning") != null && rowTitled(activity, "Workout") != null
                && rowTitled(activity, "Blue Lines") != null && rowTitled(activity, "Kind of Blue") != null);
        page().getView().findViewById(R.id.vback).performClick();
        await(() -> page() instanceof TidalHomeFragment);
        tap("What's New");
        await(() -> rowTitled(activity, "Northern Lights") != null && rowTitled(activity, "Harbour") != null);
    }

    @Test
    public void aPlaylistOpensItsTracksATrackPlaysThemFromItAndBackReturnsToTheList() {
        openSundayMorning();
        tap("Northern Lights");
        UpnpPart upnp = speaker.part(UpnpPart.class);
        // Northern Lights is entry 1 of the queued playlist's three tracks, and the speaker's
        // index reads 2 for it.
        await(() -> "Sunday Morning".equals(upnp.currentQueue) && upnp.currentIndex == 2 && "play".equals(speaker.state));
        assertEquals(3, upnp.queues.get("Sunday Morning").tracks.size());
        assertTrue(upnp.queues.get("Sunday Morning").tracks.get(1).contains("Northern Lights"));

        page().getView().findViewById(R.id.vback).performClick();
        await(() -> page() instanceof MyMusicFragment && rowTitled(activity, "Workout") != null);
    }

    @Test
    public void aPlaylistPageRecreatedByTheSystemShowsItsTracksAgain() {
        openSundayMorning();

        // The recreated activity is a new object, so the field is replaced and the page is awaited
        // again.
        activity = MenuPages.recreate();
        await(() -> page() instanceof TidalAlbumsFragment && rowTitled(activity, "Northern Lights") != null);
        assertEquals("Sunday Morning", ((TextView) page().getView().findViewById(R.id.vtitle)).getText().toString());
    }

    @Test
    public void aTracksOptionsFavouriteItAndOpenItsArtistsAlbumsAndItsAlbumsTracks() throws Exception {
        signedIn();
        tap("What's New");
        await(() -> rowTitled(activity, "Northern Lights") != null);

        option("Northern Lights", "Add to Favorites");
        await(() -> "Added successfully".equals(ShadowToast.getTextOfLatestToast()));
        // The favourite is stored on the account with the track's id 1001.
        assertEquals("1001", AccountServer.account("Tidal", "anna@example.com").getJSONArray("favorites").getJSONObject(0).getString("id"));

        option("Northern Lights", "Go to artist");
        await(() -> page() instanceof TidalArtistsFragment && rowTitled(activity, "Skies") != null && rowTitled(activity, "Snowfields") != null);
        // Back returns to the list that shows Northern Lights, so the next option can find its
        // row.
        page().getView().findViewById(R.id.vback).performClick();
        option("Northern Lights", "Go to album");
        await(() -> page() instanceof TidalAlbumsFragment && rowTitled(activity, "Polar Night") != null);
    }

    @Test
    public void logOutSignsTheSpeakerOutAndShowsTheSignIn() {
        signedIn();
        rowTitled(activity, "anna@example.com").findViewById(R.id.vlogout).performClick();
        await(() -> page() instanceof TidalLoginFragment);
        assertNull(speaker.part(UpnpPart.class).accounts.get("Tidal"));
    }

    @Test
    public void aTracksOptionsAddItToTheAccountAndPutItNextInTheSpeakersQueue() throws Exception {
        MusicItem playing = new MusicItem();
        playing.title = "Morning";
        playing.album = "Day";
        playing.artist = "Band";
        playing.playUri = "http://127.0.0.1/morning.mp3";
        MusicItem later = new MusicItem();
        later.title = "Evening";
        later.album = "Day";
        later.artist = "Band";
        later.playUri = "http://127.0.0.1/evening.mp3";
        TrackListHeader list = new TrackListHeader();
        list.name = "Day";
        // Starts a two-track list on the speaker at index 0, so a song list is playing when Play
        // next is used.
        PlayService.playList(list, Arrays.asList(playing, later), 0);
        await(() -> WAApplication.instance.currentDevice.playStatus.currentTrack != null
                && "Morning".equals(WAApplication.instance.currentDevice.playStatus.currentTrack.title));
        signedIn();
        tap("What's New");
        await(() -> rowTitled(activity, "Northern Lights") != null);

        option("Northern Lights", "Add to playlist");
        await(() -> "Added successfully".equals(ShadowToast.getTextOfLatestToast()));
        // Add to playlist lands in the account's tracks array under the same id.
        assertEquals("1001", AccountServer.account("Tidal", "anna@example.com").getJSONArray("tracks").getJSONObject(0).getString("id"));

        option("Northern Lights", "Play next");
        await(() -> "Next to play: Northern Lights".equals(ShadowToast.getTextOfLatestToast()));
        UpnpPart upnp = speaker.part(UpnpPart.class);
        // In the playlist test index 2 went with list entry 1, so get(currentIndex) here reads the
        // entry after the playing track, which is where Northern Lights is expected.
        assertTrue(upnp.queues.get(upnp.currentQueue).tracks.get(upnp.currentIndex).contains("Northern Lights"));
    }

    @Test
    public void playNextIsRefusedWhileTheSpeakerPlaysNoSongList() {
        signedIn();
        tap("What's New");
        await(() -> rowTitled(activity, "Harbour") != null);
        option("Harbour", "Play next");
        assertEquals("Play next works only while the speaker plays a song list", ShadowToast.getTextOfLatestToast());
        // The refusal shows its toast and creates no queue on the speaker.
        assertTrue(speaker.part(UpnpPart.class).queues.isEmpty());
    }

    @Test
    public void qobuzSignInReachesItsHomeWithTheAccountsAlbums() {
        // With no current user, the Qobuz row opens its sign-in page.
        QobuzUserManager.getInstance().setCurrentUser(null);
        activity = openFromMenu("Qobuz");
        type(R.id.veditname, "ben@example.com");
        type(R.id.veditpwd, "qobuz-pass");
        page().getView().findViewById(R.id.vconfirm).performClick();
        await(() -> page() instanceof QobuzHomeFragment && rowTitled(activity, "Goldberg Variations") != null);
        // Signing in records the account on the speaker under Qobuz.
        assertEquals("ben@example.com", speaker.part(UpnpPart.class).accounts.get("Qobuz"));
        // No password key is kept in the app's stored preferences after signing in.
        assertFalse(WAApplication.instance.getSharedPreferences("qobuz_user", Context.MODE_PRIVATE).contains("password"));
    }
}

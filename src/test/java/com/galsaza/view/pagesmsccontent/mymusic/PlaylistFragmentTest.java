/*
 * Tests the playlist page inside a fresh host activity, either added straight into vfrag or
 * reached through the left menu's row. The helpers read every adapter row as text, answer the
 * latest name dialog, and pick an item from a row's long-press menu, idling the main looper after
 * each action. The tests cover making, renaming, filling and deleting playlists, the recently
 * played list and its limit, playing a tapped track on a discovered speaker, and refusing a blank
 * name. MenuPages.close runs after every test.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.Await;
import com.galsaza.action.MusicFolderAction;
import com.galsaza.app.TestWAApplication;
import com.galsaza.app.WAApplication;
import com.galsaza.model.MusicItem;
import com.galsaza.utils.TrackRepository;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.LeftPageFragment;
import com.galsaza.view.pagesmsccontent.MenuPages;
import com.galsaza.view.pagesmsccontent.TrackOptionsTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cn.oeaudio.oeplayer.R;

import standin.StandIns;
import standin.speaker.Speaker;
import standin.speaker.UpnpPart;

/** My music: the playlists made, renamed, deleted, filled and played from the page. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistFragmentTest {

    /**
     * JUnit builds a new instance for each test method, so each test gets its own host activity.
     */
    AlarmMusicSelectActivity host = Robolectric.buildActivity(AlarmMusicSelectActivity.class).setup().get();

    @After
    public void close() {
        MenuPages.close();
    }

    PlaylistFragment open(PlaylistFragment page) {
        // commitNow makes the page's view exist by the time this returns, so callers can read its
        // list at once.
        host.getSupportFragmentManager().beginTransaction().add(R.id.vfrag, page).commitNow();
        return page;
    }

    ListView list(PlaylistFragment page) {
        return (ListView) page.getView().findViewById(R.id.vlist);
    }

    List<String> rows(PlaylistFragment page) {
        ListView list = list(page);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row view is itself a TextView; passing null as the recycled view makes the
            // adapter build a fresh one per row.
            rows.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        return rows;
    }

    /** Types name into the open name dialog and confirms it. */
    static void answer(String name) {
        // Relies on the name dialog being the last dialog shown; its custom view is the EditText
        // itself.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    void longTap(PlaylistFragment page, int row, int action) {
        ListView list = list(page);
        // The listener is called directly with no row view and id 0; only the position matters to
        // these tests.
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, 0);
        // The action is an index into the menu's items; in the first test 0 renames and 1 deletes.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a row of the source menu, as the user does. */
    PlaylistFragment openFromMenu(String title) {
        // The menu fragment is laid over the activity's whole content, and its list is read
        // through the host.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new LeftPageFragment()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = host.findViewById(R.id.left_menu);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            View row = menu.getAdapter().getView(i, null, menu);
            // getText returns a CharSequence, hence contentEquals; there is no break, so every row
            // with that title is clicked.
            if (title.contentEquals(((TextView) row.findViewById(R.id.vtitle)).getText())) {
                row.findViewById(R.id.vlayout).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The cast fails if the menu row put any other page into vfrag.
        return (PlaylistFragment) host.getSupportFragmentManager().findFragmentById(R.id.vfrag);
    }

    @Test
    public void makesRenamesFillsAndDeletesPlaylists() {
        PlaylistFragment page = openFromMenu("My Music");
        page.getView().findViewById(R.id.vmore).performClick();
        answer("Road");
        page.getView().findViewById(R.id.vmore).performClick();
        answer("Party");
        // The two fixed rows come first; Party, made last, is listed above Road, and each row
        // shows its track count in parentheses.
        assertEquals(Arrays.asList("Favorites (0)", "Recently played (0)", "Party (0)", "Road (0)"), rows(page));

        MusicItem track = new MusicItem();
        track.title = "Blue";
        track.sourceType = "Ximalaya";
        TrackOptionsTest.TracksPage tracks = TrackOptionsTest.open(Collections.singletonList(track), 0);
        TrackOptionsTest.tap(tracks, "Add to playlist");
        tracks.getFragmentManager().executePendingTransactions();
        PlaylistFragment adding = (PlaylistFragment) tracks.getFragmentManager().findFragmentById(R.id.vfrag);
        // The add-to-playlist picker leaves out Recently played, so position 2 there is Road,
        // which is where the track goes.
        assertEquals(Arrays.asList("Favorites (0)", "Party (0)", "Road (0)"), rows(adding));
        list(adding).performItemClick(null, 2, 0);
        assertEquals("Added successfully", ShadowToast.getTextOfLatestToast());
        // Refreshed so the page's counts include the track just added from the other page.
        page.refresh();

        // Row 3 is Road, which holds the added track; action 0 with the name Trip renames it, and
        // the count of 1 travels with it.
        longTap(page, 3, 0);
        answer("Trip");
        assertEquals(Arrays.asList("Favorites (0)", "Recently played (0)", "Trip (1)", "Party (0)"), rows(page));
        longTap(page, 3, 1);
        // Deleting row 3 (Party) leaves Trip; the fixed Favorites and Recently played rows are not
        // folder names.
        assertEquals(Arrays.asList("Trip"), new MusicFolderAction().getFolderNames());
        list(page).performItemClick(null, 2, 0);
        // Opening Trip switches the list from playlists to that playlist's tracks.
        assertEquals(Arrays.asList("Blue"), rows(page));
    }

    static MusicItem played(String title) {
        MusicItem track = new MusicItem();
        track.title = title;
        // The URI is built from the title, so two saves of the same title carry the same URI.
        track.playUri = "http://127.0.0.1/" + title + ".mp3";
        return track;
    }

    @Test
    public void recentlyPlayedPutsTheLastPlayFirstMovesARepeatUpAndKeeps100() throws Exception {
        // 101 tracks, one more than the hundred the list keeps.
        for (int i = 0; i < 101; i++) {
            TrackRepository.save(played("Old" + i));
        }
        for (String title : new String[]{"One", "Two", "One"}) {
            // The short sleep keeps each save apart in time from the one before.
            Thread.sleep(2);
            TrackRepository.save(played(title));
        }
        assertEquals("One", TrackRepository.getCurrent().title);
        PlaylistFragment page = openFromMenu("My Music");
        // 101 old titles plus One, Two and One again give 103 distinct tracks, of which the row
        // counts only 100.
        assertEquals("Recently played (100)", rows(page).get(1));
        list(page).performItemClick(null, 1, 0);
        List<String> rows = rows(page);
        assertEquals(100, rows.size());
        assertEquals(Arrays.asList("One", "Two"), rows.subList(0, 2));
        // The repeated save of One moved it to the top instead of adding a second entry.
        assertEquals(1, Collections.frequency(rows, "One"));
    }

    @Test
    @Config(application = TestWAApplication.Discovering.class)
    public void aTappedTrackPlaysItsFolderFromItOnTheCurrentSpeakerAndComesFirstInRecentlyPlayed() {
        StandIns.startAll();
        Speaker speaker = Speaker.start("Den");
        UpnpPart queue = speaker.part(UpnpPart.class);
        MenuPages.choose(speaker.uuid);
        for (String title : new String[]{"One", "Two"}) {
            MusicItem track = played(title);
            track.sourceType = "Ximalaya";
            TrackOptionsTest.tap(TrackOptionsTest.open(Collections.singletonList(track), 0), "Add to Favorites");
        }
        PlaylistFragment page = (PlaylistFragment) MenuPages.open("Favorites");
        // Row 1 is Two; the speaker's queue is the Favorites folder with its index at 2 for that
        // row.
        list(page).performItemClick(null, 1, 0);
        Await.until(() -> "Favorites".equals(queue.currentQueue) && queue.currentIndex == 2 && "play".equals(speaker.state), 30000);
        assertEquals("Two", TrackRepository.getCurrent().title);

        speaker.stop();
        // Waits until the app has no current device, so the next tap happens with no speaker.
        Await.until(() -> WAApplication.instance.currentDevice == null, 30000);
        list(page).performItemClick(null, 0, 0);
        // Only the earlier play of Two is recorded, so the tap with no speaker added nothing.
        assertEquals(1, TrackRepository.count());
    }

    @Test
    public void refusesAnEmptyName() {
        // Opened directly in vfrag, without the menu.
        PlaylistFragment page = open(new PlaylistFragment());
        page.getView().findViewById(R.id.vmore).performClick();
        // A name of only spaces is refused like an empty one, and no folder is made.
        answer("  ");
        assertEquals("The name can't be empty", ShadowToast.getTextOfLatestToast());
        assertEquals(0, new MusicFolderAction().getFolderNames().size());
    }
}

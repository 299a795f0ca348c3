/*
 * A Robolectric test that plays a Ximalaya album on a discovered speaker and then works the play
 * and more buttons. It starts the services and a speaker, chooses it and opens the pages from the
 * menu. Then it taps the Pop tag, the Morning Pop album and its fourth track, and checks both the
 * speaker's queue and state and the app's own record of the device. page() reads the fragment in
 * R.id.vfrag on each call. row() builds each non-header row through the adapter, and every wait
 * passes its condition to Await.until with 30000.
 */
package com.galsaza.view.pagesmsccontent.xmly;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.oeaudio.oeplayer.R;

import com.galsaza.Await;
import com.galsaza.app.TestWAApplication;
import com.galsaza.model.DeviceInfo;
import com.galsaza.service.UpnpDeviceStore;
import com.galsaza.utils.TrackRepository;
import com.galsaza.view.pagesmsccontent.MenuPages;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

import standin.StandIns;
import standin.speaker.Speaker;
import standin.speaker.UpnpPart;

/** An album of the Ximalaya pages played on the speaker the app found. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestWAApplication.Discovering.class)
public class XimalayaPlayTest {

    /**
     * Set when the pages open; close() shuts them through MenuPages after the test.
     */
    private FragmentActivity activity;

    @After
    public void close() {
        MenuPages.close();
    }

    private View page() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.vfrag).getView();
    }

    private ListView list() {
        return page().findViewById(R.id.content_view);
    }

    /** Taps the row titled title once the page lists it. */
    private void tap(String title) {
        // row() builds a new view on each call, so the row is built once more after the wait and
        // that view is clicked.
        Await.until(() -> row(title) != null);
        row(title).performClick();
    }

    private View row(String title) {
        ListView list = list();
        // Header views come first in the adapter, so the search starts at the header count.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (title.contentEquals(((TextView) row.findViewById(R.id.vtitle)).getText())) {
                return row;
            }
        }
        return null;
    }

    private static void await(BooleanSupplier done) {
        Await.until(done, 30000);
    }

    @Test
    public void aTappedTrackPlaysTheAlbumFromItThePlayButtonPausesAndResumesAndMoreShowsTheQueue() {
        StandIns.startAll();
        Speaker speaker = Speaker.start("Den");
        UpnpPart queue = speaker.part(UpnpPart.class);
        MenuPages.choose(speaker.uuid);
        // The app's record of the chosen speaker, whose playStatus is polled further down.
        DeviceInfo device = UpnpDeviceStore.getInstance().get(speaker.uuid);

        activity = MenuPages.open("Ximalaya").getActivity();
        tap("Pop");
        tap("Morning Pop");
        tap("Morning Pop 4");
        // The test expects the speaker's queue named after the album, with index 4, for the row
        // titled "Morning Pop 4", and the state "play".
        await(() -> "Morning Pop".equals(queue.currentQueue) && queue.currentIndex == 4 && "play".equals(speaker.state));
        assertEquals("Morning Pop 4", TrackRepository.getCurrent().title);

        // Waits for the app's record to show the track as PLAYING, so the play button's first
        // click pauses.
        await(() -> "Morning Pop 4".equals(device.playStatus.currentTrack.title) && "PLAYING".equals(device.playStatus.getPlayState()));
        // The play button is looked up among the list's own child views.
        View play = list().findViewById(R.id.vplay);
        play.performClick();
        await(() -> "pause".equals(speaker.state));
        play.performClick();
        await(() -> "play".equals(speaker.state));

        // The more button switches the list to the queue, whose 50 entries are plain strings
        // starting with "Morning Pop 1".
        page().findViewById(R.id.vmore).performClick();
        await(() -> list().getAdapter().getCount() == 50);
        assertEquals("Morning Pop 1", list().getAdapter().getItem(0));
        speaker.stop();
    }
}

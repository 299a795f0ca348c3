/*
 * Robolectric tests of the Ximalaya pages, reached from the source menu: genres, tag album lists
 * under three tabs with paging, album track paging, tags containing & or #, anchors, and a refused
 * request. page() looks up the fragment in R.id.vfrag on every call, so after a tap opens a new
 * page the helpers read that one. titles() builds each non-header row through the adapter and
 * reads its title. await() passes Await.until a condition that holds only when those titles equal
 * the expected list in order. pullUp() scrolls to the end and replays a drag upwards on the
 * refresh_view layout to ask for the next page.
 */
package com.galsaza.view.pagesmsccontent.xmly;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.oeaudio.oeplayer.R;

import com.galsaza.Await;
import com.galsaza.action.ximalaya.XimalayaCard;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfo;
import com.galsaza.service.DeviceSession;
import com.galsaza.service.DeviceTaskManager;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.MenuPages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.StandIns;
import standin.speaker.Speaker;

/** The Ximalaya pages, from the source menu's Ximalaya row, on the catalogue stand-in. */
@RunWith(RobolectricTestRunner.class)
public class XimalayaPagesTest {

    /**
     * Activity whose R.id.vfrag container holds the current page; openGenres sets it, and the
     * refused-request test builds its own.
     */
    private FragmentActivity activity;

    @Before
    public void start() {
        StandIns.startAll();
    }

    private void openGenres() {
        activity = MenuPages.open("Ximalaya").getActivity();
        // Because await compares the whole list, a test goes on only once the genre page shows
        // exactly these six rows.
        await("All", "Pop", "Rock & Roll", "C# Minor", "Fairy tales", "History");
    }

    private View page() {
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.vfrag);
        // Null while the container has no fragment yet, which the await condition checks before
        // reading titles.
        return page == null ? null : page.getView();
    }

    private ListView list() {
        return page().findViewById(R.id.content_view);
    }

    private View row(int i) {
        // Builds a new view for adapter position i instead of reading a laid-out child, so entries
        // far down the list can be read and clicked; positions include header views.
        return list().getAdapter().getView(i, null, list());
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        // Header views come first in the list's adapter, so reading starts at the header count.
        for (int i = list().getHeaderViewsCount(); page() != null && i < list().getAdapter().getCount(); i++) {
            titles.add(((TextView) row(i).findViewById(R.id.vtitle)).getText().toString());
        }
        return titles;
    }

    private int count() {
        // Entries without headers; with one header and 51 adapter entries this gives 50.
        return list().getAdapter().getCount() - list().getHeaderViewsCount();
    }

    private void await(String... titles) {
        Await.until(() -> page() != null && titles().equals(asList(titles)));
    }

    private void tap(String title) {
        // The header count is added back to the title's index; with one header, the title at index
        // 0 is adapter position 1.
        row(titles().indexOf(title) + list().getHeaderViewsCount()).performClick();
    }

    private void tab(int id) {
        page().findViewById(id).performClick();
    }

    /** Pulls the list up at its bottom, as the user asks for more. */
    private void pullUp() {
        // Selecting the last entry and idling the main looper lets the list lay out at its bottom
        // before the drag starts.
        list().setSelection(list().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        View layout = page().findViewById(R.id.refresh_view);
        long t = SystemClock.uptimeMillis();
        // The drag starts 10 px above the layout's bottom edge.
        float y = layout.getHeight() - 10;
        // A down, a short 40 px move up, a long 400 px move up, then a release at the far point;
        // the short move starts the upward pull and the long one carries it past the pull
        // distance.
        for (float[] e : new float[][]{{MotionEvent.ACTION_DOWN, y}, {MotionEvent.ACTION_MOVE, y - 40},
                {MotionEvent.ACTION_MOVE, y - 400}, {MotionEvent.ACTION_UP, y - 400}}) {
            // MotionEvent.obtain(downTime, eventTime, action, x, y, metaState): the action, stored
            // as a float in the table, is cast back to int, and x stays at 20.
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) e[0], 20, e[1], 0));
        }
    }

    @Test
    public void genresListTheCategoriesTagsAndTheHotAnchors() {
        openGenres();
        tab(R.id.radio_album);
        // On the genre page the album tab lists the hot anchors instead of the tags.
        await("Anna Lind", "Bo Berg", "Cai Wen");
    }

    @Test
    public void aTagListsItsAlbumsTenAPageHotRecentAndClassic() {
        openGenres();
        tap("All");
        await("Morning Pop", "Rock & Roll Hour", "Sonatas in C#", "Pop Classics", "Garage Rock", "Evening Pop",
                "Indie Mix", "Piano Minor Keys", "Chart Hits", "Road Trip");
        // Each tab shows the same ten albums of the first page in its own order.
        tab(R.id.radio_album);
        await("Chart Hits", "Garage Rock", "Rock & Roll Hour", "Morning Pop", "Evening Pop", "Sonatas in C#",
                "Indie Mix", "Road Trip", "Pop Classics", "Piano Minor Keys");
        tab(R.id.radio_songlist);
        // After the pull the songlist tab holds 14 albums, ten from the first page and four more.
        pullUp();
        await("Pop Classics", "Sonatas in C#", "Chart Hits", "Piano Minor Keys", "Old Fairy Tales", "Morning Pop",
                "Indie Mix", "Ancient Empires", "Summer Songs", "Evening Pop", "Acoustic Sessions", "Rock & Roll Hour",
                "Road Trip", "Garage Rock");
        assertEquals("Plays: 30000", ((TextView) row(0).findViewById(R.id.vnum)).getText().toString());
        assertEquals("Last update: 2022-01-15", ((TextView) row(0).findViewById(R.id.vupdtime)).getText().toString());
    }

    @Test
    public void anAlbumListsItsTracksFiftyAPage() {
        Speaker speaker = Speaker.start("Den");
        DeviceInfo device = new DeviceInfo();
        device.uuid = speaker.uuid;
        device.ip = speaker.address();
        WAApplication.instance.currentDevice = device;
        // The speaker is made the current device by hand, with a session registered under its
        // uuid, before the pages open.
        DeviceTaskManager.getInstance().putSession(device.uuid, new DeviceSession(device));
        openGenres();
        tap("Pop");
        await("Morning Pop", "Pop Classics", "Evening Pop", "Indie Mix", "Chart Hits", "Acoustic Sessions", "Summer Songs");
        tap("Morning Pop");
        // The vplay view marks the album's track page, and 50 entries after the headers is its
        // first page.
        Await.until(() -> page().findViewById(R.id.vplay) != null && count() == 50);
        assertEquals("Morning Pop 1", titles().get(0));
        pullUp();
        // The pull adds the next page, so the count reaches 60 and the last title sits at index
        // 59.
        Await.until(() -> count() == 60);
        assertEquals("Morning Pop 60", titles().get(59));
        speaker.stop();
    }

    @Test
    public void tagsWithAnAmpersandOrAHashFindTheirAlbums() {
        openGenres();
        tap("Rock & Roll");
        await("Rock & Roll Hour", "Garage Rock", "Indie Mix", "Road Trip");
        // Back returns to the genre list, which must again show exactly the six genres before the
        // # tag is tapped.
        page().findViewById(R.id.vback).performClick();
        await("All", "Pop", "Rock & Roll", "C# Minor", "Fairy tales", "History");
        tap("C# Minor");
        await("Sonatas in C#", "Piano Minor Keys");
    }

    @Test
    public void anAnchorOpensItsAlbums() {
        openGenres();
        tab(R.id.radio_album);
        await("Anna Lind", "Bo Berg", "Cai Wen");
        tap("Anna Lind");
        await("Morning Pop", "Sonatas in C#", "Evening Pop", "Piano Minor Keys", "Road Trip", "Summer Songs");
    }

    @Test
    public void aRefusedRequestShowsTheEmptyViewRatherThanLoadingOn() {
        XimalayaCard unknown = new XimalayaCard();
        // A genre with id 99, for which the catalogue refuses the request.
        unknown.id = 99;
        unknown.title = "Gone";
        XmlyClassifyFragment genres = new XmlyClassifyFragment();
        genres.setGenre(unknown);
        // A bare FragmentActivity whose content is a FrameLayout with id vfrag, so page() finds
        // the fragment just as it does under the menu.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout pages = new FrameLayout(activity);
        pages.setId(R.id.vfrag);
        activity.setContentView(pages);
        FragmentHelper.addFragment(activity, R.id.vfrag, genres, true);
        // The tag list still shows only the "All" entry.
        await("All");
        tab(R.id.radio_album);
        // The album tab's refused request ends with the empty view visible and reading "Nothing".
        Await.until(() -> page().findViewById(R.id.vempty).getVisibility() == View.VISIBLE);
        assertEquals("Nothing", ((TextView) page().findViewById(R.id.vempty)).getText().toString());
    }
}

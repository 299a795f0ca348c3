/*
 * Checks an album's description page on the Qobuz pages. The test saves a signed-in user, gives
 * the app a blank current device, opens the menu row through TidalPages, waits for the album list,
 * opens the first album and reads its labels. It then clicks the booklet label and checks the view
 * intent that was started. The text helper reads a TextView from whatever fragment sits in vfrag.
 */
package com.galsaza.view.pagesmsccontent.qobuz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.oeaudio.oeplayer.R;

import com.galsaza.Await;
import com.galsaza.action.qobuz.QobuzUserManager;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfo;
import com.galsaza.model.qobuz.QobuzUser;
import com.galsaza.view.pagesmsccontent.MenuPages;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.tidal.TidalPages;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Qobuz pages, from the source menu's row, against the stand-in account server. */
@RunWith(RobolectricTestRunner.class)
public class QobuzPagesTest {

    @After
    public void close() {
        MenuPages.close();
    }

    private static String text(MusicContentPagersActivity activity, int id) {
        // Reads from the fragment currently in vfrag; it throws if vfrag is empty or lacks the
        // view.
        return ((TextView) activity.getSupportFragmentManager().findFragmentById(R.id.vfrag).getView().findViewById(id)).getText().toString();
    }

    @Test
    public void anAlbumsDescriptionShowsItsDataAndOpensItsBooklet() {
        QobuzUser user = new QobuzUser();
        user.userName = "ben@example.com";
        user.token = "qobuz-token-7201";
        // Saved before the row is opened, so the pages start with a user already set.
        QobuzUserManager.getInstance().saveUser(user);
        // A blank DeviceInfo gives the app a current device; no speaker runs in this test.
        WAApplication.instance.currentDevice = new DeviceInfo();
        MusicContentPagersActivity activity = TidalPages.openFromMenu("Qobuz");
        // The album list loads asynchronously, so the test waits for its row before clicking.
        Await.until(() -> TidalPages.rowTitled(activity, "Goldberg Variations") != null);
        ListView albums = activity.findViewById(R.id.vlist);
        albums.performItemClick(null, 0, 0);
        // Runs the pending transaction, so the description page is in vfrag before its labels are
        // read.
        activity.getSupportFragmentManager().executePendingTransactions();

        assertEquals("Goldberg Variations", text(activity, R.id.vlabel1));
        assertEquals("Glenn Gould", text(activity, R.id.vlabel2));
        // Bit depth, sample rate with one decimal, then channel layout.
        assertEquals("24 bits / 96.0 kHz - Stereo", text(activity, R.id.vlabel4));
        assertEquals("Released January 1, 2006\nat Sony Classical", text(activity, R.id.vlabel5));
        View booklet = activity.getSupportFragmentManager().findFragmentById(R.id.vfrag).getView().findViewById(R.id.vlabel7);
        assertEquals(View.VISIBLE, booklet.getVisibility());
        booklet.performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The booklet address is the server base from the system property with the album's booklet
        // path appended.
        assertEquals(System.getProperty("oeplayer.qobuz") + "/booklets/q-1.pdf", open.getData().toString());
    }
}

/*
 * Runs play-queue and account actions through the app's UPnP session against a Speaker. The
 * Discovering application is used so the app finds the Speaker over SSDP, and each test then
 * checks the state the Speaker's UpnpPart holds. Each test starts its own Speaker, makes it the
 * current device with MenuPages.choose, and stops it with UpnpDiscoveryTest.stop. reply and queue
 * turn callback calls into a wait on the main looper.
 */
package com.galsaza.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.galsaza.Await;
import com.galsaza.app.WAApplication;
import com.galsaza.app.TestWAApplication;
import com.galsaza.model.MusicItem;
import com.galsaza.service.callback.ServiceCallback;
import com.galsaza.view.pagesmsccontent.MenuPages;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.support.c.a.b.b.BrowsedQueue;
import org.teleal.cling.support.c.a.b.f.TrackListHeader;
import org.teleal.cling.support.c.a.UserLogout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import standin.speaker.Speaker;
import standin.speaker.UpnpPart;
import org.teleal.cling.support.c.a.UserLogin;

/** The play-queue and account actions on the current speaker, as the speaker holds them after. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestWAApplication.Discovering.class)
public class PlayQueueTest {

    @After
    public void close() {
        // Runs after every test, pass or fail, pairing with the MenuPages.choose each test calls.
        MenuPages.close();
    }

    static MusicItem track(String title) {
        MusicItem item = new MusicItem();
        item.title = title;
        // The ampersand checks that the album text survives the round trip into the queue and
        // back.
        item.album = "Album & Co";
        item.artist = "Band";
        // Each title gives a distinct playUri, so queue entries can be matched by it.
        item.playUri = "http://127.0.0.1/" + title + ".mp3";
        return item;
    }

    /** Runs an action and gives its reply: the outputs, or the failure. */
    static Object reply(Consumer<ServiceCallback> action) {
        AtomicReference<Object> reply = new AtomicReference<>();
        action.accept(new ServiceCallback() {
            public void onSuccess(Map result) {
                reply.set(result);
            }

            public void onFailure(Throwable error) {
                reply.set(error);
            }
        });
        // Either a result map or a Throwable ends the wait; callers tell them apart with
        // instanceof.
        Await.until(() -> reply.get() != null, 10000);
        return reply.get();
    }

    static List<MusicItem> queue() {
        AtomicReference<List<MusicItem>> tracks = new AtomicReference<>();
        PlayService.getCurrentPlaylist(new DeviceSession.PlaylistCallback() {
            public void onSuccess(BrowsedQueue result) {
                tracks.set(result.tracks);
            }

            public void onFailure(Throwable error) {
                // A failure is thrown from the callback rather than stored, so it propagates out
                // of Await.until's looper idling.
                throw new AssertionError(error);
            }
        });
        Await.until(() -> tracks.get() != null, 10000);
        return tracks.get();
    }

    @Test
    public void playsAListThenPutsInTakesOutAndReadsBackTheQueue() {
        Speaker speaker = Speaker.start("Lounge");
        MenuPages.choose(speaker.uuid);
        UpnpPart upnp = speaker.part(UpnpPart.class);
        List<MusicItem> tracks = new ArrayList<>();
        for (String title : new String[]{"One", "Two", "Three"}) {
            tracks.add(track(title));
        }
        TrackListHeader album = new TrackListHeader();
        album.name = "Album";
        album.source = "Ximalaya";
        // Starting at index 1 plays Two, the second track, and the Speaker's currentIndex is
        // expected to read 2, so its index counts from 1.
        PlayService.playList(album, tracks, 1);
        Await.until(() -> upnp.currentIndex == 2, 10000);
        assertEquals("Album", upnp.currentQueue);
        assertEquals("play", speaker.state);
        // The app learns the current track from the Speaker asynchronously, so this waits rather
        // than asserting at once.
        Await.until(() -> "Two".equals(WAApplication.instance.currentDevice.playStatus.currentTrack.title), 10000);
        assertEquals("SONGLIST-NETWORK", WAApplication.instance.currentDevice.playStatus.getPlayMedium());

        TrackListHeader current = new TrackListHeader();
        current.name = "CurrentQueue";
        // Position 1 puts Next after Two, giving One, Two, Next, Three; Next is at list index 2 of
        // the four tracks read back.
        assertTrue(reply(cb -> PlayService.addToQueue(current, track("Next"), 1, cb)) instanceof Map);
        List<MusicItem> queue = queue();
        assertEquals(4, queue.size());
        assertEquals("Next", queue.get(2).title);
        assertEquals("Album & Co", queue.get(2).album);
        assertEquals(tracks.get(0).playUri, queue.get(0).playUri);

        // Deleting from 3 to 3 removes only Next, since positions count from 1. The Album queue is
        // back to three tracks, with Three last.
        assertTrue(reply(cb -> PlayService.deleteFromQueue(3, 3, cb)) instanceof Map);
        assertEquals(3, upnp.queues.get("Album").tracks.size());
        assertEquals("Three", queue().get(2).title);
        UpnpDiscoveryTest.stop(speaker);
    }

    @Test
    public void logsInReadsTheUserAndLogsOut() {
        Speaker speaker = Speaker.start("Porch");
        MenuPages.choose(speaker.uuid);
        DeviceSession session = WAApplication.instance.getActiveSession();
        UpnpPart upnp = speaker.part(UpnpPart.class);

        Object refused = reply(cb -> session.execute(new Login(session, "", cb)));
        assertTrue(refused instanceof Throwable);
        assertTrue(reply(cb -> session.execute(new Login(session, "secret", cb))) instanceof Map);
        // After the successful login, the Speaker keeps the user name under the Dueros source.
        assertEquals("ann", upnp.accounts.get("Dueros"));
        Map user = (Map) reply(cb -> session.getUserInfo("Dueros", cb));
        // getUserInfo returns the account data as a string under Result, which must contain the
        // logged-in name.
        assertTrue(user.get("Result").toString().contains("\"ann\""));

        // The logout is an anonymous UserLogout that forwards to cb the same way Login does.
        Object out = reply(cb -> session.execute(new UserLogout(session.service("PlayQueue"), "Dueros") {
            public void success(ActionInvocation invocation) {
                cb.onSuccess(invocation.getOutputMap());
            }

            public void failure(ActionInvocation invocation, UpnpResponse response, String message) {
                cb.onFailure(new Exception(message));
            }
        }));
        assertNotNull(out);
        // Logging out leaves the Speaker with no accounts.
        assertTrue(upnp.accounts.isEmpty());
        UpnpDiscoveryTest.stop(speaker);
    }

    /** UserLogin for ann on DuerOS. */
    static class Login extends UserLogin {
        /**
         * The ServiceCallback that success and failure forward to, so reply can wait on the login.
         */
        final ServiceCallback cb;

        Login(DeviceSession session, String password, ServiceCallback cb) {
            super(session.service("PlayQueue"), "Dueros", "ann", password, "", "");
            this.cb = cb;
        }

        public void success(ActionInvocation invocation) {
            cb.onSuccess(invocation.getOutputMap());
        }

        public void failure(ActionInvocation invocation, UpnpResponse response, String message) {
            cb.onFailure(new Exception(message));
        }
    }
}

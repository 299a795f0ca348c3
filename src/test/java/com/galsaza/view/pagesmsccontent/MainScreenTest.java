/*
 * Robolectric tests of the main screen's device list, driven against local Speaker instances. Each
 * test registers its speakers, either through speaker(), which reads a speaker's status over HTTP
 * and puts a DeviceInfo in UpnpDeviceStore, or through group(), which also caches the slaves in
 * DeviceItemCache. It then launches MusicContentPagersActivity, waits with Await for the rows to
 * appear, and acts through touches sent to the decor view, key events or clicks. The @Before step
 * clears both stores and marks privacy as agreed and the first start as done, so the launch lands
 * on the list. The @After step destroys whichever screen a test opened and stops every speaker
 * recorded in speakers.
 */
package com.galsaza.view.pagesmsccontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.oeaudio.oeplayer.R;

import com.galsaza.Await;
import com.galsaza.action.DeviceCommands;
import com.galsaza.action.FirstStartStore;
import com.galsaza.action.MultiroomApi2;
import com.galsaza.action.PrivacyPolicy;
import com.galsaza.app.TestWAApplication;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfo;
import com.galsaza.model.DeviceStatus;
import com.galsaza.service.DeviceItemCache;
import com.galsaza.service.UpnpDeviceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import standin.StandIns;
import standin.speaker.Speaker;

/** The main screen (pager, device list) against stand-in speakers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {

    /**
     * Kept in start order, because tests index into it: after group(), get(0) is Living Room and
     * get(1) is Kitchen, the slave. stop() stops each entry.
     */
    private final List<Speaker> speakers = new ArrayList<>();
    private MusicContentPagersActivity activity;
    /**
     * Stays null in tests that never call launch(), such as the volume-key test, which opens its
     * screen through MenuPages instead.
     */
    private ActivityController<MusicContentPagersActivity> screen;

    @Before
    public void agreed() {
        StandIns.startAll();
        PrivacyPolicy.setPrivacyAgreed(true);
        FirstStartStore.setFirstStart(false);
        // Emptying both stores keeps devices from earlier tests off the list.
        UpnpDeviceStore.getInstance().clear();
        DeviceItemCache.getInstance().clear();
    }

    @After
    public void stop() {
        // The null check skips tests that never launched a screen of their own.
        if (screen != null) screen.pause().stop().destroy();
        // Tears down the screen that MenuPages.choose opened, if there is one.
        MenuPages.close();
        // Puts the first-start flag back, so the next launch elsewhere is a first start again.
        FirstStartStore.setFirstStart(true);
        for (Speaker s : speakers) s.stop();
    }

    /** A stand-in speaker on the network, stopped after the test. */
    private Speaker started(String name, int volume) {
        Speaker s = Speaker.start(name);
        // Set before any status read, so the volume the app reads back, and so the row's seek bar,
        // shows this value.
        s.volume = volume;
        speakers.add(s);
        return s;
    }

    /** A stand-in speaker, recorded as discovery records one: with the status its HTTP API reports. */
    private DeviceInfo speaker(String name, int volume) {
        Speaker s = started(name, volume);
        final DeviceInfo d = new DeviceInfo();
        d.uuid = s.uuid;
        d.ip = s.address();
        // Recorded as a master with an empty master uuid and mask state, like an ungrouped
        // speaker.
        d.role = "master";
        d.masterUuid = d.maskState = "";
        // The status read is asynchronous. onError does nothing, so a failed read leaves name null
        // and the wait below never sees it done.
        DeviceCommands.getDeviceStatusExByIp(d.ip, new DeviceCommands.DeviceStatusCallback() {
            @Override
            public void onResult(String raw, DeviceStatus status) {
                d.status = status;
                d.name = status.name;
                // volumeText must be a plain integer string; anything else throws
                // NumberFormatException inside the callback.
                d.playStatus.volume = Integer.parseInt(status.volumeText);
            }

            @Override
            public void onError(Throwable t) {
            }
        });
        Await.until(() -> d.name != null);
        // The device goes into the store only after its status arrives, so the list never gets a
        // nameless entry.
        UpnpDeviceStore.getInstance().put(d.uuid, d);
        return d;
    }

    /** Living Room with Kitchen as its slave (masked or not), cached as discovery caches slaves. */
    private DeviceInfo group(boolean masked) {
        DeviceInfo living = speaker("Living Room", 40);
        // This is index 0 only because group() is always the first call in the tests that use it,
        // so speaker() has just added Living Room to an empty list.
        Speaker master = speakers.get(0);
        // Started directly rather than through speaker(), so Kitchen is never put in
        // UpnpDeviceStore; it reaches the app only as a cached slave.
        Speaker slave = Speaker.start("Kitchen");
        speakers.add(slave);
        slave.volume = 20;
        slave.masked = masked;
        // Links both directions on the speaker side, so the master's slave list reports Kitchen.
        slave.master = master;
        master.slaves.add(slave);
        AtomicBoolean cached = new AtomicBoolean();
        // Each slave the master reports gets Living Room's uuid as its master and is cached by its
        // own uuid.
        MultiroomApi2.getSlaveList(living, new MultiroomApi2.SlaveListCallback() {
            public void onSlavesLoaded(List<DeviceInfo> slaves) {
                for (DeviceInfo s : slaves) {
                    s.masterUuid = living.uuid;
                    DeviceItemCache.getInstance().put(s.uuid, s);
                }
                cached.set(true);
            }

            public void onError(Throwable error) {
            }
        });
        // Waits for the callback; if the slave list fails, cached stays false.
        Await.until(cached::get);
        return living;
    }

    /** Waits up to 30 s: discovery and the group polls take seconds. */
    private static void awaitLong(BooleanSupplier done) {
        Await.until(done, 30000);
    }

    private void launch() {
        // setup() runs create, start and resume; visible() attaches the window, so views get a
        // layout and on-screen locations for the touches.
        screen = Robolectric.buildActivity(MusicContentPagersActivity.class).setup().visible();
        activity = screen.get();
    }

    private ListView list() {
        return activity.findViewById(R.id.vdslv);
    }

    /** The row of the speaker named name as the list shows it, or null. */
    private View row(String name) {
        // Idling the main looper first applies list updates that are still posted. Only attached
        // children are scanned, so a row scrolled out of view returns null.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.device_name);
            // contentEquals compares against the CharSequence without converting it to a String
            // first.
            if (t != null && name.contentEquals(t.getText())) return list.getChildAt(i);
        }
        return null;
    }

    /** A touch at x, y of view v, sent through the window as a finger's is. */
    private void touch(View v, int action, float x, float y) {
        int[] at = new int[2];
        int[] window = new int[2];
        v.getLocationOnScreen(at);
        View decor = activity.getWindow().getDecorView();
        decor.getLocationOnScreen(window);
        // Down time and event time are both now, which the framework accepts for single events.
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, at[0] + x, at[1] + y, 0);
        // The event is built in screen coordinates, then shifted by the decor's screen origin into
        // window coordinates. For example, a view at screen y 300 with the decor at y 50 and y =
        // 10 gives 310, shifted to 260.
        e.offsetLocation(-window[0], -window[1]);
        decor.dispatchTouchEvent(e);
        // Recycling returns the event to the MotionEvent pool after dispatch.
        e.recycle();
    }

    /** Long-presses the row of from and drags it onto the row of to (null: the last row). */
    private void drag(String from, String to) {
        ListView list = list();
        float x = list.getWidth() / 2f;
        // Presses 10 px below the source row's top, so the press lands inside that row.
        float y0 = row(from).getTop() + 10;
        touch(list, MotionEvent.ACTION_DOWN, x, y0);
        // Keeps the finger down for 800 ms of looper time, long enough for the list to see a long
        // press before any move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        // Aims 20 px into the target row. With null it aims at the last attached child, which
        // moves the row to the end of the list.
        float y = to == null ? list.getChildAt(list.getChildCount() - 1).getTop() + 20 : row(to).getTop() + 20;
        // Moves in fifths of the distance, with 50 ms between steps. From y0 = 110 to y = 220 the
        // steps are 132, 154, 176, 198 and 220.
        for (int i = 1; i <= 5; i++) {
            touch(list, MotionEvent.ACTION_MOVE, x, y0 + (y - y0) * i / 5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        touch(list, MotionEvent.ACTION_UP, x, y);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startsOnTheDeviceListWithTheSpeakersNameAndVolume() {
        speaker("Kitchen", 30);
        launch();
        Await.until(() -> row("Kitchen") != null);
        // Tab 2 is where the screen starts.
        assertEquals(2, activity.currentTab);
        assertEquals(30, ((SeekBar) row("Kitchen").findViewById(R.id.device_volume)).getProgress());
    }

    @Test
    public void onAFirstStartThePrivacyScreenShowsAndAcceptLetsTheAppGoOn() {
        PrivacyPolicy.setPrivacyAgreed(false);
        launch();
        // The main screen does not show the list yet; it starts the privacy screen instead, and
        // the app is not ready until the user accepts.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(WAApplication.instance.isAppReady());
        // Builds the privacy screen from the intent that was actually started, so it gets the
        // extras the main screen put in.
        PrivacyPolicyActivity privacy = Robolectric.buildActivity(PrivacyPolicyActivity.class, next).setup().get();
        privacy.findViewById(R.id.accept).performClick();
        assertTrue(privacy.isFinishing());
        assertTrue(WAApplication.instance.isAppReady());
    }

    @Test
    public void movingASlavesVolumeBarSetsItsVolume() {
        group(false);
        launch();
        Await.until(() -> row("Kitchen") != null);
        SeekBar bar = row("Kitchen").findViewById(R.id.device_volume);
        // A down and an up at 80% of the bar's width, which should move Kitchen's volume above 60
        // from the 20 that group() gave it.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() * 0.8f, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() * 0.8f, bar.getHeight() / 2f);
        Await.until(() -> speakers.get(1).volume > 60);
    }

    @Test
    public void theVolumeKeysDriveTheCurrentSpeakersGroup() {
        // MenuPages.choose opens its own main screen and taps Living Room's row. stop() closes
        // that screen through MenuPages.close, since screen stays null.
        activity = MenuPages.choose(group(false).uuid);
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        Await.until(() -> speakers.get(1).volume == 50);
    }

    @Test
    public void aSpeakerDraggedOntoAnotherShowsItsOwnVolumeUnderIt() {
        speaker("Living Room", 40);
        speaker("Kitchen", 20);
        launch();
        Await.until(() -> row("Kitchen") != null && row("Living Room") != null);
        drag("Kitchen", "Living Room");
        // Grouping involves speaker round trips, so this waits for the app's toast with the long
        // timeout.
        awaitLong(() -> "Multi-room mode set".equals(ShadowToast.getTextOfLatestToast()));
        // After the regroup, Kitchen's bar still shows its own 20, not the master's 40.
        assertEquals(20, ((SeekBar) row("Kitchen").findViewById(R.id.device_volume)).getProgress());
    }

    @Test
    @Config(application = TestWAApplication.Discovering.class)
    public void draggingASpeakerOntoAnotherMakesItItsSlaveAndDraggingItOutReleasesIt() {
        Speaker living = started("Living Room", 40);
        Speaker kitchen = started("Kitchen", 20);
        launch();
        awaitLong(() -> row("Kitchen") != null && row("Living Room") != null);
        drag("Kitchen", "Living Room");
        // Waits until the speaker side records Living Room as Kitchen's master.
        awaitLong(() -> kitchen.master == living);
        // listed once, under its master
        awaitLong(() -> DeviceItemCache.getInstance().getSlavesOf(living.uuid).size() == 1
                && UpnpDeviceStore.getInstance().get(kitchen.uuid) == null && row("Kitchen") != null);
        // Dropping on the last row drags Kitchen out of the group.
        drag("Kitchen", null);
        awaitLong(() -> "Single-room mode set".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(DeviceItemCache.getInstance().getSlavesOf(living.uuid).isEmpty());
        // Refresh rereads the devices, after which Kitchen is back in UpnpDeviceStore as a master.
        refresh();
        assertEquals("master", UpnpDeviceStore.getInstance().get(kitchen.uuid).role);
        assertTrue(row("Kitchen") != null);
    }

    @Test
    public void draggingAMaskedSlaveOntoItsMasterUnmasksItAndOutMasksIt() {
        // Set before group(true), so the masked slave is set up while master mode is off.
        WAApplication.instance.isMasterMode = false;
        group(true);
        launch();
        Await.until(() -> row("Kitchen") != null);
        Speaker kitchen = speakers.get(1);
        drag("Kitchen", "Living Room");
        Await.until(() -> !kitchen.masked);
        // While UpnpDeviceStore is empty, the comparison is against null and stays false. Once the
        // store has devices, it reads Kitchen's cached mask state.
        awaitLong(() -> "unmask".equals(UpnpDeviceStore.getInstance().list().size() > 0 ? DeviceItemCache.getInstance().get(kitchen.uuid).maskState : null));
        // Dragging Kitchen back out should mask it again on the speaker.
        drag("Kitchen", null);
        Await.until(() -> kitchen.masked);
    }

    @Test
    public void backTwiceOnTheDeviceListExits() {
        launch();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The first Back only arms the exit; a second Back finishes the activity.
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    /** Taps Refresh and lets its 5 s pass. */
    private void refresh() {
        // The button stays disabled while a refresh runs. Six seconds of looper time outlast its
        // five, so it must be enabled again afterwards.
        activity.findViewById(R.id.vmore).performClick();
        assertFalse(activity.findViewById(R.id.vmore).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(activity.findViewById(R.id.vmore).isEnabled());
    }

    @Test
    public void refreshRereadsTheList() {
        group(false);
        launch();
        Await.until(() -> row("Kitchen") != null);
        refresh();
        Await.until(() -> row("Kitchen") != null);
        // Breaks the group on the speaker side only, so the next refresh must read the change from
        // the speakers.
        speakers.get(0).slaves.clear();
        speakers.get(1).master = null;
        refresh();
        // Kitchen was only ever listed as a slave, so once it is no longer one, its row is gone.
        assertNull(row("Kitchen"));
        assertTrue(row("Living Room") != null);
    }
}

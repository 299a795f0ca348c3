/*
 * Runs against the test application's discovering setup and speakers started in each test. It
 * checks what discovery leaves in the app's static stores: UpnpDeviceStore, DeviceItemCache,
 * DlnaDeviceRegistry, DeviceTaskManager sessions, the current device and the menu's play state.
 * found polls the store until a speaker's record is there. Each test stops its speakers and waits
 * for the app to drop them, because these stores outlive a test.
 */
package com.galsaza.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.galsaza.Await;
import com.galsaza.action.DeviceCommands;
import com.galsaza.app.WAApplication;
import com.galsaza.app.TestWAApplication;
import com.galsaza.model.DeviceInfo;
import com.galsaza.model.DlnaDeviceRegistry;
import com.galsaza.model.MusicItem;
import com.galsaza.model.devicelist.DeviceListNotifier;
import com.galsaza.model.devicelist.DeviceUpdateEvent;
import com.galsaza.model.menu.MenuManager;
import com.galsaza.utils.http.EmptyCallback;
import com.galsaza.view.pagesmsccontent.MenuContentRightFragment;
import com.galsaza.view.pagesmsccontent.MenuPages;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.teleal.cling.support.c.a.b.f.TrackListHeader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.speaker.RebootPart;
import standin.speaker.Speaker;

/** Speakers found, kept and dropped by the started app's UPnP discovery, and its playing flag. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestWAApplication.Discovering.class)
public class UpnpDiscoveryTest {

    @After
    public void close() {
        MenuPages.close();
    }

    /** A speaker, started now, as the app's store holds it once found. */
    static DeviceInfo found(Speaker speaker) {
        // Waits up to 15000 ms for the uuid to appear, then reads the record again to return it.
        Await.until(() -> UpnpDeviceStore.getInstance().get(speaker.uuid) != null, 15000);
        return UpnpDeviceStore.getInstance().get(speaker.uuid);
    }

    @Test
    public void findsSpeakersWithTheirRoleAndTellsTheDeviceList() {
        // Synchronized so the observer's adds and the test thread's contains checks take one lock.
        List<Object> events = Collections.synchronizedList(new ArrayList<>());
        // Keeps only each event's type string, which the two contains checks at the end look for.
        DeviceListNotifier.getInstance().addObserver((o, event) -> events.add(((DeviceUpdateEvent) event).getInfo().type));
        Speaker kitchen = Speaker.start("Kitchen");
        Speaker hall = Speaker.start("Hall");
        // The link is set on both sides: hall names kitchen as its master, and kitchen lists hall
        // as a slave.
        hall.master = kitchen;
        kitchen.slaves.add(hall);
        // the same model as kitchen: both stay listed
        Speaker garden = Speaker.start("Garden");

        // Found by uuid, the master's record carries its name, the speaker's address as ip and the
        // role master.
        DeviceInfo master = found(kitchen);
        assertEquals("Kitchen", master.name);
        assertEquals(kitchen.address(), master.ip);
        assertEquals("master", master.role);
        // The slave is awaited in DeviceItemCache rather than through found, and its masterUuid
        // must point at kitchen.
        Await.until(() -> DeviceItemCache.getInstance().get(hall.uuid) != null, 5000);
        assertEquals(kitchen.uuid, DeviceItemCache.getInstance().get(hall.uuid).masterUuid);
        assertEquals("Garden", found(garden).name);
        // a slave is no speaker of its own: listed once, under its master
        assertNull(UpnpDeviceStore.getInstance().get(hall.uuid));
        assertTrue(UpnpDeviceStore.getInstance().get(kitchen.uuid) != null);
        // Both notices reached the device list: one for an added speaker and one for an added
        // slave.
        assertTrue(events.contains("Action_Device_Added"));
        assertTrue(events.contains("Action_Slave_Added"));
        stop(kitchen, hall, garden);
    }

    /** Stops the speakers and waits until the app has dropped them (their sessions stop polling). */
    static void stop(Speaker... speakers) {
        // Speakers are handled one at a time, so each gets its own wait of up to 10000 ms.
        for (Speaker speaker : speakers) {
            speaker.stop();
            Await.until(() -> DeviceTaskManager.getInstance().getSession(speaker.uuid) == null, 10000);
        }
    }

    @Test
    public void aSpeakerThatGoesAwayIsDroppedEverywhere() {
        Speaker speaker = Speaker.start("Bedroom");
        // Choosing the speaker gives the app a current device, so the currentDevice check shows
        // that losing the speaker clears it.
        MenuPages.choose(speaker.uuid);
        speaker.stop();

        // Only the store is awaited; the registry, the session and the current device are checked
        // right after, without waiting.
        Await.until(() -> UpnpDeviceStore.getInstance().get(speaker.uuid) == null, 10000);
        assertNull(DlnaDeviceRegistry.getInstance().getDevice(speaker.uuid));
        assertNull(DeviceTaskManager.getInstance().getSession(speaker.uuid));
        assertNull(WAApplication.instance.currentDevice);
        // Every broadcast sent is scanned and the matches are ORed, so any one with the action
        // 'device losed' passes.
        boolean told = false;
        for (Intent intent : shadowOf(WAApplication.instance).getBroadcastIntents()) {
            told |= "device losed".equals(intent.getAction());
        }
        assertTrue(told);
    }

    /** A released speaker that discovery finds again ends the device list's single-room wait. */
    @Test
    public void aSpeakerFoundAgainEndsTheSingleRoomWait() {
        Speaker speaker = Speaker.start("Loft");
        // downMillis is set to 500 before the reboot below, well inside the 20000 ms wait.
        speaker.part(RebootPart.class).downMillis = 500;
        found(speaker);
        // The fragment's static single-room fields are set as a waiting device list leaves them:
        // target uuid set, not ready, pending.
        MenuContentRightFragment.targetUuid = speaker.uuid;
        MenuContentRightFragment.isSingleRoomReady = false;
        MenuContentRightFragment.isSingleRoomPending = true;
        DeviceCommands.reboot(speaker.address(), new EmptyCallback());
        Await.until(() -> MenuContentRightFragment.isSingleRoomReady, 20000);
        // Put back by hand because the static flag outlives the test.
        MenuContentRightFragment.isSingleRoomPending = false;
        found(speaker);
        stop(speaker);
    }

    @Test
    public void thePlayingFlagFollowsTheSpeaker() {
        // the flag is about any speaker: other tests' speakers and records are left not playing
        UpnpDeviceStore.getInstance().clear();
        for (Speaker other : Speaker.all()) {
            other.state = "stop";
        }
        Speaker speaker = Speaker.start("Study");
        MenuPages.choose(speaker.uuid);
        MusicItem track = new MusicItem();
        track.title = "One";
        track.playUri = "http://127.0.0.1/one.mp3";
        TrackListHeader list = new TrackListHeader();
        list.name = "Morning";
        PlayService.playList(list, Collections.singletonList(track), 0);

        // Both the menu's play state and the speaker's own state must say play, so the play
        // command reached the speaker.
        Await.until(() -> MenuManager.getInstance().getModeState().getPlayState(), 20000);
        assertEquals("play", speaker.state);
        // The speaker's state is changed, not the app's, so the flag must follow what the speaker
        // reports.
        speaker.state = "pause";
        Await.until(() -> !MenuManager.getInstance().getModeState().getPlayState(), 20000);
        stop(speaker);
    }
}

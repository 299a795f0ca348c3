/*
 * Drives DeviceCommands, DeviceConnector and EasyLinkStopper against a Speaker started on a local
 * address before each test. Each test then checks the parsed replies and the Speaker's recorded
 * fields. Replies arrive as callbacks on the main looper, so every test waits through Await.until,
 * which idles the looper until a callback has stored something. Reply clears its single stored
 * result on each await, so one instance can serve a sequence of commands, each await taking the
 * reply to the command just sent.
 */
package com.galsaza.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galsaza.Await;
import com.galsaza.action.easylink.EasyLinkStopper;
import com.galsaza.model.ApInfo;
import com.galsaza.model.DeviceInfo;
import com.galsaza.model.DeviceStatus;
import com.galsaza.utils.ByteEncoder;
import com.galsaza.utils.http.EmptyCallback;
import com.galsaza.utils.http.HttpResponse2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.speaker.CommandHandler;
import standin.speaker.Speaker;

@RunWith(RobolectricTestRunner.class)
public class DeviceCommandsTest {

    private Speaker speaker;
    /**
     * Only the ip is set, from the Speaker's address, before each test.
     */
    private DeviceInfo device = new DeviceInfo();

    @Before
    public void start() throws Exception {
        speaker = Speaker.start("Kitchen");
        device.ip = speaker.address();
    }

    @After
    public void stop() {
        speaker.stop();
    }

    /** The body of the next reply to a command sent with an EmptyCallback. */
    private static class Reply extends EmptyCallback {
        /**
         * Holds either the reply body or the exception; null means nothing has arrived yet.
         */
        final AtomicReference<Object> got = new AtomicReference<>();

        @Override
        public void onSuccess(Object o) {
            got.set(((HttpResponse2) o).body);
        }

        @Override
        public void onFailure(Exception e) {
            got.set(e);
        }

        Object await() {
            Await.until(() -> got.get() != null);
            // Clearing here makes the next await wait for a fresh reply instead of returning this
            // one again.
            return got.getAndSet(null);
        }
    }

    private static class StatusReply implements DeviceCommands.DeviceStatusCallback {
        final AtomicReference<Object> got = new AtomicReference<>();

        public void onResult(String raw, DeviceStatus status) {
            got.set(status);
        }

        public void onError(Throwable t) {
            got.set(t);
        }

        Object await() {
            Await.until(() -> got.get() != null);
            // Unlike Reply, the result is kept, so a StatusReply serves one request.
            return got.get();
        }
    }

    @Test
    public void readsStatus() {
        speaker.volume = 37;
        StatusReply r = new StatusReply();
        DeviceCommands.getDeviceStatusEx(device, r);
        DeviceStatus s = (DeviceStatus) r.await();
        assertEquals("Kitchen", s.name);
        assertEquals("37", s.volumeText);
        assertEquals(speaker.address(), s.ipAddress);
        assertEquals(speaker.ssid, s.ssid);
    }

    @Test
    public void statusOfStoppedSpeakerIsAnError() {
        // With the Speaker stopped the request fails, and onError stores the Throwable the test
        // expects to be an Exception.
        speaker.stop();
        StatusReply r = new StatusReply();
        DeviceCommands.getDeviceStatusExByIp(device.ip, r);
        assertTrue(r.await() instanceof Exception);
        // A new Speaker is started so the After method has a running one to stop.
        speaker = Speaker.start("Kitchen");
    }

    @Test
    public void listsAccessPoints() {
        AtomicReference<List<ApInfo>> got = new AtomicReference<>();
        DeviceCommands.getApList(device, new DeviceCommands.ApListCallback() {
            public void onResult(String raw, List<ApInfo> aps) {
                got.set(aps);
            }

            public void onError(Throwable t) {
            }
        });
        Await.until(() -> got.get() != null);
        assertEquals(2, got.get().size());
        ApInfo home = got.get().get(0);
        // The SSID comes back encoded; ByteEncoder.toDisplayName gives the plain name the test
        // compares.
        assertEquals("Home", ByteEncoder.toDisplayName(home.ssid));
        assertEquals("AES", home.encryption);
        assertEquals(6, home.channel);
    }

    @Test
    public void joinsAccessPointAndPollsState() {
        ApInfo home = new ApInfo();
        // connectAp is given the SSID in ByteEncoder.encode form, the same form getApList returns.
        home.ssid = ByteEncoder.encode("Home");
        home.channel = 6;
        home.auth = "WPA2PSK";
        home.encryption = "AES";
        Reply r = new Reply();
        DeviceConnector.connectAp(device.ip, home, "12345678", r);
        r.await();
        // Two polls are needed: the first answers PROCESS and the second OK, after which the
        // Speaker records the joined network.
        DeviceConnector.getConnectState(device.ip, r);
        assertEquals("PROCESS", r.await());
        DeviceConnector.getConnectState(device.ip, r);
        assertEquals("OK", r.await());
        assertEquals("Home", speaker.joinedAp);
    }

    @Test
    public void rebootsAndResets() {
        speaker.name = "Renamed";
        Reply r = new Reply();
        DeviceCommands.reboot(device.ip, r);
        r.await();
        // restoreToDefault undoes the rename, bringing back the name the Speaker started with. The
        // counters show one reboot and one factory reset, so the reset is not counted as a reboot.
        DeviceCommands.restoreToDefault(device, r);
        r.await();
        assertEquals(1, speaker.reboots);
        assertEquals(1, speaker.factoryResets);
        assertEquals("Kitchen", speaker.name);
    }

    @Test
    public void setsLanguageAndSource() {
        // These calls take no callback, so the test waits on the Speaker's fields instead of a
        // reply.
        DeviceCommands.setLanguage(device, "de");
        DeviceCommands.setPlayerMode(device, "line-in");
        Await.until(() -> speaker.language.equals("de") && speaker.mode.equals("line-in"));
    }

    @Test
    public void setsAndReadsSleepTimer() {
        AtomicReference<String> got = new AtomicReference<>();
        DeviceCommands.ShutdownCallback cb = new DeviceCommands.ShutdownCallback() {
            public void onResult(String response) {
                got.set(response);
            }

            public void onError(Throwable t) {
            }
        };
        DeviceCommands.setShutdown(device, 30, cb);
        Await.until(() -> got.get() != null);
        assertEquals(30, speaker.shutdown);
        got.set(null);
        // Setting 0 turns the timer off; getShutdown then reads back -1.
        DeviceCommands.setShutdown(device, 0, cb);
        // getAndSet clears the stored reply, so the following wait sees only getShutdown's answer.
        Await.until(() -> got.getAndSet(null) != null);
        DeviceCommands.getShutdown(device, cb);
        Await.until(() -> got.get() != null);
        assertEquals("-1", got.get());
    }

    @Test
    public void syncsTimeAndSetsGroupName() {
        Reply r = new Reply();
        DeviceCommands.syncTime(device, "20240501120000", r);
        r.await();
        DeviceCommands.setGroupName(device, "Upstairs", r);
        r.await();
        assertEquals("20240501120000", speaker.time);
        assertEquals("Upstairs", speaker.groupName);
    }

    @Test
    public void setsAndReadsWeatherLocation() {
        Reply r = new Reply();
        DeviceCommands.setWeatherLocation(device, "Paris", r);
        r.await();
        DeviceCommands.getWeatherInfo(device, r);
        // The weather reply is raw JSON; only the zipcode field set above is checked.
        assertTrue(((String) r.await()).contains("\"zipcode\":\"Paris\""));
    }

    @Test
    public void stopsEasyLinkReplies() {
        // StopAsync gives no result, so the wait polls the Speaker's flag.
        EasyLinkStopper.StopAsync(device.ip);
        Await.until(() -> speaker.easyLinkStopped);
    }

    @Test
    public void cutsTruncatedApListBackToItsLastEntry() {
        // Added at index 0 of parts, this handler answers wlanGetApListEx with a list cut off
        // inside its second entry and returns null for every other command.
        speaker.parts.add(0, new CommandHandler() {
            public String handle(Speaker s, String c) {
                return c.equals("wlanGetApListEx") ? "{\"aplist\":[{\"ssid\":\"41\",\"rssi\":-50},{\"ssid\":\"4" : null;
            }
        });
        AtomicReference<List<ApInfo>> got = new AtomicReference<>();
        DeviceCommands.getApList(device, new DeviceCommands.ApListCallback() {
            public void onResult(String raw, List<ApInfo> aps) {
                got.set(aps);
            }

            public void onError(Throwable t) {
            }
        });
        Await.until(() -> got.get() != null);
        // The parser drops the incomplete second entry and keeps the whole first one, with rssi
        // -50.
        assertEquals(1, got.get().size());
        assertEquals(-50, got.get().get(0).rssi);
    }

    @Test
    public void setsHotspotNameAndPassword() {
        Reply r = new Reply();
        DeviceCommands.setSsid(device, "Party", r);
        r.await();
        DeviceCommands.setNetwork(device, "s3cret", r);
        r.await();
        assertEquals("Party", speaker.ssid);
        assertEquals("s3cret", speaker.psk);
    }

    @Test
    public void startsCheckAndClicksMcuKey() {
        // Neither call takes a callback; the wait checks that the Speaker counted one start check
        // and recorded key 3.
        DeviceCommands.startCheck(device);
        DeviceCommands.sendMcuKeyShortClick(device, 3);
        Await.until(() -> speaker.startChecks == 1 && speaker.mcuKeys.contains(3));
    }
}

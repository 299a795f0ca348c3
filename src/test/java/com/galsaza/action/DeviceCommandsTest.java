package com.galsaza.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galsaza.Await;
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

import standin.speaker.Speaker;

@RunWith(RobolectricTestRunner.class)
public class DeviceCommandsTest {

    private Speaker speaker;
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
        speaker.stop();
        StatusReply r = new StatusReply();
        DeviceCommands.getDeviceStatusExByIp(device.ip, r);
        assertTrue(r.await() instanceof Exception);
        speaker = Speaker.start("Kitchen");
    }
}

/*
 * Runs HttpBtTransmitterApi calls in sequence against a started Speaker. The sequence is: start
 * the BT server, read its status, scan, link the second device found as an A2DP sink, unlink it,
 * delete its history, and finally make one call after the speaker has stopped. Every call reports
 * through the same Answer, and await() waits for that answer and then clears it. Each call must
 * therefore be awaited before the next one is made.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galsaza.Await;
import com.galsaza.model.DeviceInfo;
import com.galsaza.view.pagesdevconfig.bt_transmitter.http.BtResultCallback;
import com.galsaza.view.pagesdevconfig.bt_transmitter.http.HttpBtTransmitterApi;
import com.galsaza.view.pagesdevconfig.bt_transmitter.model.BtDevice;
import com.galsaza.view.pagesdevconfig.bt_transmitter.model.BtDiscoveryResult;
import com.galsaza.view.pagesdevconfig.bt_transmitter.model.BtPairStatus;
import com.galsaza.view.pagesdevconfig.bt_transmitter.model.BtResult;
import com.galsaza.view.pagesdevconfig.bt_transmitter.model.BtServerConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.speaker.Speaker;

@RunWith(RobolectricTestRunner.class)
public class BtTransmitterTest {

    /** The one answer a call gives, whichever callback method it comes through. */
    static class Answer extends BtResultCallback {
        /**
         * null means no answer has arrived yet.
         */
        final AtomicReference<Object> got = new AtomicReference<>();

        @Override public void onServerConfig(BtServerConfig c) { got.set(c); }
        @Override public void onHistory(List<BtDevice> d) { got.set(d); }
        @Override public void onDiscoveryResult(BtDiscoveryResult r) { got.set(r); }
        @Override public void onPairStatus(BtPairStatus s) { got.set(s); }
        /**
         * Commands report only their status string, so awaiting a command gives "OK" or "FAILED".
         */
        @Override public void onResult(BtResult r) { got.set(r.status); }
        @Override public void onError(BtResult r, Exception e) { got.set(r.status); }

        @SuppressWarnings("unchecked")
        <T> T await() {
            Await.until(() -> got.get() != null);
            // Clearing the value makes the next await wait for the next call's answer. The cast is
            // unchecked, so a wrong expected type fails as a ClassCastException where the value is
            // used.
            return (T) got.getAndSet(null);
        }
    }

    @Test
    public void serverDiscoveryAndSinkLink() {
        Speaker speaker = Speaker.start("Den");
        DeviceInfo device = new DeviceInfo();
        device.ip = speaker.address();
        HttpBtTransmitterApi api = new HttpBtTransmitterApi();
        Answer a = new Answer();

        BtServerConfig config = new BtServerConfig();
        // Port 9100 is sent here and expected back in the status read below.
        config.port = 9100;
        api.startBtServer(device, config, a);
        assertEquals("OK", a.await());
        api.getBtStatus(device, null, a);
        BtServerConfig status = a.await();
        assertTrue(status.running);
        assertEquals(9100, status.port);

        api.startBtDiscovery(device, null, a);
        a.await();
        api.getBtDiscoveryResult(device, null, a);
        BtDiscoveryResult found = a.await();
        assertTrue(found.scanning);
        // The sink is the second device in the scan result, and it is expected to be named "Car
        // Kit".
        BtDevice sink = found.devices.get(1);
        assertEquals("Car Kit", sink.name);

        api.connectBtA2dpSink(device, sink, a);
        a.await();
        api.getBtPairStatus(device, null, a);
        BtPairStatus pair = a.await();
        assertTrue(pair.connected);
        assertEquals(sink.mac, pair.mac);
        api.getBtHistory(device, null, a);
        List<BtDevice> history = a.await();
        assertEquals(sink.mac, history.get(0).mac);
        assertTrue(history.get(0).connected);

        api.disconnectBtA2dpSink(device, sink, a);
        a.await();
        api.getBtPairStatus(device, null, a);
        // The explicit type argument is needed because there is no assignment from which to infer
        // T.
        assertFalse(a.<BtPairStatus>await().connected);
        api.deleteBtHistory(device, sink, a);
        a.await();
        api.getBtHistory(device, null, a);
        assertTrue(a.<List<BtDevice>>await().isEmpty());

        speaker.stop();
        // With the speaker stopped, the request reaches onError, which records "FAILED".
        api.getBtStatus(device, null, a);
        assertEquals("FAILED", a.await());
    }
}

/*
 * Drives WifiSwitch through joining a network. A shadowed scan offers the network, and start must
 * configure and enable it with the quoted SSID and key. A faked connected broadcast then lets the
 * app's discovery find a speaker started by the test. The device passed to onDeviceOnline must be
 * the very record in UpnpDeviceStore and the app's current device.
 */
package com.galsaza.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.galsaza.Await;
import com.galsaza.app.TestWAApplication;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfo;
import com.galsaza.service.UpnpDeviceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import standin.speaker.Speaker;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestWAApplication.Discovering.class)
public class WifiSwitchTest {

    @Test
    public void joinsTheNetworkThenWaitsForTheSpeaker() {
        WAApplication app = WAApplication.instance;
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // A single scan result with the target SSID and a WPA2 PSK capability string, so the
        // switch has a network to join.
        shadowOf(wifi).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance("Home", "02:00:00:00:06:28", "[WPA2-PSK-CCMP][ESS]", -40, 2437)));
        // Set from the listener callback and read by the test thread, so an AtomicReference holds
        // it.
        AtomicReference<DeviceInfo> online = new AtomicReference<>();
        Speaker speaker = Speaker.start("Den");
        new WifiSwitch(app, speaker.uuid, "Home", "12345678", new WifiSwitch.SwitchListener() {
            @Override
            public void onDeviceOnline(DeviceInfo deviceInfo) {
                online.set(deviceInfo);
            }

            // Left empty: only onDeviceOnline is checked.
            @Override
            public void onTimeout() {
            }
        }).start();
        // The network enabled last is the one start configured; its SSID and key must be wrapped
        // in double quotes, as WifiConfiguration expects for ASCII values.
        int netId = shadowOf(wifi).getLastEnabledNetwork().first;
        assertEquals("\"Home\"", shadowOf(wifi).getWifiConfiguration(netId).SSID);
        assertEquals("\"12345678\"", shadowOf(wifi).getWifiConfiguration(netId).preSharedKey);

        // Android joins it, then the speaker shows up there
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Home");
        shadowOf(wifi).setConnectionInfo(info);
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // A NETWORK_STATE_CHANGED broadcast carrying a CONNECTED wifi NetworkInfo tells the app
        // that the join finished.
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));
        // the app's discovery finds the speaker there (up to about 30 s)
        Await.until(() -> online.get() != null, 30000);
        // assertSame, not assertEquals: the callback must hand over the store's own object.
        assertSame(UpnpDeviceStore.getInstance().get(speaker.uuid), online.get());
        assertSame(online.get(), app.currentDevice);
        speaker.stop();
        // Removes the record because the store is static and outlives the test.
        UpnpDeviceStore.getInstance().remove(speaker.uuid);
    }
}

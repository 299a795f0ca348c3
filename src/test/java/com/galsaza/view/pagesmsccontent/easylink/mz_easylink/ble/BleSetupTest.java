/*
 * Drives the whole Bluetooth LE setup in one test, with the test acting as the speaker. It grants
 * location permission, turns the shadow adapter on, enters the router password and starts the
 * flow. It then passes a scan result to every registered scan callback, picks the listed speaker,
 * and answers the GATT connection with a writable, notifying characteristic. It reads back the
 * last bytes the app wrote and replies with a notification carrying the joined result. Each
 * injected event is followed by idling the main looper, so the app's posted work runs before the
 * next step or assertion.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.oeaudio.oeplayer.R;

import app.theme.AppConfig;

import com.galsaza.app.WAApplication;
import com.galsaza.utils.ByteEncoder;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.EasyLinkSetupTest;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.LinkSuccessFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

/** The Bluetooth LE setup; the test plays the speaker's side of the GATT exchange. */
@RunWith(RobolectricTestRunner.class)
public class BleSetupTest {

    @Test
    public void findsTheSpeakerHandsItTheRouterAndShowsItsAddress() {
        WAApplication app = WAApplication.instance;
        // Granted before the activity is built, because the platform ties BLE scanning to location
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // Both the state and the enabled flag are set, so the adapter reads as on whichever of the
        // two the app queries.
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        shadowOf(adapter).setEnabled(true);
        // The shadow device has no radio behind it; its name is set so the list row has something
        // to show.
        BluetoothDevice speaker = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(speaker).setName("Kitchen");

        // The network name given here reappears below in the expected command and in the success
        // text.
        EasyLinkSetupTest.phoneOn("Home");
        AppConfig.directLinkEnabled = false;
        LinkDeviceAddActivity activity = Robolectric.buildActivity(LinkDeviceAddActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_password)).setText("12345678");
        // Clicked only after the password field is filled, so the flow starts with that password.
        activity.findViewById(R.id.vbutton2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the speaker advertises its brand
        byte[] advert = {8, (byte) 0xff, 0, 0, 'l', 'i', 'n', 'k', 'p'};
        // Signal strength -50 and timestamp 0; the test needs only the device and its advertised
        // record.
        ScanResult found = new ScanResult(speaker, ScanRecord.parseFromBytes(advert), -50, 0);
        // Every callback registered with the shadow scanner gets the result, so the test works
        // however many scans the app started.
        for (ScanCallback scan : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, found);
        }
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) activity.findViewById(R.id.vlist);
        // One row, because exactly one device was reported.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Kitchen", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());

        // picked: the phone connects over GATT to the speaker's setup service
        row.performClick();
        // Runs main-looper work the click scheduled up to half a second ahead; the app must have
        // opened a GATT connection by then, or get(0) on the next line throws.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        BluetoothGatt gatt = shadowOf(speaker).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb"),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic link = new BluetoothGattCharacteristic(UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        // The standard client configuration descriptor is what notifications are switched on
        // through, so the app's notification setup has a descriptor to write.
        link.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(link);
        // Registered before the connection change, so a service discovery started on connect finds
        // it.
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(speaker).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        // Seven seconds of main-looper time let the app's delayed steps after connecting run
        // before the written bytes are read.
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);

        // the last write is the router's name and password; the speaker joins and reports its address
        String command = new String(shadowOf(gatt).getLatestWrittenBytes());
        // A fixed prefix, then the network name and the password, each passed through
        // ByteEncoder.encode and joined by colons.
        assertEquals("LP0.1:NETCFG:" + ByteEncoder.encode("Home") + ":" + ByteEncoder.encode("12345678"), command);
        link.setValue("LP0.1:NETRES:DHCPOK:IP:192.168.1.23".getBytes());
        // Setting the value and then calling the callback directly is how a notification from the
        // speaker arrives here.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, link);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(LinkSuccessFragment.class, activity.getSupportFragmentManager().findFragmentById(R.id.vlink_add_frame).getClass());
        assertEquals("192.168.1.23", WAApplication.instance.currentDevice.ip);
        String text = ((TextView) activity.findViewById(R.id.vtxt1)).getText().toString();
        // The whole text is the failure message, so a mismatch shows what was actually displayed.
        assertTrue(text, text.contains("Kitchen is connected to Home") && text.contains("192.168.1.23"));
    }
}

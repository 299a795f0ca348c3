/*
 * Tests the add-speaker wizard in LinkDeviceAddActivity under Robolectric, with a Speaker the app
 * reaches at its address. start builds a DeviceInfo from the speaker's fields and puts the phone
 * on a home Wi-Fi through the shadow WifiManager. Each test then opens the activity, moves between
 * fragments in R.id.vlink_add_frame with click and back, and checks the page class after idling
 * the main looper. Both direct-setup tests wait for the app's own discovery and share
 * joinFromTheSpeakersHotspot, which moves the phone onto the speaker's hotspot and completes the
 * join.
 */
package com.galsaza.view.pagesmsccontent.easylink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import cn.oeaudio.oeplayer.R;

import com.galsaza.Await;
import com.galsaza.app.TestWAApplication;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApInfo;
import com.galsaza.model.DeviceInfo;
import com.galsaza.model.DeviceStatus;
import com.galsaza.service.UpnpDeviceStore;
import com.galsaza.utils.ByteEncoder;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity.LinkStep;
import com.galsaza.view.pagesmsccontent.easylink.directlegacy.DirectChooseNetworkFragment;
import com.galsaza.view.pagesmsccontent.easylink.directlegacy.DirectConnectSuccessFragment;
import com.galsaza.view.pagesmsccontent.easylink.directlink.DirectConnectFailedFragment;
import com.galsaza.view.pagesmsccontent.easylink.directlink.DirectSelectDeviceFragment;
import com.galsaza.view.pagesmsccontent.easylink.directlink.DirectSelectSpeakerFragment;
import com.galsaza.view.pagesmsccontent.easylink.directlink.start.LinkStartFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.SearchFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.speaker.Speaker;

@RunWith(RobolectricTestRunner.class)
public class LinkDeviceAddActivityTest {

    /**
     * A fresh speaker for each test; start also passes its address to the app as the hotspot
     * address.
     */
    private Speaker speaker;
    /**
     * Built from the speaker's own fields for tests that set WAApplication.instance.currentDevice
     * by hand instead of waiting for discovery; stop removes its uuid from the store.
     */
    private DeviceInfo device;

    /** A new speaker, reached as the hotspot address. */
    @Before
    public void start() {
        // the pages' spinners turn for ever: as on a phone, only while drawn (these tests draw nothing)
        ShadowView.setUseRealViewAnimations(true);
        // The store is a singleton shared by all tests, so entries left by earlier tests are
        // cleared and the discovery waits can only match this speaker.
        UpnpDeviceStore.getInstance().clear();
        speaker = Speaker.start("Living Room");
        // A system property points the app at the speaker's address as its hotspot.
        System.setProperty("oeplayer.speakerHotspot", speaker.address());
        device = new DeviceInfo();
        device.uuid = speaker.uuid;
        device.ip = speaker.address();
        device.ssid = speaker.ssid;
        device.name = speaker.name;
        device.role = "master";
        // The status is parsed from the speaker's own status JSON, so this device matches what the
        // app reads from the speaker.
        device.status = DeviceStatus.parse(speaker.statusJson());
        // Every test starts on the Home network, so pages that read the phone's SSID see Home
        // until joinWifi is called again.
        joinWifi("Home", 0x0101a8c0); // 192.168.1.1
    }

    @After
    public void stop() {
        // Removes the speaker's uuid, which discovery may also have stored.
        UpnpDeviceStore.getInstance().remove(device.uuid);
        speaker.stop();
    }

    private static Fragment page(LinkDeviceAddActivity activity) {
        // Idling runs posted fragment transactions and callbacks first, so the returned fragment
        // is the page after the last action.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.vlink_add_frame);
    }

    private static void click(LinkDeviceAddActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Idles after the click so that any page change is complete before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean back(LinkDeviceAddActivity activity) {
        // Calls onKeyDown directly; the result tells whether the activity consumed Back, which the
        // tests expect to be true.
        return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** The phone's Wi-Fi: the network's name and its gateway. */
    private static void joinWifi(String ssid, int gateway) {
        WifiManager wifi = (WifiManager) WAApplication.instance.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        // Each call replaces both the connection info and the DHCP info, so the latest call fully
        // defines the phone's network.
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = gateway;
        shadowOf(wifi).setDhcpInfo(dhcp);
    }

    private static LinkDeviceAddActivity open(Intent intent) {
        // Takes the activity through create, start and resume without making it visible; a null
        // intent is accepted, as the failed-page test shows.
        return Robolectric.buildActivity(LinkDeviceAddActivity.class, intent).create().start().resume().get();
    }

    /** The app's discovery finds the speaker on its hotspot (up to about 30 s). */
    @Test
    @Config(application = TestWAApplication.Discovering.class)
    public void directSetupPutsTheSpeakerOnTheRouter() {
        // The activity is built only after discovery has stored the speaker, so the wizard's pages
        // can find it.
        Await.until(() -> UpnpDeviceStore.getInstance().get(speaker.uuid) != null, 30000);
        // The controller is kept because joinFromTheSpeakersHotspot pauses and resumes the
        // activity through it.
        ActivityController<LinkDeviceAddActivity> controller = Robolectric.buildActivity(LinkDeviceAddActivity.class).create().start().resume();
        LinkDeviceAddActivity activity = controller.get();
        assertTrue(page(activity) instanceof LinkStartFragment);

        click(activity, R.id.vbutton);
        assertTrue(page(activity) instanceof DirectSelectSpeakerFragment);
        click(activity, R.id.btn_connect_speaker);
        assertTrue(page(activity) instanceof DirectSelectDeviceFragment);
        // Back on the hotspot page goes back to the speaker types
        assertTrue(back(activity));
        // Back from the device page must land on the speaker-type page, after which the same type
        // is picked again.
        assertTrue(page(activity) instanceof DirectSelectSpeakerFragment);
        click(activity, R.id.btn_connect_speaker);

        joinFromTheSpeakersHotspot(controller, "Home");
        // After the join, the app's current device is the speaker that was just set up.
        assertEquals(speaker.uuid, WAApplication.instance.currentDevice.uuid);
        click(activity, R.id.vbutton);
        // After a successful direct join, the next page is the zip page.
        assertTrue(page(activity) instanceof EnterZipFragment);
    }

    @Test
    public void unreachableSpeakerShowsTheFailedPageAndRetryGoesBack() {
        LinkDeviceAddActivity activity = open(null);
        // The state that the almost-done step reads is set by hand: the current device, the AP
        // info with its SSID in ByteEncoder form, and the password.
        WAApplication.instance.currentDevice = device;
        ApInfo home = new ApInfo();
        home.ssid = ByteEncoder.encode("Home");
        home.encryption = "AES";
        home.auth = "WPA2PSK";
        LinkDeviceAddActivity.apInfo = home;
        activity.currentPassword = "12345678";
        // Stopping the speaker first means the final connection attempt can't reach it.
        speaker.stop();

        // Jumps straight to the last direct step instead of walking through the pages.
        activity.showStep(LinkStep.LINK_DIRECT_ALMOST_DONE);
        Await.until(() -> page(activity) instanceof DirectConnectFailedFragment);
        click(activity, R.id.tv_retry);
        // Retry goes back to device selection, not to the start page.
        assertTrue(page(activity) instanceof DirectSelectDeviceFragment);
    }

    @Test
    public void zipPageSetsTheWeatherLocationAndRefusesAnEmptyZip() {
        // The speaker's stored location is what the zip field shows once it has loaded.
        speaker.weatherLocation = "10001";
        WAApplication.instance.currentDevice = device;
        Intent intent = new Intent(WAApplication.instance, LinkDeviceAddActivity.class).putExtra("zipcode", true);
        LinkDeviceAddActivity activity = open(intent);
        assertTrue(page(activity) instanceof EnterZipFragment);
        EditText zip = (EditText) activity.findViewById(R.id.enterzip_edit);
        // The field is filled asynchronously from the speaker, so the value is awaited.
        Await.until(() -> "10001".equals(zip.getText().toString()));

        Button submit = (Button) activity.findViewById(R.id.enterzip_btn);
        zip.setText("");
        // An empty zip disables the button, so the click below must send nothing; the command
        // count at the end confirms that only the 94103 submit reached the speaker.
        assertFalse(submit.isEnabled());
        submit.performClick();
        zip.setText("94103");
        submit.performClick();
        Await.until(() -> "Successfully set".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("94103", speaker.weatherLocation);
        assertEquals(1, speaker.commands.stream().filter(c -> c.startsWith("setWeatherLocation")).count());
    }

    @Test
    public void openedWhenNoSpeakerIsFoundItSearchesAndTwoBacksLeave() {
        // This extra is what the main screen sends when no speaker answers (see
        // WizardOpeningTest); the wizard then opens on its search page and sets the static
        // fromLinkLoader.
        Intent intent = new Intent(WAApplication.instance, LinkDeviceAddActivity.class).putExtra("LinkLoader", "home oncreated");
        LinkDeviceAddActivity activity = open(intent);
        assertTrue(page(activity) instanceof SearchFragment);
        assertTrue(LinkDeviceAddActivity.fromLinkLoader);

        // Back is consumed both times: the first press only shows a toast and keeps the activity
        // open, the second finishes it and marks the application as exiting.
        assertTrue(back(activity));
        assertFalse(activity.isFinishing());
        assertEquals("To exit, press Back again", ShadowToast.getTextOfLatestToast());
        assertTrue(back(activity));
        assertTrue(activity.isFinishing());
        assertTrue(WAApplication.instance.exiting);
    }

    @Test
    public void wifiChangesAreRelayedToTheWizard() {
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // A connected Wi-Fi state broadcast must be relayed by the app as its own "wifi
        // connected" action, with two spaces, which is the action EasyLinkSetupTest sends to move
        // its pages on.
        WAApplication.instance.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));
        shadowOf(Looper.getMainLooper()).idle();
        // Searches every broadcast the shadow application recorded, not only the latest one.
        assertTrue(shadowOf(WAApplication.instance).getBroadcastIntents().stream().anyMatch(i -> "wifi  connected".equals(i.getAction())));
    }

    @Test
    @Config(application = TestWAApplication.Discovering.class)
    public void directSetupJoinsARouterWithADollarInItsName() {
        // Inserted at index 0 so it is the first network the speaker reports, which
        // joinFromTheSpeakersHotspot picks; the dollar sign checks that the name survives the join
        // unchanged.
        speaker.aps.add(0, new Speaker.AccessPoint("Cafe$1", "12345678", 1, -30));
        Await.until(() -> UpnpDeviceStore.getInstance().get(speaker.uuid) != null, 30000);
        ActivityController<LinkDeviceAddActivity> controller = Robolectric.buildActivity(LinkDeviceAddActivity.class).create().start().resume();
        LinkDeviceAddActivity activity = controller.get();
        click(activity, R.id.vbutton);
        click(activity, R.id.btn_connect_speaker);
        joinFromTheSpeakersHotspot(controller, "Cafe$1");
    }

    /**
     * The user joins the speaker's hotspot in the Wi-Fi settings and comes back, then picks the
     * first network the speaker sees, which must be the given one, and the speaker joins it.
     */
    private void joinFromTheSpeakersHotspot(ActivityController<LinkDeviceAddActivity> controller, String network) {
        LinkDeviceAddActivity activity = controller.get();
        // Puts the phone on the speaker's SSID; the pause and resume that follow make the activity
        // notice the new network, as coming back from the Wi-Fi settings would.
        joinWifi(speaker.ssid, 0x0100007f); // the speaker, 127.0.0.1
        controller.pause().resume();
        Await.until(() -> page(activity) instanceof DirectChooseNetworkFragment);
        ListView networks = (ListView) activity.findViewById(R.id.vlist);
        // The list is filled once the speaker's network scan arrives, so the adapter is awaited
        // before item 0 is read.
        Await.until(() -> networks.getAdapter() != null);
        assertEquals(network, networks.getAdapter().getItem(0));
        networks.setItemChecked(0, true);
        ((EditText) activity.findViewById(R.id.et_password)).setText("12345678");
        // vmore sends the checked row and the typed password to the speaker.
        click(activity, R.id.vmore);

        Await.until(() -> page(activity) instanceof DirectConnectSuccessFragment);
        // joinedAp on the speaker confirms which network it actually joined, beyond the success
        // page.
        assertEquals(network, speaker.joinedAp);
    }
}

/*
 * Tests the EasyLink branch of the add-speaker wizard under Robolectric, with a Speaker whose
 * EasyLinkPart is in setup mode. Each test sets the phone's Wi-Fi with phoneOn, builds
 * LinkDeviceAddActivity, and steps through the fragments with typePassword and click, checking
 * both the page class and what the speaker recorded, such as joinedAp. Static switches in
 * AppConfig and AppFlags choose the flow (plain, alternate, WPS, with or without the 2.4 GHz tip);
 * tests set them and stop resets them. The WPS test also relies on discovery to spot a second
 * speaker.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import cn.oeaudio.oeplayer.R;

import app.theme.AppConfig;
import app.theme.AppFlags;

import com.galsaza.Await;
import com.galsaza.app.TestWAApplication;
import com.galsaza.app.WAApplication;
import com.galsaza.service.UpnpDeviceStore;
import com.galsaza.view.pagesdevcenter.AliasSettingActivity;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.alt.AltDeviceSettingFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.alt.AltInputPwdFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.alt.AltLinkSuccessFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.alt.FailedRetryFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.alt.NoWifiFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.alt.Wifi24GTipFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.setup.wps.WpsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Arrays;

import standin.speaker.EasyLinkPart;
import standin.speaker.Speaker;

/** The EasyLink setup of the add-speaker wizard, against a stand-in speaker in setup mode. */
@RunWith(RobolectricTestRunner.class)
public class EasyLinkSetupTest {

    /**
     * A fresh speaker for each test, named Kitchen; stop stops it and removes it from the store.
     */
    private Speaker speaker;
    /**
     * Assigned by each test when it builds the activity; page, click and text read it.
     */
    private LinkDeviceAddActivity activity;

    @Before
    public void speakerInSetupMode() {
        // Gives the app the EasyLink part's address through a system property before the speaker
        // starts.
        System.setProperty("oeplayer.easyLink", EasyLinkPart.address());
        speaker = Speaker.start("Kitchen");
        speaker.part(EasyLinkPart.class).setupMode = true;
        // Turns direct link off so that the wizard opens on the EasyLink pages, with the password
        // page first, as the first test asserts.
        AppConfig.directLinkEnabled = false;
        // A short config timeout of 1500, so a wrong password reaches the retry page within the
        // waits.
        EasyLinkConfigFragment.timeout = 1500;
    }

    @After
    public void stop() {
        speaker.stop();
        // Discovery may have stored the speaker, so it is removed from the shared singleton store.
        UpnpDeviceStore.getInstance().remove(speaker.uuid);
        AppConfig.altLinkFlow = false;
        AppFlags.wpsMode = false;
        AppConfig.show2p4gTip = false;
    }

    public static void phoneOn(String ssid) {
        WifiManager wifi = (WifiManager) WAApplication.instance.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // A null ssid leaves the connection without an SSID, which the wizard shows as its
        // no-Wi-Fi page (last test).
        if (ssid != null) {
            shadowOf(info).setSSID(ssid);
        }
        shadowOf(wifi).setConnectionInfo(info);
        // The scan always lists Home as WPA2 and Guest as open, whatever SSID is connected; a
        // password check depends on the secured entry.
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("Home", "02:00:00:00:06:28", "[WPA2-PSK-CCMP][ESS]", -40, 2437),
                ShadowScanResult.newInstance("Guest", "02:00:00:00:11:28", "[ESS]", -70, 2462)));
    }

    static Fragment page(LinkDeviceAddActivity activity) {
        // Idles the main looper first so that the returned page reflects every posted transaction.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.vlink_add_frame);
    }

    private void click(int id) {
        // Finds the id in the current page's view, then idles so that any page change is complete.
        page(activity).getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void typePassword(String password) {
        ((EditText) page(activity).getView().findViewById(R.id.et_password)).setText(password);
        // Both password pages use et_password and vbutton, so this works in the plain and the
        // alternate flow.
        click(R.id.vbutton);
    }

    private void waitFor(Class<?> pageClass) {
        // isInstance accepts subclasses, unlike the exact getClass checks used elsewhere.
        Await.until(() -> pageClass.isInstance(page(activity)));
    }

    private String text() {
        return ((TextView) page(activity).getView().findViewById(R.id.vtxt1)).getText().toString();
    }

    @Test
    public void easyLinkPutsTheSpeakerOnTheRouter() {
        phoneOn("Home");
        activity = Robolectric.buildActivity(LinkDeviceAddActivity.class).setup().get();
        assertEquals(InputPwdFragment.class, page(activity).getClass());

        typePassword("12345678");
        waitFor(LinkSuccessFragment.class);
        assertEquals("Home", speaker.joinedAp);
        // The success text must name the speaker, the network and the speaker's address; text() is
        // also the message shown if the assertion fails.
        assertTrue(text(), text().contains("Kitchen is connected to Home") && text().contains(speaker.address()));
        // After success the speaker's EasyLink is stopped; this happens after the page change, so
        // it is awaited.
        Await.until(() -> speaker.easyLinkStopped);
    }

    @Test
    public void wrongPasswordOffersRetryThenWorks() {
        phoneOn("Home");
        activity = Robolectric.buildActivity(LinkDeviceAddActivity.class).setup().get();
        typePassword("wrong");
        waitFor(LinkRetryFragment.class);
        // An empty joinedAp shows that the speaker joined nothing with the wrong password.
        assertEquals("", speaker.joinedAp);

        // vbutton on the retry page goes back to the password page.
        click(R.id.vbutton);
        assertEquals(InputPwdFragment.class, page(activity).getClass());
        typePassword("12345678");
        waitFor(LinkSuccessFragment.class);
        assertEquals("Home", speaker.joinedAp);
    }

    @Test
    public void emptyPasswordIsRefusedWhereTheNetworkNeedsOne() {
        phoneOn("Home");
        activity = Robolectric.buildActivity(LinkDeviceAddActivity.class).setup().get();
        typePassword("");
        // Home is secured in the scan results, so an empty password is refused with a toast and
        // the page stays the same.
        assertEquals(InputPwdFragment.class, page(activity).getClass());
        assertEquals("Please enter the password", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alternateFlowFailsOffersRetryThenWorks() {
        AppConfig.altLinkFlow = true;
        AppConfig.show2p4gTip = true;
        phoneOn("Home");
        activity = Robolectric.buildActivity(LinkDeviceAddActivity.class).setup().get();
        // In the alternate flow, show2p4gTip puts the 2.4 GHz tip page first; vbutton moves past
        // it.
        assertEquals(Wifi24GTipFragment.class, page(activity).getClass());
        click(R.id.vbutton);
        assertEquals(AltInputPwdFragment.class, page(activity).getClass());

        typePassword("wrong");
        waitFor(FailedRetryFragment.class);
        click(R.id.vbutton);
        typePassword("12345678");
        waitFor(AltLinkSuccessFragment.class);
        assertEquals("Home", speaker.joinedAp);
    }

    /** Waits for the app's discovery to find the speaker (up to about 30 s). */
    private static void found(Speaker s) {
        // Discovery is asynchronous, so this can take up to its 30000 limit.
        Await.until(() -> UpnpDeviceStore.getInstance().get(s.uuid) != null, 30000);
    }

    @Test
    @Config(application = TestWAApplication.Discovering.class)
    public void wpsFindsTheNewSpeakerThenItsSettingsOpen() {
        AppConfig.altLinkFlow = true;
        AppFlags.wpsMode = true;
        phoneOn("Home");
        // The Kitchen speaker is stored before the activity starts, so WPS must not take it as the
        // new speaker.
        found(speaker);
        activity = Robolectric.buildActivity(LinkDeviceAddActivity.class).setup().get();
        assertEquals(WpsFragment.class, page(activity).getClass());
        click(R.id.vbutton);

        // a speaker joins the router by WPS: the app's discovery finds it, the one already there is not taken
        Speaker den = Speaker.start("Den");
        // The finally block stops Den and removes it from the store even if an assertion fails, so
        // that it does not remain in the singleton for later tests.
        try {
            found(den);
            waitFor(AltLinkSuccessFragment.class);
            Await.until(() -> den.easyLinkStopped);

            click(R.id.vbutton);
            waitFor(AltDeviceSettingFragment.class);
            // The settings page shows the new speaker's name, Den, not Kitchen.
            assertEquals("Den", text());
            click(R.id.vbutton);
            // vbutton opens the rename activity with fromWPS and makes Den the current device.
            Intent rename = shadowOf(activity).getNextStartedActivity();
            assertEquals(AliasSettingActivity.class.getName(), rename.getComponent().getClassName());
            assertEquals(den.uuid, WAApplication.instance.currentDevice.uuid);
            assertTrue(rename.hasExtra("fromWPS"));
            // vbutton2 leaves the wizard for the main screen.
            click(R.id.vbutton2);
            assertEquals(MusicContentPagersActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        } finally {
            den.stop();
            UpnpDeviceStore.getInstance().remove(den.uuid);
        }
    }

    @Test
    public void searchFromTheMainScreenWithNoSpeakerOffersToAddOne() {
        UpnpDeviceStore.getInstance().clear();
        // With an empty store and a search time of 300, the search ends quickly with nothing
        // found.
        SearchFragment.searchTime = 300;
        phoneOn("Home");
        activity = Robolectric.buildActivity(LinkDeviceAddActivity.class,
                new Intent().putExtra("LinkLoader", "home oncreated")).setup().get();
        // The add offer is shown only once the search has ended, so it is awaited.
        Await.until(() -> page(activity).getView().findViewById(R.id.vbutton2).isShown());
        assertEquals("No speaker found", text());
        click(R.id.vbutton2);
        assertEquals(InputPwdFragment.class, page(activity).getClass());
    }

    @Test
    public void withoutWifiTheNoWifiPageWaitsForIt() {
        phoneOn(null);
        activity = Robolectric.buildActivity(LinkDeviceAddActivity.class).setup().get();
        assertEquals(NoWifiFragment.class, page(activity).getClass());
        click(R.id.vbutton);
        // vbutton on the no-Wi-Fi page opens the system Wi-Fi settings.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        phoneOn("Home");
        // After the phone joins Home, the app's "wifi  connected" action, with two spaces, moves
        // the wizard from the no-Wi-Fi page to the password page.
        activity.sendBroadcast(new Intent("wifi  connected"));
        assertEquals(InputPwdFragment.class, page(activity).getClass());
    }
}

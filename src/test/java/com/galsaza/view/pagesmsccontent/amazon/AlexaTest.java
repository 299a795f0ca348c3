/*
 * Tests the Alexa pages opened from the source menu's "Amazon Alexa" row against a speaker named
 * Den. @Before makes that speaker the app's current device, so MenuPages.open hosts the source
 * menu for it. signIn() walks the login: it opens the Login with Amazon page and follows its 302
 * redirect itself. It hands the page's HTML to the page's JavaScript interface, after which the
 * speaker has the account and the Alexa page shows. The tests then drive the microphone button,
 * the settings screen, sign-out and the setup wizard's ZIP step, and check the speaker's AlexaPart
 * and UpnpPart state.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import cn.oeaudio.oeplayer.R;

import com.galsaza.Await;
import com.galsaza.app.TestWAApplication;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfo;
import com.galsaza.model.DeviceStatus;
import com.galsaza.service.DeviceTaskManager;
import com.galsaza.service.UpnpDeviceStore;
import com.galsaza.view.dialog.ConfirmDialog3;
import com.galsaza.view.pagesmsccontent.MenuPages;
import com.galsaza.view.pagesmsccontent.easylink.EnterZipFragment;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIns;
import standin.speaker.AlexaPart;
import standin.speaker.Speaker;
import standin.speaker.UpnpPart;

/** Alexa from the source menu's "Amazon Alexa", against the stand-in speaker and Login with Amazon. */
@RunWith(RobolectricTestRunner.class)
public class AlexaTest {

    private Speaker speaker;
    /**
     * The speaker's Alexa side, which records voice requests, language and request sound for the
     * assertions.
     */
    private AlexaPart alexa;
    /**
     * Set from the page that signIn() or MenuPages.choose returns; page() and click() read
     * fragments through it.
     */
    private FragmentActivity activity;

    @Before
    public void start() {
        StandIns.startAll();
        speaker = Speaker.start("Den");
        alexa = speaker.part(AlexaPart.class);
        DeviceInfo device = new DeviceInfo();
        device.uuid = speaker.uuid;
        device.name = speaker.name;
        device.ip = speaker.address();
        // The status comes straight from the speaker's own status JSON, so the current device does
        // not wait on discovery.
        device.status = DeviceStatus.parse(speaker.statusJson());
        device.role = "master";
        WAApplication.instance.currentDevice = device;
    }

    @After
    public void stop() {
        // The device is removed because some tests put it in UpnpDeviceStore, and the store
        // outlives the test.
        UpnpDeviceStore.getInstance().remove(speaker.uuid);
        speaker.stop();
        // Clears the fake microphone source that the button test installs.
        ShadowAudioRecord.clearSource();
    }

    private Fragment page() {
        // Runs pending fragment transactions first, so the fragment now in vfrag is the one
        // returned.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.vfrag);
    }

    private void click(int id) {
        page().getView().findViewById(id).performClick();
    }

    /** Menu, Sign in, the sign-in page (the test loads it for the WebView), the speaker gets the code. */
    private void signIn() throws Exception {
        Fragment signIn = MenuPages.open("Amazon Alexa");
        activity = signIn.getActivity();
        assertTrue(signIn instanceof AmazonLoginParams);
        click(R.id.vbtn1);
        Await.until(() -> page() instanceof AmazonLoginFragment);
        WebView web = page().getView().findViewById(R.id.id_webView);
        Await.until(() -> shadowOf(web).getLastLoadedUrl() != null);
        String url = shadowOf(web).getLastLoadedUrl();
        // The redirect URI must point at the loopback address, where the sign-in page is served.
        assertTrue(url, url.contains("&redirect_uri=http%3A%2F%2F127.0.0.1%3A"));
        HttpURLConnection signInPage = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so the 302 and its Location header can be read directly.
        signInPage.setInstanceFollowRedirects(false);
        assertEquals(302, signInPage.getResponseCode());
        String redirect = signInPage.getHeaderField("Location");
        String html;
        try (InputStream in = new URL(redirect).openStream()) {
            // The \A delimiter makes the Scanner return the whole stream as a single token.
            html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        // Plays the WebView's part: the page finishes loading, then the "local_obj" JavaScript
        // interface receives the page source, as the page's script would send it.
        shadowOf(web).getWebViewClient().onPageFinished(web, redirect);
        ((AmazonLoginFragment.LoginWebViewClient) shadowOf(web).getJavascriptInterface("local_obj")).showSource(html);
        Await.until(() -> page() instanceof AmazonAlexaFragment);
    }

    @Test
    public void signInHandsTheCodeToTheSpeakerAndShowsTheAlexaPage() throws Exception {
        // The speaker holds no ALEXA account before sign-in.
        assertNull(speaker.part(UpnpPart.class).accounts.get("ALEXA"));
        signIn();
        assertEquals("alexa-user-of-standin-alexa-client", speaker.part(UpnpPart.class).accounts.get("ALEXA"));
        assertEquals("Den", ((TextView) page().getView().findViewById(R.id.device_name)).getText().toString());
    }

    @Test
    public void holdingTheAlexaButtonSendsTheMicrophoneToTheSpeaker() throws Exception {
        // RECORD_AUDIO must be granted, or the button would not record.
        shadowOf(WAApplication.instance).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                // Each read fills the whole request with the byte 20 and takes 5 ms, so every
                // recorded byte is known and recording paces itself.
                Arrays.fill(audioData, offsetInBytes, offsetInBytes + sizeInBytes, (byte) 20);
                SystemClock.sleep(5);
                return sizeInBytes;
            }
        });
        signIn();
        // Puts the current device into UpnpDeviceStore before the button is used; stop() removes
        // it again.
        UpnpDeviceStore.getInstance().put(speaker.uuid, WAApplication.instance.currentDevice);
        click(R.id.vbtn2);
        View button = page().getView().findViewById(R.id.btnlayout2);
        // Down at (60, 60) in the button's own coordinates. The button is held until the speaker
        // reports it is receiving, then for 300 ms more.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 60, 60, 0));
        Await.until(() -> alexa.receiving);
        Thread.sleep(300);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 300, MotionEvent.ACTION_UP, 60, 60, 0));
        // Releasing the button must produce exactly one voice request.
        Await.until(() -> alexa.voiceRequests.size() == 1);
        byte[] audio = alexa.voiceRequests.get(0);
        assertTrue(audio.length > 0);
        // Compares every received byte against the 20 the source produced, at the received length.
        byte[] expected = new byte[audio.length];
        Arrays.fill(expected, (byte) 20);
        assertArrayEquals(expected, audio);
        assertEquals(1, alexa.lastRequestType);
        // A ConfirmDialog3 still showing would mean recording failed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse("the microphone failed", dialog instanceof ConfirmDialog3 && dialog.isShowing());
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Sent", ((TextView) page().getView().findViewById(R.id.vtxt1)).getText().toString());
    }

    @Test
    public void settingsChangeTheLanguageAndTheRequestSoundOnTheSpeaker() throws Exception {
        signIn();
        click(R.id.alexa_setting);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        AlexaSettingsActivity settings = Robolectric.buildActivity(AlexaSettingsActivity.class, intent).setup().get();
        TextView language = settings.findViewById(R.id.curr_lan);
        View sound = settings.findViewById(R.id.request_sound);
        // Waits for the speaker's current language and the request-sound row to load; the sound
        // starts switched on.
        Await.until(() -> "English (US)".equals(language.getText().toString()) && settings.findViewById(R.id.rl_sound).isShown());
        assertEquals(R.drawable.icon_alarm_open, shadowOf(sound.getBackground()).getCreatedFromResId());

        settings.findViewById(R.id.choose_lan).performClick();
        ListView languages = ShadowDialog.getLatestDialog().findViewById(R.id.vlist);
        // Picks the item at position 2 and confirms with button2, which should set Deutsch, de-DE
        // on the speaker.
        languages.performItemClick(null, 2, 2);
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();
        Await.until(() -> "Deutsch".equals(language.getText().toString()));
        assertEquals("de-DE", alexa.language);

        sound.performClick();
        // A tap switches the request sound off on the speaker, and the icon must follow.
        Await.until(() -> alexa.requestSound == 0);
        Await.until(() -> shadowOf(sound.getBackground()).getCreatedFromResId() == R.drawable.icon_alarm_close);
    }

    @Test
    public void signOutLogsTheSpeakerOutAndGoesBackToSignIn() throws Exception {
        signIn();
        click(R.id.vbtn2);
        // Sign-out asks for confirmation; button2 confirms it, after which the speaker's ALEXA
        // account is cleared.
        click(R.id.vbtn_prev);
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();
        Await.until(() -> page() instanceof AmazonLoginParams);
        assertNull(speaker.part(UpnpPart.class).accounts.get("ALEXA"));
    }

    /** Skip on the setup's last step (weather ZIP) ends the setup on the main screen's Alexa sign-in for the new speaker. */
    @Test
    @Config(application = TestWAApplication.Discovering.class)
    public void theSetupsZipStepOpensTheAlexaSignIn() {
        // Both discovery and a task session for the speaker must exist before choose() taps its
        // row.
        Await.until(() -> UpnpDeviceStore.getInstance().get(speaker.uuid) != null && DeviceTaskManager.getInstance().getSession(speaker.uuid) != null);
        activity = MenuPages.choose(speaker.uuid);
        // finally closes the main screen even when an assertion fails, so it does not carry into
        // later tests.
        try {
            LinkDeviceAddActivity wizard = Robolectric.buildActivity(LinkDeviceAddActivity.class).setup().get();
            wizard.currentSsid = "Home";
            DhcpInfo home = new DhcpInfo();
            home.gateway = 0x0101a8c0; // the phone is back on the router, 192.168.1.1
            shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(home);
            // Jumps the wizard straight to the direct-connect success step, skipping the earlier
            // network steps.
            wizard.showStep(LinkDeviceAddActivity.LinkStep.LINK_DIRECT_CONNECT_SUCCESS);
            shadowOf(Looper.getMainLooper()).idle();
            wizard.findViewById(R.id.vbutton).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The next step after that is the weather ZIP entry.
            assertTrue(wizard.getSupportFragmentManager().findFragmentById(R.id.vlink_add_frame) instanceof EnterZipFragment);
            wizard.findViewById(R.id.skip_btn).performClick();
            assertTrue(wizard.isFinishing());
            // activity is the main screen, so page() reads its vfrag, which now shows the sign-in
            // for Den.
            assertTrue(page() instanceof AmazonLoginParams);
            assertEquals("Den", ((TextView) page().getView().findViewById(R.id.device_name)).getText().toString());
        } finally {
            MenuPages.close();
        }
    }
}

/*
 * Drives the DuerOS login pages of the source menu under Robolectric. Each test uses signIn to
 * open the speaker's menu entry and walk the ready page, the web sign-in page and the request
 * page, then checks where the page flow lands and what the Speaker parts and DuerosOAuth recorded.
 * Tests share the speaker and activity fields, and page and click work only after signIn has set
 * activity. The AppConfig switches are static, so stop resets them after every test.
 */
package com.galsaza.view.pagesmsccontent.dueros;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import app.theme.AppConfig;
import cn.oeaudio.oeplayer.R;

import com.galsaza.Await;
import com.galsaza.app.TestWAApplication;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesdevcenter.AliasSettingActivity;
import com.galsaza.view.pagesmsccontent.MenuPages;
import com.galsaza.view.pagesmsccontent.dueros.login.DuerosLoginFailedFragment;
import com.galsaza.view.pagesmsccontent.dueros.login.DuerosLoginFragment;
import com.galsaza.view.pagesmsccontent.dueros.login.DuerosLoginRequestFragment;
import com.galsaza.view.pagesmsccontent.dueros.login.DuerosLoginSuccessFragment;
import com.galsaza.view.pagesmsccontent.dueros.login.DuerosReadyInfoFragment;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;
import standin.dueros.DuerosOAuth;
import standin.speaker.DuerosPart;
import standin.speaker.Speaker;
import standin.speaker.UpnpPart;

/** DuerOS login from the source menu's "DuerOS", against the stand-in speaker and OAuth service. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestWAApplication.Discovering.class)
public class DuerosLoginTest {

    /**
     * A fresh speaker for each test, started in start and stopped in stop; its parts keep what the
     * app sent it.
     */
    private Speaker speaker;
    /**
     * Null until signIn takes it from the first menu page; page and click read it.
     */
    private FragmentActivity activity;

    @Before
    public void start() {
        StandIns.startAll();
        // Static switch that enables the DuerOS entry; stop clears it again.
        AppConfig.duSource = true;
        speaker = Speaker.start("Loft");
        // Selects this speaker by uuid for the menu pages that each test opens later.
        MenuPages.choose(speaker.uuid);
    }

    @After
    public void stop() {
        AppConfig.duSource = false;
        // Only the rename test sets alexaSupported, but it is cleared after every test because
        // static values outlive one test.
        AppConfig.alexaSupported = false;
        MenuPages.close();
        speaker.stop();
    }

    private Fragment page() {
        // Runs committed but pending fragment transactions first; without this the lookup in
        // R.id.vfrag could still return the previous page.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.vfrag);
    }

    private void click(int id) {
        // Looks the id up inside the current page's view only, not the whole activity.
        page().getView().findViewById(id).performClick();
    }

    /** Menu, Login, then the sign-in page (the test loads it for the WebView) redirects with a code. */
    private void signIn(String codePrefix) throws Exception {
        Fragment ready = MenuPages.open("DuerOS");
        activity = ready.getActivity();
        assertTrue(ready instanceof DuerosReadyInfoFragment);
        assertEquals("Loft", ((TextView) ready.getView().findViewById(R.id.vtitle)).getText().toString());
        TextView login = ready.getView().findViewById(R.id.vbtn1);
        // The label is filled in asynchronously: it reads Login before a sign-in and Check account
        // after one, as the first test shows.
        Await.until(() -> "Login".equals(login.getText().toString()));
        login.performClick();
        Await.until(() -> page() instanceof DuerosLoginFragment);
        WebView web = page().getView().findViewById(R.id.id_webView);
        // The WebView load happens asynchronously, so the URL is awaited before it is read.
        Await.until(() -> shadowOf(web).getLastLoadedUrl() != null);
        String url = shadowOf(web).getLastLoadedUrl();
        // The redirect target must be a loopback HTTP address, because the test fetches the
        // sign-in page with its own connection.
        assertTrue(url, url.contains("&redirect_uri=http%3A%2F%2F127.0.0.1%3A"));
        HttpURLConnection signInPage = (HttpURLConnection) new URL(url).openConnection();
        // With redirects off, the 302 and its Location header, which carries the authorization
        // code, can be read directly.
        signInPage.setInstanceFollowRedirects(false);
        assertEquals(302, signInPage.getResponseCode());
        // codePrefix is placed in front of the code value: an empty prefix keeps the code as
        // issued, while "refused" gives a code the token service refuses (see the third test).
        String redirect = signInPage.getHeaderField("Location").replace("code=", "code=" + codePrefix);
        // Reports the redirect to the app's WebViewClient as a finished page load, which is where
        // the app reads the code.
        shadowOf(web).getWebViewClient().onPageFinished(web, redirect);
        // signIn ends when the request page shows; callers then wait for the success or failed
        // page.
        Await.until(() -> page() instanceof DuerosLoginRequestFragment);
    }

    @Test
    public void logInHandsTheSpeakerItsTokenAndShowsSuccess() throws Exception {
        signIn("");
        Await.until(() -> page() instanceof DuerosLoginSuccessFragment);
        DuerosPart dueros = speaker.part(DuerosPart.class);
        // The token held by the speaker must map back to the expected user, and the speaker must
        // list the same user as its ALEXA account over UPnP.
        assertEquals("dueros-user-of-standin-alexa-client", DuerosOAuth.userOf(dueros.accessToken));
        assertEquals("dueros-user-of-standin-alexa-client", speaker.part(UpnpPart.class).accounts.get("ALEXA"));
        assertEquals("Login successful.", ((TextView) page().getView().findViewById(R.id.tv_label0)).getText().toString());
        // Reopening the DuerOS entry after the login must change the button to the account check.
        TextView check = MenuPages.open("DuerOS").getView().findViewById(R.id.vbtn1);
        Await.until(() -> "Check account".equals(check.getText().toString()));
    }

    /** The rename screen at the end of a setup asks the speaker for its login and reports it. */
    @Test
    public void theRenameScreenOfASetupReportsTheLogin() throws Exception {
        signIn("");
        Await.until(() -> page() instanceof DuerosLoginSuccessFragment);
        // Enables Alexa support only after the sign-in, for the rename screen; stop clears it.
        AppConfig.alexaSupported = true;
        AliasSettingActivity rename = Robolectric.buildActivity(AliasSettingActivity.class,
                new Intent(WAApplication.instance, AliasSettingActivity.class).putExtra("fromWPS", "wps")).setup().get();
        shadowOf((ListView) rename.findViewById(R.id.vlist)).performItemClick(1);
        // Picks the second name in the list, then confirms with vmore, which finishes the screen
        // with a result.
        rename.findViewById(R.id.vmore).performClick();
        Await.until(rename::isFinishing);
        // Alexa is true in the result only when the screen finds the speaker logged in.
        assertTrue(shadowOf(rename).getResultIntent().getBooleanExtra("Alexa", false));
    }

    @Test
    public void aRefusedCodeShowsTheFailedPageAndRetryAsksAgain() throws Exception {
        // The request counter is shared by all tests, so only the difference from this reading is
        // checked.
        int before = DuerosOAuth.tokenRequests.get();
        signIn("refused");
        Await.until(() -> page() instanceof DuerosLoginFailedFragment);
        // One refused sign-in makes four token requests before the failed page shows; the retry
        // below adds four more, for before + 8.
        assertEquals(before + 4, DuerosOAuth.tokenRequests.get());
        assertEquals("Code = -301", ShadowToast.getTextOfLatestToast());
        // A refused code must leave the speaker with no ALEXA account.
        assertNull(speaker.part(UpnpPart.class).accounts.get("ALEXA"));
        // vbtn2 on the failed page retries: the request page shows again, then fails again because
        // the code is still refused.
        click(R.id.vbtn2);
        Await.until(() -> page() instanceof DuerosLoginRequestFragment);
        Await.until(() -> page() instanceof DuerosLoginFailedFragment);
        assertEquals(before + 8, DuerosOAuth.tokenRequests.get());
    }
}

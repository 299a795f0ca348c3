/*
 * Drives FeedbackActivity with the new feedback flag on, showing either its own feedback page or a
 * RequestFragment put into its frame. Each test fills the text fields and pickers, presses send,
 * and checks the ticket that FeedbackServer received. The server's tickets are counted first and
 * the ticket at that index is read, since tickets from before the test may already be there. start
 * calls StandIns.startAll and sets a current device with status version 4.2; clear turns the flag
 * back off and empties both device stores.
 */
package com.galsaza.view.pagesdevcenter.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import app.theme.AppConfig;
import com.galsaza.Await;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfo;
import com.galsaza.service.DeviceItemCache;
import com.galsaza.service.UpnpDeviceStore;
import com.galsaza.view.dialog.IssueTypeDialog;
import com.galsaza.view.pagesmsccontent.FeedbackActivity;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import cn.oeaudio.oeplayer.R;
import standin.StandIns;
import standin.feedback.FeedbackServer;

/** The feedback form (ticket, app log and tags) and the support request form, with their pickers. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackFormsTest {

    private FeedbackServer server;
    private View page;
    private ActivityController<FeedbackActivity> screen;

    @After
    public void clear() {
        // Static flags and stores outlive the test, so each is put back here.
        AppConfig.useNewFeedback = false;
        UpnpDeviceStore.getInstance().clear();
        DeviceItemCache.getInstance().clear();
    }

    @Before
    public void start() {
        StandIns.startAll();
        server = FeedbackServer.get();
        UpnpDeviceStore.getInstance().clear();
        DeviceInfo device = new DeviceInfo();
        // This version is checked later among the support request's custom fields.
        device.status.version = "4.2";
        WAApplication.instance.currentDevice = device;
    }

    /** The feedback screen, with the new feedback form, or with the page given in its place. */
    private void open(Fragment fragment) {
        // Set before the activity is built, so the screen shows the new feedback form.
        AppConfig.useNewFeedback = true;
        screen = Robolectric.buildActivity(FeedbackActivity.class).setup();
        FeedbackActivity activity = screen.get();
        if (fragment != null) {
            FragmentHelper.replaceFragment(activity, R.id.vfeedbackframe, fragment, false);
        }
        // Idles the main looper so the fragment transaction has run before the frame's fragment is
        // looked up.
        ShadowLooper.idleMainLooper();
        // The page's root view, which type and pick search by id.
        page = activity.getSupportFragmentManager().findFragmentById(R.id.vfeedbackframe).getView();
    }

    private void type(int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    /** Opens a picker and picks the option with that name. */
    private void pick(int picker, String name) {
        // Clicks the picker on each poll until the latest dialog is an IssueTypeDialog that is
        // showing.
        Await.until(() -> {
            page.findViewById(picker).performClick();
            return ShadowDialog.getLatestDialog() instanceof IssueTypeDialog && ShadowDialog.getLatestDialog().isShowing();
        });
        ListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Clicks every row whose item equals the name, passing no view and the position as the id.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).equals(name)) {
                list.performItemClick(null, i, i);
            }
        }
    }

    /**
     * Depth-first search returning the first ListView, or null when there is none.
     */
    private static ListView find(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView found = find(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void sendsFeedbackWithAnIssueTypeAndTheAppLog() throws Exception {
        // Existing tickets are counted so the new ticket sits at this index.
        int tickets = server.tickets.size();
        fillFeedback();
        page.findViewById(R.id.vmore).performClick();
        // Runs main-looper work queued within 10 s of shadow time, then waits for the ticket and
        // for it to carry at least one tag.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        Await.until(() -> server.tickets.size() > tickets && server.tickets.get(tickets).optJSONArray("tags").length() > 0);

        JSONObject ticket = server.tickets.get(tickets);
        // The subject joins the picked type's key playback_problem, OE Player and the typed
        // subject.
        assertEquals("[playback_problem OE Player] - Drops out", ticket.getString("subject"));
        assertEquals("Ann", ticket.getJSONObject("requester").getString("name"));
        String fields = ticket.getJSONArray("custom_fields").toString();
        assertTrue(fields, fields.contains("playback_problem") && fields.contains("oe_player"));
        // The first tag is the server's lastConfirmation value.
        assertEquals(server.lastConfirmation, ticket.getJSONArray("tags").getString(0));
        String body = ticket.getJSONObject("comment").getString("body");
        // Takes the text after 'DownloadUri: ' (13 characters) up to the line end; the part after
        // FeedbackServer.LOGS must be a key of the server's uploaded logs.
        String uri = body.substring(body.indexOf("DownloadUri: ") + 13).split("\n")[0];
        assertTrue(uri, server.logs.containsKey(uri.substring(uri.indexOf(FeedbackServer.LOGS) + FeedbackServer.LOGS.length())));
    }

    @Test
    public void sendsASupportRequestWithIssueTypeAndRetailer() throws Exception {
        int tickets = server.tickets.size();
        fillRequest("Bob", "bob@example.com");
        pick(R.id.rl_issue_type, "Setup problem");
        pick(R.id.rl_retailer, "Online shop");
        page.findViewById(R.id.vmore).performClick();
        Await.until(() -> server.tickets.size() > tickets);

        JSONObject ticket = server.tickets.get(tickets);
        // A support request keeps the typed subject as it is, unlike the feedback ticket.
        assertEquals("Pairing", ticket.getString("subject"));
        assertEquals("bob@example.com", ticket.getJSONObject("requester").getString("email"));
        String fields = ticket.getJSONArray("custom_fields").toString();
        // Picked options arrive as their keys, setup_problem and online_shop, beside the device
        // version.
        assertTrue(fields, fields.contains("setup_problem") && fields.contains("online_shop") && fields.contains("4.2"));
        Await.until(() -> "Thanks for your feedback!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aSupportRequestWithoutARetailerIsNotSent() {
        int tickets = server.tickets.size();
        fillRequest("Bob", "bob@example.com");
        pick(R.id.rl_issue_type, "Setup problem");
        page.findViewById(R.id.vmore).performClick();
        // Runs queued work for 3 s of shadow time; the toast and the unchanged count then show
        // that nothing was sent.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        assertEquals("Please enter Retailer", ShadowToast.getTextOfLatestToast());
        assertEquals(tickets, server.tickets.size());
    }

    @Test
    public void feedbackLeftBeforeItIsSentIsStillSent() {
        int tickets = server.tickets.size();
        fillFeedback();
        page.findViewById(R.id.vmore).performClick();
        // The screen is destroyed right after send, and the ticket and the thank-you toast must
        // still arrive.
        screen.pause().stop().destroy();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        Await.until(() -> server.tickets.size() > tickets && "Thanks for your feedback!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void sendsASupportRequestFromAnAddressWithAPlus() throws Exception {
        int tickets = server.tickets.size();
        fillRequest("Ann", "ann+music@example.com");
        pick(R.id.rl_issue_type, "Setup problem");
        pick(R.id.rl_retailer, "Online shop");
        page.findViewById(R.id.vmore).performClick();
        Await.until(() -> server.tickets.size() > tickets);

        // The plus sign must reach the server unchanged in the requester's email.
        assertEquals("ann+music@example.com", server.tickets.get(tickets).getJSONObject("requester").getString("email"));
    }

    /** Opens the feedback form and fills it in, with an issue type. */
    private void fillFeedback() {
        // null keeps the screen's own feedback page.
        open(null);
        type(R.id.et_name, "Ann");
        type(R.id.et_email, "ann@example.com");
        type(R.id.et_subject, "Drops out");
        type(R.id.et_desc, "Every evening");
        pick(R.id.rl_issue_type, "Playback problem");
    }

    /** Opens the support request form and fills it in as the given sender. */
    private void fillRequest(String name, String email) {
        // The request page replaces the feedback page in the frame.
        open(new RequestFragment());
        type(R.id.et_subject, "Pairing");
        type(R.id.et_name, name);
        type(R.id.et_email, email);
        type(R.id.et_music_service, "Radio");
        type(R.id.et_desc, "Cannot pair");
    }
}

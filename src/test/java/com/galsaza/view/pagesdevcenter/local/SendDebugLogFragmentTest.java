/*
 * Drives the feedback screen through Robolectric and checks what FeedbackServer received. Each
 * test opens FeedbackActivity, types subject, email and description into the fragment in
 * R.id.vfeedbackframe, presses R.id.vmore, and then answers the dialog that appears. Setup starts
 * StandIns, and both setup and teardown empty UpnpDeviceStore and DeviceItemCache, because one
 * test puts speakers in those singletons. Ticket checks compare against a count of server.tickets
 * taken before the screen opens, so tickets left by earlier tests do not matter. The helpers text
 * and click walk a view tree to read the shown text and to press a button by its label.
 */
package com.galsaza.view.pagesdevcenter.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galsaza.Await;
import com.galsaza.action.log.LogManager;
import com.galsaza.action.log.LogTicket;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfo;
import com.galsaza.service.DeviceItemCache;
import com.galsaza.service.UpnpDeviceStore;
import com.galsaza.view.pagesmsccontent.FeedbackActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import cn.oeaudio.oeplayer.R;
import standin.StandIns;
import standin.feedback.FeedbackServer;
import standin.speaker.Speaker;

@RunWith(RobolectricTestRunner.class)
public class SendDebugLogFragmentTest {

    /**
     * Taken in start(); the tests read its tickets, logs, fieldRequests and lastConfirmation to
     * see what the screen sent.
     */
    private FeedbackServer server;
    private View page;

    @After
    public void clear() {
        // Teardown empties both device singletons, so the master and slave registered by one test
        // do not show up in the next test's log upload.
        UpnpDeviceStore.getInstance().clear();
        DeviceItemCache.getInstance().clear();
    }

    @Before
    public void start() {
        StandIns.startAll();
        server = FeedbackServer.get();
        UpnpDeviceStore.getInstance().clear();
        DeviceItemCache.getInstance().clear();
    }

    /** The feedback screen, which shows the debug-log page. */
    private void open() {
        // setup() takes the activity through create, start and resume, and idling then runs the
        // posted fragment work. Without the idle, findFragmentById could still return nothing.
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        page = activity.getSupportFragmentManager().findFragmentById(R.id.vfeedbackframe).getView();
    }

    private void fill(String subject, String email, String desc) {
        ((EditText) page.findViewById(R.id.et_subject)).setText(subject);
        ((EditText) page.findViewById(R.id.et_email)).setText(email);
        ((EditText) page.findViewById(R.id.et_desc)).setText(desc);
        // A vmore click shows a dialog: either a validation message (see
        // refusesAnEmptySubjectAndAnInvalidEmailBeforeSending) or the confirmation that send()
        // answers.
        page.findViewById(R.id.vmore).performClick();
    }

    /** Confirms the send, as the user does, and waits for the dialog with the result. */
    private String send() {
        // The test fails here if the latest dialog has no shown "Confirm" button. After the click,
        // the result dialog becomes the latest one, and the test polls until its text mentions
        // "confirmation ID".
        assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Confirm"));
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        Await.until(() -> text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("confirmation ID"));
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /**
     * Builds the record as discovery would hold it for speaker s; for a master, masterUuid is
     * null.
     */
    private static DeviceInfo device(Speaker s, String role, String masterUuid) {
        DeviceInfo d = new DeviceInfo();
        d.uuid = s.uuid;
        d.name = s.name;
        d.ip = s.address();
        d.role = role;
        d.masterUuid = masterUuid;
        return d;
    }

    @Test
    public void sendsTicketSpeakerLogsAndAppLogAndShowsTheConfirmationId() throws Exception {
        // Links the two speakers both ways, then puts the master in UpnpDeviceStore and the slave
        // in DeviceItemCache with a masterUuid pointing at the master, so the log collector can
        // find the group from currentDevice.
        Speaker master = Speaker.start("Living");
        Speaker slave = Speaker.start("Kitchen");
        master.slaves.add(slave);
        slave.master = master;
        DeviceInfo m = device(master, "master", null);
        UpnpDeviceStore.getInstance().put(m.uuid, m);
        DeviceItemCache.getInstance().put(slave.uuid, device(slave, "slave", m.uuid));
        WAApplication.instance.currentDevice = m;
        int tickets = server.tickets.size();
        open();
        // Waits until the page has asked the server for its fields, then idles so the answer is
        // applied before the form is filled.
        Await.until(() -> server.fieldRequests > 0);
        ShadowLooper.idleMainLooper();

        fill("No sound", "me@example.com", "Silence after a song");
        String shown = send();

        // Index tickets is the first ticket added after the count was taken, which is the one this
        // test sent.
        JSONObject ticket = server.tickets.get(tickets);
        assertEquals("No sound", ticket.getString("subject"));
        assertEquals("me@example.com", ticket.getJSONObject("requester").getString("email"));
        assertTrue(ticket.getJSONArray("custom_fields").toString().contains("Silence after a song"));
        assertTrue(shown, shown.contains(server.lastConfirmation));
        // Takes the last key in the map's iteration order as this test's upload.
        String upload = (String) server.logs.keySet().toArray()[server.logs.size() - 1];
        StringBuilder files = new StringBuilder();
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(server.logs.get(upload)));
        // Reads every zip entry as a line of the form name:content, so the checks below can match
        // both file names and file contents in one string.
        for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
            files.append(e.getName()).append(':').append(new String(zip.readAllBytes())).append('\n');
        }
        // The master's log is expected under a name that starts with its role and name. The
        // slave's log is expected under its master's name and then its own name, and its content
        // should be the Kitchen speaker's log.
        assertTrue(files.toString(), files.toString().contains("master-Living-"));
        assertTrue(files.toString(), files.toString().contains("slave-Living-Kitchen-"));
        assertTrue(files.toString(), files.toString().contains("log of Kitchen"));
        master.stop();
        slave.stop();
    }

    @Test
    public void withNoSpeakerFoundTheTicketStillGoesOut() {
        // A blank device stands for no speaker being found. Unlike the first test, this one does
        // not wait for fieldRequests before filling the form.
        WAApplication.instance.currentDevice = new DeviceInfo();
        int tickets = server.tickets.size();
        open();
        fill("App hangs", "", "On start");
        send();
        assertEquals(tickets + 1, server.tickets.size());
    }

    @Test
    public void aTicketTheServerDidNotGetIsSentWithTheNextOne() {
        // The old value is restored in finally, so later tests reach the real FeedbackServer
        // again.
        String address = System.getProperty("oeplayer.feedbackServer");
        System.setProperty("oeplayer.feedbackServer", "http://127.0.0.1:9");
        int tickets = server.tickets.size();
        try {
            open();
            fill("Lost", "", "Sent offline");
            // send() cannot be used here, because no dialog with a confirmation ID ever appears.
            // The test only waits for the confirm dialog to close.
            assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Confirm"));
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            Await.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            System.setProperty("oeplayer.feedbackServer", address);
        }
        // A second ticket submitted straight through LogManager should make two tickets arrive:
        // the one the server missed and this one. That is tickets + 2.
        LogTicket next = new LogTicket();
        next.subject = "Next";
        LogManager.getInstance().submit(next);
        Await.until(() -> server.tickets.size() == tickets + 2);
    }

    @Test
    public void refusesAnEmptySubjectAndAnInvalidEmailBeforeSending() {
        int tickets = server.tickets.size();
        open();
        // Each invalid form opens a dialog naming the problem. The ticket count stays the same, so
        // nothing is sent.
        fill("", "me@example.com", "x");
        assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("subject"));
        fill("Subject", "me@", "x");
        assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("valid email"));
        assertEquals(tickets, server.tickets.size());
    }

    private static String text(View v) {
        // Only a shown TextView adds its text, and each piece ends with a newline. Because the
        // loop condition also checks for ViewGroup, leaf views skip the loop, and children are
        // read depth-first in child order.
        StringBuilder sb = new StringBuilder(v instanceof TextView && v.isShown() ? ((TextView) v).getText() + "\n" : "");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(text(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    public static boolean click(View v, String label) {
        // Returns the result of performClick on the first shown Button, depth-first, whose text
        // equals label. It returns false when no button matches.
        if (v instanceof Button && v.isShown() && label.contentEquals(((Button) v).getText())) {
            return v.performClick();
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (click(((ViewGroup) v).getChildAt(i), label)) {
                return true;
            }
        }
        return false;
    }
}

package com.galsaza.action.log;

import com.galsaza.action.feedback.FeedbackApi;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.http.EmptyCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's log folder (LogCatService writes the app's log there, LogSender saves the speakers'
 * logs there, LogUploader sends it), and the tickets whose sending failed: each is sent again
 * with the next one handed in.
 */
public class LogManager {

    private static LogManager instance;
    private final List<LogTicket> pending = new ArrayList<>();

    public static synchronized LogManager getInstance() {
        if (instance == null) {
            instance = new LogManager();
        }
        return instance;
    }

    public File getLogDir() throws IOException {
        File dir = new File(WAApplication.instance.getExternalFilesDir(null), "logs");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        return dir;
    }

    /** Deletes the logs, once they are sent. */
    public void clear() {
        File[] files = new File(WAApplication.instance.getExternalFilesDir(null), "logs").listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
    }

    /** Sends the ticket, and those that failed before. */
    public synchronized void submit(LogTicket ticket) {
        pending.add(ticket);
        for (final LogTicket t : new ArrayList<>(pending)) {
            JSONObject json = new JSONObject();
            try {
                json.put("ticket", new JSONObject().put("subject", t.subject)
                        .put("comment", new JSONObject().put("body", t.description))
                        .put("requester", new JSONObject().put("locale_id", 1).put("email", t.email)));
            } catch (JSONException e) {
                continue;
            }
            FeedbackApi.submitTicket(json.toString(), new EmptyCallback() {
                @Override
                public void onSuccess(Object o) {
                    synchronized (LogManager.this) {
                        pending.remove(t);
                    }
                }
            });
        }
    }
}

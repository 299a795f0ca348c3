/*
 * Talks to the ticket server over HTTP, with the default headers on each request. Every request is
 * wrapped in checked, so a reply with code 300 or more reaches the caller as a failure rather than
 * a success. fetchTicketFields parses the reply into TicketField and FieldOption objects before
 * calling back. uploadLogs writes summary.txt into the log folder first, then hands the ticket to
 * LogUploader, which zips and sends that folder.
 */
package com.galsaza.action.feedback;

import com.galsaza.action.log.LogManager;
import com.galsaza.action.log.LogTicket;
import com.galsaza.action.log.upload.LogUploader;
import com.galsaza.app.ServerSettings;
import com.galsaza.utils.http.DefaultHeaders;
import com.galsaza.utils.http.EmptyCallback;
import com.galsaza.utils.http.HttpClient2;
import com.galsaza.utils.http.HttpResponse2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The support ticket server and the log store, both under ServerSettings.feedbackServer(): the
 * ticket fields, new tickets and their tags, and the upload of the logs. Replies arrive on the
 * main thread as HttpResponse2; one with an HTTP error code goes to onFailure.
 */
public class FeedbackApi {

    public interface FeedbackCallback {
        void onSuccess(List<TicketField> fields);

        void onError(Throwable e);
    }

    public static String baseUrl() {
        return ServerSettings.feedbackServer();
    }

    public static void fetchTicketFields(final FeedbackCallback callback) {
        // Wrapped in checked, so an HTTP error status arrives here as onFailure and is passed on
        // to onError.
        HttpClient2.getWithHeaders(DefaultHeaders.getDefaultHeaders(), baseUrl() + "/api/v2/ticket_fields.json", checked(new EmptyCallback() {
            @Override
            public void onSuccess(Object o) {
                List<TicketField> fields = new ArrayList<>();
                try {
                    // getJSONArray throws when the reply has no "ticket_fields" array; the catch
                    // below reports that through onError.
                    JSONArray array = new JSONObject(((HttpResponse2) o).body).getJSONArray("ticket_fields");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject field = array.getJSONObject(i);
                        // optJSONArray gives null when a field has no options; the loop condition
                        // then skips it, and the field gets an empty list.
                        JSONArray opts = field.optJSONArray("custom_field_options");
                        List<FieldOption> options = new ArrayList<>();
                        for (int j = 0; opts != null && j < opts.length(); j++) {
                            JSONObject opt = opts.getJSONObject(j);
                            // Each option needs name, value and id; a missing one throws, and the
                            // whole list is dropped, not only that field.
                            options.add(new FieldOption(opt.getString("name"), opt.getString("value"), opt.getLong("id")));
                        }
                        fields.add(new TicketField(field.getLong("id"), field.getString("title"), options));
                    }
                } catch (JSONException e) {
                    callback.onError(e);
                    // Return so that onSuccess is not also called with a partial list.
                    return;
                }
                callback.onSuccess(fields);
            }

            @Override
            public void onFailure(Exception e) {
                callback.onError(e);
            }
        }));
    }

    /** The reply body is the ticket as created, {"ticket":{"id":..,...}}. */
    public static void submitTicket(String json, EmptyCallback callback) {
        HttpClient2.postBody(baseUrl() + "/api/v2/tickets.json", checked(callback), DefaultHeaders.getDefaultHeaders(), json);
    }

    public static void addTicketTags(List<String> tags, int ticketId, EmptyCallback callback) {
        // JSONArray quotes each tag, so ["a","b"] gives {"tags":["a","b"]}.
        String json = "{\"tags\":" + new JSONArray(tags) + "}";
        HttpClient2.putBody(baseUrl() + "/api/v2/tickets/" + ticketId + "/tags.json", checked(callback), DefaultHeaders.getDefaultHeaders(), json);
    }

    /** Puts the device summary beside the logs, then uploads them (LogUploader). */
    public static void uploadLogs(LogTicket ticket, EmptyCallback callback, String debugSummary) {
        try {
            // FileWriter without append replaces any earlier summary.txt, so each upload carries
            // only the current summary.
            FileWriter writer = new FileWriter(new File(LogManager.getInstance().getLogDir(), "summary.txt"));
            try {
                writer.write(debugSummary);
            } finally {
                writer.close();
            }
            // Runs only after the summary is written and closed; an IOException from either step,
            // or from LogUploader.upload itself, goes to onFailure, and then nothing is uploaded.
            LogUploader.upload(ticket, callback);
        } catch (IOException e) {
            callback.onFailure(e);
        }
    }

    /** Hands a reply with an HTTP error code to onFailure. */
    public static EmptyCallback checked(final EmptyCallback callback) {
        return new EmptyCallback() {
            @Override
            public void onSuccess(Object o) {
                HttpResponse2 rsp = (HttpResponse2) o;
                // Any code from 300 up fails, redirects included; for example 404 with body "x"
                // gives the message "HTTP 404: x".
                if (rsp.code >= 300) {
                    callback.onFailure(new IOException("HTTP " + rsp.code + ": " + rsp.body));
                } else {
                    callback.onSuccess(o);
                }
            }

            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);
            }
        };
    }
}

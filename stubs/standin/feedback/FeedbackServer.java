package standin.feedback;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the support ticket server (a Zendesk-style JSON API) and the log store the
 * feedback pages upload to, both under one base address on this machine. It keeps the ticket
 * fields with their options, creates tickets, adds tags to them, and stores uploaded log files,
 * answering each upload with a confirmation id.
 */
public class FeedbackServer {

    public static final String FIELDS = "/api/v2/ticket_fields.json";
    public static final String TICKETS = "/api/v2/tickets";
    public static final String LOGS = "/artifactory/Android/logs/";

    private static FeedbackServer instance;

    /** The tickets created, in order, as the app sent them plus their id and tags. */
    public final List<JSONObject> tickets = new ArrayList<>();
    /** Uploaded files by path under LOGS, and the id the last upload was answered with. */
    public final Map<String, byte[]> logs = new LinkedHashMap<>();
    public volatile String lastConfirmation;
    /** How often the ticket fields were asked for. */
    public volatile int fieldRequests;
    private final JSONArray fields = new JSONArray();
    private HttpServer server;

    /** Starts the server once and returns its base address, http://127.0.0.1:PORT. */
    public static synchronized String start() throws IOException {
        if (instance == null) {
            instance = new FeedbackServer();
            instance.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            instance.server.createContext("/", instance::handle);
            instance.server.start();
        }
        return "http://127.0.0.1:" + instance.server.getAddress().getPort();
    }

    public static FeedbackServer get() {
        return instance;
    }

    private FeedbackServer() {
        long id = 360001;
        field(id++, "Issue Type", "Connection problem", "Playback problem", "Setup problem", "Other");
        field(id++, "Retailer", "Online shop", "Electronics store", "Other");
        field(id++, "Music Service");
        field(id++, "Description");
        field(id, "Subject");
    }

    private void field(long id, String title, String... options) {
        try {
            JSONArray opts = new JSONArray();
            for (int i = 0; i < options.length; i++) {
                opts.put(new JSONObject().put("id", id * 10 + i).put("name", options[i])
                        .put("value", options[i].toLowerCase().replace(' ', '_')));
            }
            fields.put(new JSONObject().put("id", id).put("title", title).put("custom_field_options", opts));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Requests are served without checking any credentials, whereas the Zendesk API refuses calls
     * that are not authenticated.
     */
    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        byte[] body = read(ex.getRequestBody());
        int code = 200;
        String reply;
        try {
            if (path.equals(FIELDS) && method.equals("GET")) {
                fieldRequests++;
                reply = new JSONObject().put("ticket_fields", fields).toString();
            } else if (path.equals(TICKETS + ".json") && method.equals("POST")) {
                JSONObject ticket = new JSONObject(new String(body, StandardCharsets.UTF_8)).getJSONObject("ticket");
                // Ticket ids here start at 1 on each run and follow creation order, so a tag
                // request finds its ticket at tickets.get(id - 1); Zendesk assigns ticket ids
                // across the whole account instead.
                ticket.put("id", tickets.size() + 1).put("tags", new JSONArray());
                tickets.add(ticket);
                code = 201;
                reply = new JSONObject().put("ticket", ticket).toString();
            } else if (path.startsWith(TICKETS + "/") && path.endsWith("/tags.json") && method.equals("PUT")) {
                int id = Integer.parseInt(path.substring(TICKETS.length() + 1, path.length() - "/tags.json".length()));
                if (id < 1 || id > tickets.size()) {
                    code = 404;
                    reply = "{\"error\":\"RecordNotFound\"}";
                } else {
                    JSONArray tags = tickets.get(id - 1).getJSONArray("tags");
                    JSONArray added = new JSONObject(new String(body, StandardCharsets.UTF_8)).getJSONArray("tags");
                    for (int i = 0; i < added.length(); i++) {
                        tags.put(added.getString(i));
                    }
                    reply = new JSONObject().put("tags", tags).toString();
                }
            } else if (path.startsWith(LOGS) && method.equals("PUT")) {
                logs.put(path.substring(LOGS.length()), body);
                code = 201;
                reply = lastConfirmation = String.format("LOG%06d", logs.size());
            } else if (path.startsWith(LOGS) && method.equals("GET") && logs.containsKey(path.substring(LOGS.length()))) {
                send(ex, 200, logs.get(path.substring(LOGS.length())));
                return;
            } else {
                code = 404;
                reply = "{\"error\":\"InvalidEndpoint\"}";
            }
        } catch (JSONException | RuntimeException e) {
            code = 400;
            reply = "{\"error\":\"" + e.getMessage() + "\"}";
        }
        send(ex, code, reply.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, byte[] data) throws IOException {
        ex.sendResponseHeaders(code, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}

package standin.dueros;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for DuerOS's OAuth 2.0 service (a sign-in service, not rebuilt), on this machine.
 * /authorize is the sign-in page: for a client id, response_type=code and a redirect address it
 * signs the user in at once and redirects there with a new authorization code. /token trades a
 * code, once, for an access and a refresh token when the client id and the redirect address are
 * those the code was given for (else 400 invalid_grant). userOf tells whose an access token is.
 */
public class DuerosOAuth {

    /** code -> {client id, redirect address}; access token -> user. */
    private static final Map<String, String[]> codes = new ConcurrentHashMap<>();
    private static final Map<String, String> users = new ConcurrentHashMap<>();
    /** Every token request received. */
    public static final AtomicInteger tokenRequests = new AtomicInteger();
    private static String base;

    /** Starts the stand-in once, on a free local port; returns its base address (.../oauth/2.0). */
    public static synchronized String start() throws IOException {
        if (base == null) {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/oauth/2.0/authorize", DuerosOAuth::authorize);
            server.createContext("/oauth/2.0/token", DuerosOAuth::token);
            server.start();
            base = "http://127.0.0.1:" + server.getAddress().getPort() + "/oauth/2.0";
        }
        return base;
    }

    /** The user an access token was given to; null for an unknown token. */
    public static String userOf(String accessToken) {
        return accessToken == null ? null : users.get(accessToken);
    }

    private static void authorize(HttpExchange ex) throws IOException {
        Map<String, String> q = form(ex.getRequestURI().getRawQuery());
        String client = q.get("client_id"), redirect = q.get("redirect_uri");
        if (client == null || client.isEmpty() || redirect == null || !"code".equals(q.get("response_type"))) {
            reply(ex, 400, "invalid request");
            return;
        }
        String code = UUID.randomUUID().toString().replace("-", "");
        codes.put(code, new String[]{client, redirect});
        ex.getResponseHeaders().add("Location", redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code);
        reply(ex, 302, "");
    }

    private static void token(HttpExchange ex) throws IOException {
        tokenRequests.incrementAndGet();
        Map<String, String> f;
        try (Scanner in = new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A")) {
            f = form(in.hasNext() ? in.next() : "");
        }
        String[] given = f.get("code") == null ? null : codes.remove(f.get("code"));
        if (!"authorization_code".equals(f.get("grant_type")) || given == null || !given[0].equals(f.get("client_id"))
                || !given[1].equals(f.get("redirect_uri")) || f.get("client_secret") == null || f.get("client_secret").isEmpty()) {
            reply(ex, 400, "{\"error\":\"invalid_grant\",\"error_description\":\"authorization code refused\"}");
            return;
        }
        String access = UUID.randomUUID().toString(), refresh = UUID.randomUUID().toString();
        users.put(access, "dueros-user-of-" + given[0]);
        reply(ex, 200, "{\"access_token\":\"" + access + "\",\"refresh_token\":\"" + refresh
                + "\",\"token_type\":\"bearer\",\"expires_in\":2592000}");
    }

    private static Map<String, String> form(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return q;
    }

    private static void reply(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}

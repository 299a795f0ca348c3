package standin.amazon;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Login with Amazon (a sign-in service, not rebuilt), on this machine. /ap/oa is the
 * authorization page: for a well-formed request (a client id, response_type=code, the Alexa
 * product id and serial number, a redirect address) it signs the user in at once and redirects
 * to the redirect address with a new authorization code. /alexa.php stands for the vendor's
 * redirect page: it shows the code it was sent. A speaker redeems a code once (redeem).
 */
public class AmazonSignIn {

    private static final Map<String, String> codes = new ConcurrentHashMap<>();
    private static String base;

    /** Starts the stand-in once, on a free local port; returns its base address. */
    public static synchronized String start() throws IOException {
        if (base == null) {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/ap/oa", AmazonSignIn::authorize);
            server.createContext("/alexa.php", ex -> reply(ex, 200,
                    "<html><body><p>Amazon Alexa: signed in.</p><p>code=" + query(ex).get("code") + "</p></body></html>"));
            server.start();
            base = "http://127.0.0.1:" + server.getAddress().getPort();
        }
        return base;
    }

    /** The account an authorization code was given for, once; null for an unknown or used code. */
    public static String redeem(String code) {
        return codes.remove(code);
    }

    private static void authorize(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        String client = q.get("client_id"), redirect = q.get("redirect_uri"), data = q.get("scope_data");
        if (client == null || client.isEmpty() || redirect == null || !"code".equals(q.get("response_type"))
                || data == null || !data.contains("productID") || !data.contains("deviceSerialNumber")) {
            reply(ex, 400, "invalid request");
            return;
        }
        String code = "AN" + UUID.randomUUID().toString().replace("-", "");
        codes.put(code, "alexa-user-of-" + client);
        ex.getResponseHeaders().add("Location", redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code + "&scope=alexa%3Aall");
        reply(ex, 302, "");
    }

    private static Map<String, String> query(HttpExchange ex) throws UnsupportedEncodingException {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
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

package standin.speaker;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import standin.amazon.AmazonSignIn;

/**
 * The stand-in speaker's Alexa: its Alexa profile (getAlexaProfile: the product name and client id
 * the sign-in page is asked for, and a client secret), the sign-in with an authorization code of
 * the Login with Amazon stand-in (the account is the UPnP part's "ALEXA" account, which
 * GetUserInfo reports), log out, the Alexa language and request sound, and the voice requests the
 * phone sends to /intercom (GET: FREE, or BUSY while one comes in; POST: the audio, kept in
 * voiceRequests once complete). Status key alexa_info: the speaker has Alexa.
 */
public class AlexaPart implements CommandHandler {

    static final List<String> LANGUAGES = Arrays.asList("en-US", "en-GB", "de-DE", "en-CA", "ja-JP", "en-IN");

    public volatile String productName = "StandInSpeaker";
    public volatile String clientId = "standin-alexa-client";
    public volatile String language = "en-US";
    public volatile int handsFree = 1;
    public volatile int requestSound = 1;
    /** The audio of every complete voice request, and the send type of the last one. */
    public final List<byte[]> voiceRequests = new CopyOnWriteArrayList<>();
    public volatile int lastRequestType = -1;
    public volatile boolean receiving;

    @Override
    public void status(Speaker speaker, JSONObject status) throws JSONException {
        status.put("alexa_info", "1");
    }

    @Override
    public String handle(Speaker speaker, String command) throws Exception {
        String[] words = command.split(":", 2);
        String value = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "getAlexaProfile":
                return new JSONObject().put("name", productName).put("client_id", clientId)
                        .put("client_secret", "secret-of-" + clientId).toString();
            case "setAlexaAuthCode": {
                String account = AmazonSignIn.redeem(value);
                if (account == null) {
                    return "Failed";
                }
                speaker.part(UpnpPart.class).accounts.put("ALEXA", account);
                return "OK";
            }
            case "alexaLogOut":
                return speaker.part(UpnpPart.class).accounts.remove("ALEXA") != null ? "OK" : "Failed";
            case "getAlexaLanguage":
                return language;
            case "setAlexaLanguage":
                if (!LANGUAGES.contains(value)) {
                    return "Failed";
                }
                language = value;
                return "OK";
            case "getAlexaSound":
                return new JSONObject().put("hands_free", handsFree).put("have_prompt", requestSound).toString();
            case "setAlexaRequestSound":
                if (!value.equals("0") && !value.equals("1")) {
                    return "Failed";
                }
                requestSound = Integer.parseInt(value);
                return "OK";
            default:
                return null;
        }
    }

    @Override
    public void start(Speaker speaker) {
        speaker.server.createContext("/intercom", this::intercom);
    }

    private void intercom(HttpExchange ex) throws IOException {
        String reply;
        if ("POST".equals(ex.getRequestMethod())) {
            receiving = true;
            try (InputStream in = ex.getRequestBody()) {
                ByteArrayOutputStream audio = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    audio.write(buffer, 0, n);
                }
                String query = ex.getRequestURI().getQuery();
                lastRequestType = query != null && query.startsWith("type=") ? Integer.parseInt(query.substring(5)) : 0;
                voiceRequests.add(audio.toByteArray());
                reply = "OK";
            } finally {
                receiving = false;
            }
        } else {
            reply = receiving ? "BUSY" : "FREE";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}

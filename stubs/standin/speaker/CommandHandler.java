package standin.speaker;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One part of the stand-in speaker: a set of httpapi.asp commands, the status keys it reports,
 * and anything it runs beside the HTTP API (UPnP, an MCU link ...). Each speaker gets its own
 * instance of every part (see Handlers), so a part may keep per-speaker state in its fields.
 */
public interface CommandHandler {

    /**
     * Answers one command: the text after "command=", as sent (still URL-encoded). Returns the
     * reply body, or null when the command is not one of this part's.
     */
    default String handle(Speaker speaker, String command) throws Exception {
        return null;
    }

    /** Adds this part's keys to the status the speaker reports (getStatus, getStatusEx ...). */
    default void status(Speaker speaker, JSONObject status) throws JSONException {
    }

    /** Runs once the speaker's HTTP server is up: add contexts to speaker.server, open ports ... */
    default void start(Speaker speaker) throws IOException {
    }

    /** Runs when the speaker stops: close what start opened. */
    default void stop(Speaker speaker) {
    }
}

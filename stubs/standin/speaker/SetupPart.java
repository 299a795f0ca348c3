package standin.speaker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stand-in speaker's side of the add-speaker wizard: its status tells whether it is on a
 * router ("netstat" 2, once wlanConnectApEx joined one of its access points; 0 before).
 */
class SetupPart implements CommandHandler {

    @Override
    public void status(Speaker s, JSONObject json) throws JSONException {
        json.put("netstat", s.joinedAp.isEmpty() ? "0" : "2");
    }
}

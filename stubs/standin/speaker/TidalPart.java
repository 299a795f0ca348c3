package standin.speaker;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import standin.accounts.AccountServer;

/**
 * The stand-in speaker's Tidal additions: "TidalAddItem:userId:kind:key:id" adds the item to the
 * kind ("tracks" ...) of the Tidal account the speaker is signed in to (UpnpPart.accounts), at the
 * account stand-in. Answers "OK", or "Failed" when the speaker holds no such account.
 */
public class TidalPart implements CommandHandler {

    @Override
    public String handle(Speaker speaker, String command) throws Exception {
        command = URLDecoder.decode(command, StandardCharsets.UTF_8);
        if (!command.startsWith("TidalAddItem:")) {
            return null;
        }
        String[] args = command.split(":");
        String user = speaker.part(UpnpPart.class).accounts.get("Tidal");
        JSONObject account = user == null ? null : AccountServer.account("Tidal", user);
        if (args.length != 5 || account == null || !account.getString("userId").equals(args[1])) {
            return "Failed";
        }
        return AccountServer.add(args[1], args[2], args[4]) ? "OK" : "Failed";
    }
}

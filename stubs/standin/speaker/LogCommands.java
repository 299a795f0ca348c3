package standin.speaker;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The stand-in speaker's log commands (the app's LogSender): prepareLog[:private] makes its log
 * (every command it received; :private adds its status), prepareSlaveLog:<host:port> makes one of
 * its slaves' logs, each answering "200" when ready, and getLogFile answers the logs made.
 */
public class LogCommands implements CommandHandler {

    /** The logs made, by speaker address. */
    private final Map<String, String> prepared = new LinkedHashMap<>();

    @Override
    public String handle(Speaker s, String c) {
        if (c.equals("prepareLog") || c.equals("prepareLog:private")) {
            prepared.put(s.address(), log(s) + (c.endsWith(":private") ? "status " + s.statusJson() + "\n" : ""));
            return "200";
        }
        if (c.startsWith("prepareSlaveLog:")) {
            for (Speaker slave : s.slaves) {
                if (slave.address().equals(c.substring("prepareSlaveLog:".length()))) {
                    prepared.put(slave.address(), log(slave));
                    return "200";
                }
            }
            return "failed";
        }
        if (c.equals("getLogFile")) {
            return String.join("", prepared.values());
        }
        return null;
    }

    private static String log(Speaker s) {
        return "log of " + s.name + "\n" + String.join("\n", s.commands) + "\n";
    }
}

package standin.speaker;

/**
 * The stand-in speaker's log commands (the app's LogSender): prepareLog[:private] makes its log
 * (every command it received; :private adds its status), prepareSlaveLog:<host:port> adds one of
 * its slaves' logs, each answering "200" when ready, and getLogFile answers the logs made.
 */
public class LogCommands implements CommandHandler {

    private final StringBuilder prepared = new StringBuilder();

    @Override
    public String handle(Speaker s, String c) {
        if (c.equals("prepareLog") || c.equals("prepareLog:private")) {
            prepared.setLength(0);
            append(s);
            if (c.endsWith(":private")) {
                prepared.append("status ").append(s.statusJson()).append('\n');
            }
            return "200";
        }
        if (c.startsWith("prepareSlaveLog:")) {
            for (Speaker slave : s.slaves) {
                if (slave.address().equals(c.substring("prepareSlaveLog:".length()))) {
                    append(slave);
                    return "200";
                }
            }
            return "failed";
        }
        if (c.equals("getLogFile")) {
            return prepared.toString();
        }
        return null;
    }

    private void append(Speaker s) {
        prepared.append("log of ").append(s.name).append('\n');
        for (String command : s.commands) {
            prepared.append(command).append('\n');
        }
    }
}

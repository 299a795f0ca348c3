package standin.speaker;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in speaker part: its Bluetooth transmitter (a device, not rebuilt). It keeps its server
 * port, the sinks it sees nearby, the ones it paired with (history, newest first) and the one it
 * is linked to, and answers the app's getbt* / startbt* ... commands from that state.
 */
public class BtTransmitterPart implements CommandHandler {

    /** A Bluetooth sink: a name, an address, and whether the speaker is linked to it. */
    public static class Sink {
        public final String name;
        public final String mac;
        public volatile boolean connected;

        public Sink(String name, String mac) {
            this.name = name;
            this.mac = mac;
        }
    }

    /** 0 = the server is stopped. */
    public volatile int serverPort;
    public final List<Sink> nearby = new CopyOnWriteArrayList<>();
    public final List<Sink> history = new CopyOnWriteArrayList<>();
    public final List<Sink> found = new CopyOnWriteArrayList<>();
    /** When the running discovery ends (ms), 0 = none ran. */
    public volatile long scanEnd;

    public BtTransmitterPart() {
        nearby.add(new Sink("Headphones", "00:1a:7d:da:71:01"));
        nearby.add(new Sink("Car Kit", "00:1a:7d:da:71:02"));
    }

    @Override
    public String handle(Speaker s, String c) throws Exception {
        if (c.equals("getbtstatus")) {
            return new JSONObject().put("server", serverPort > 0 ? 1 : 0).put("port", serverPort).toString();
        }
        if (c.startsWith("startbtserver:")) {
            serverPort = Integer.parseInt(c.substring(14));
            return "OK";
        }
        if (c.startsWith("stopbtserver:")) {
            serverPort = 0;
            return "OK";
        }
        if (c.equals("getbthistory")) {
            return list(history).toString();
        }
        if (c.startsWith("delbthistory:")) {
            history.remove(find(history, c.substring(13)));
            return "OK";
        }
        if (c.startsWith("startbtdiscovery:")) {
            // a scan of that many seconds; the sinks nearby show up at once
            scanEnd = System.currentTimeMillis() + 1000L * Integer.parseInt(c.substring(17));
            found.clear();
            found.addAll(nearby);
            return "OK";
        }
        if (c.equals("getbtdiscoveryresult")) {
            return list(found).put("scanning", System.currentTimeMillis() < scanEnd ? 1 : 0).toString();
        }
        if (c.equals("clearbtdiscoveryresult")) {
            found.clear();
            return "OK";
        }
        if (c.startsWith("connectbta2dpsynk:")) {
            Sink sink = find(found, c.substring(18));
            if (sink == null) {
                sink = find(history, c.substring(18));
            }
            if (sink == null) {
                return "Failed";
            }
            for (Sink other : history) {
                other.connected = false;
            }
            sink.connected = true;
            history.remove(sink);
            history.add(0, sink);
            return "OK";
        }
        if (c.startsWith("disconnectbta2dpsynk:")) {
            Sink sink = find(history, c.substring(21));
            if (sink != null) {
                sink.connected = false;
            }
            return "OK";
        }
        if (c.equals("getbtpairstatus")) {
            for (Sink sink : history) {
                if (sink.connected) {
                    return new JSONObject().put("connected", 1).put("mac", sink.mac).toString();
                }
            }
            return new JSONObject().put("connected", 0).toString();
        }
        return null;
    }

    private static Sink find(List<Sink> sinks, String mac) {
        for (Sink sink : sinks) {
            if (sink.mac.equalsIgnoreCase(mac)) {
                return sink;
            }
        }
        return null;
    }

    private static JSONObject list(List<Sink> sinks) throws JSONException {
        JSONArray list = new JSONArray();
        for (Sink sink : sinks) {
            list.put(new JSONObject().put("name", sink.name).put("mac", sink.mac).put("connected", sink.connected ? 1 : 0));
        }
        return new JSONObject().put("list", list);
    }
}

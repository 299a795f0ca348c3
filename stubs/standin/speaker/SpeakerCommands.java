package standin.speaker;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stand-in speaker's status, Wi-Fi, multiroom and maintenance commands (the speaker commands
 * of the app's DeviceCommands, DeviceConnector, MultiroomApi, MultiroomApi2, EasyLinkStopper).
 */
class SpeakerCommands implements CommandHandler {

    /** The result a join reports once its first "PROCESS" has been polled. */
    private String joinResult = "";

    @Override
    public void status(Speaker s, JSONObject json) throws JSONException {
        json.put("uuid", s.uuid).put("name", s.name).put("friendlyName", s.name)
                .put("groupName", s.groupName).put("typeName", s.typeName).put("model", s.model)
                .put("ip", s.address()).put("volume", String.valueOf(s.volume))
                .put("state", s.state).put("mode", s.mode).put("ssid", s.ssid)
                .put("wifiChannel", s.wifiChannel);
    }

    @Override
    public String handle(Speaker s, String c) throws Exception {
        if (c.equals("getStatus") || c.equals("getStatusEx") || c.equals("getDebugInfo")) {
            return s.statusJson();
        }
        if (c.startsWith("getStatus:ip:")) {
            Speaker slave = slave(s, rest(c, "getStatus:ip:"));
            return slave == null ? "failed" : slave.statusJson();
        }
        if (c.equals("wlanGetApListEx")) {
            JSONArray list = new JSONArray();
            for (Speaker.AccessPoint ap : s.aps) {
                boolean open = ap.password.isEmpty();
                list.put(new JSONObject().put("ssid", Speaker.hex(ap.ssid)).put("bssid", ap.bssid)
                        .put("auth", open ? "OPEN" : "WPA2PSK").put("encry", open ? "NONE" : "AES")
                        .put("channel", ap.channel).put("rssi", ap.rssi).put("extch", 0));
            }
            return new JSONObject().put("aplist", list).toString();
        }
        if (c.startsWith("wlanConnectApEx:")) {
            Map<String, String> p = params(rest(c, "wlanConnectApEx:"));
            joinResult = "FAIL";
            for (Speaker.AccessPoint ap : s.aps) {
                if (ap.ssid.equals(Speaker.unhex(p.get("ssid")))
                        && ap.password.equals(Speaker.unhex(p.get("pwd")))) {
                    joinResult = "OK";
                    s.joinedAp = ap.ssid;
                }
            }
            s.connectState = "PROCESS";
            return "OK";
        }
        if (c.equals("wlanGetConnectState")) {
            String state = s.connectState;
            if (state.equals("PROCESS")) {
                s.connectState = joinResult;
            }
            return state;
        }
        if (c.equals("getNetwork")) {
            return new JSONObject().put("securemode", s.psk.isEmpty() ? "0" : "1").put("psk", s.psk).toString();
        }
        if (c.startsWith("setNetwork:")) {
            String[] p = rest(c, "setNetwork:").split(":", 2);
            s.psk = p[0].equals("1") ? decode(p[1]) : "";
            return "OK";
        }
        if (c.startsWith("setSSID:")) {
            s.ssid = decode(rest(c, "setSSID:"));
            return "OK";
        }
        if (c.startsWith("setDeviceName:")) {
            s.name = decode(rest(c, "setDeviceName:"));
            return "OK";
        }
        if (c.startsWith("setHexDeviceName:")) {
            s.name = Speaker.unhex(rest(c, "setHexDeviceName:"));
            return "OK";
        }
        if (c.startsWith("ConnectMasterAp:")) {
            return join(s, params(rest(c, "ConnectMasterAp:")));
        }
        if (c.startsWith("multiroom:")) {
            return multiroom(s, rest(c, "multiroom:"));
        }
        if (c.equals("reboot")) {
            s.reboots++;
            s.part(RebootPart.class).rebooted(s);
            return "OK";
        }
        if (c.equals("restoreToDefault")) {
            s.factoryResets++;
            s.name = s.factoryName;
            s.groupName = "";
            s.psk = "";
            s.language = "en";
            s.shutdown = -1;
            s.weatherLocation = "";
            return "OK";
        }
        if (c.startsWith("setLanguage:")) {
            s.language = rest(c, "setLanguage:");
            return "OK";
        }
        if (c.startsWith("setPlayerCmd:switchmode:")) {
            s.mode = rest(c, "setPlayerCmd:switchmode:");
            return "OK";
        }
        if (c.equals("StartCheck")) {
            s.startChecks++;
            return "OK";
        }
        if (c.startsWith("MCUKeyShortClick:")) {
            s.mcuKeys.add(Integer.parseInt(rest(c, "MCUKeyShortClick:")));
            return "OK";
        }
        if (c.startsWith("setShutdown:")) {
            s.shutdown = Integer.parseInt(rest(c, "setShutdown:"));
            return "OK";
        }
        if (c.equals("getShutdown")) {
            return String.valueOf(s.shutdown);
        }
        if (c.startsWith("timeSync:")) {
            s.time = rest(c, "timeSync:");
            return "OK";
        }
        if (c.startsWith("setGroupName:")) {
            s.groupName = decode(rest(c, "setGroupName:"));
            return "OK";
        }
        if (c.equals("getWeatherInfo")) {
            return new JSONObject().put("zipcode", s.weatherLocation).put("status", "").toString();
        }
        if (c.startsWith("setWeatherLocation:")) {
            String city = rest(c, "setWeatherLocation:");
            s.weatherLocation = decode(city.endsWith(":") ? city.substring(0, city.length() - 1) : city);
            // status carries an error text; empty means done
            return new JSONObject().put("status", "").toString();
        }
        if (c.equals("EasyLinkResponseStop")) {
            s.easyLinkStopped = true;
            return "OK";
        }
        return null;
    }

    /** multiroom:... commands, sent to a master. */
    private String multiroom(Speaker s, String c) throws Exception {
        if (c.equals("getSlaveList")) {
            JSONArray list = new JSONArray();
            for (Speaker slave : s.slaves) {
                list.put(new JSONObject().put("ip", slave.address()).put("mask", slave.masked ? "1" : "0")
                        .put("version", slave.version).put("uuid", slave.uuid).put("name", slave.name)
                        .put("ssid", slave.ssid).put("volume", slave.volume).put("mute", slave.muted ? "1" : "0")
                        .put("channel", slave.channel));
            }
            return new JSONObject().put("slaves", list.length()).put("slave_list", list).toString();
        }
        if (c.equals("Ungroup")) {
            if (s.master != null) {
                leave(s);
            }
            for (Speaker slave : s.slaves) {
                leave(slave);
            }
            return "OK";
        }
        if (c.startsWith("ConnnectAP:")) {
            String r = rest(c, "ConnnectAP:");
            int at = r.indexOf(":ConnectMasterAp:");
            Speaker slave = slave(s, r.substring(0, at));
            return slave == null ? "failed" : join(slave, params(r.substring(at + ":ConnectMasterAp:".length())));
        }
        String[] cmds = {"SlaveMask:", "SlaveUnMask:", "SlaveKickout:", "SlaveVolume:", "SlaveChannel:", "SlaveDeviceName:"};
        for (String cmd : cmds) {
            if (!c.startsWith(cmd)) {
                continue;
            }
            String r = rest(c, cmd);
            // the slave's address, then ":value" for the last three
            boolean valued = cmd.startsWith("SlaveVolume") || cmd.startsWith("SlaveChannel") || cmd.startsWith("SlaveDeviceName");
            Speaker slave = slave(s, valued ? r.substring(0, r.lastIndexOf(':')) : r);
            if (slave == null) {
                return "failed";
            }
            String value = r.substring(r.lastIndexOf(':') + 1);
            switch (cmd) {
                case "SlaveMask:": slave.masked = true; break;
                case "SlaveUnMask:": slave.masked = false; break;
                case "SlaveKickout:": leave(slave); break;
                case "SlaveVolume:": slave.volume = Integer.parseInt(value); break;
                case "SlaveChannel:": slave.channel = Integer.parseInt(value); break;
                default: slave.name = decode(value);
            }
            return "OK";
        }
        return null;
    }

    /**
     * ConnectMasterAp: the speaker joins the master whose hotspot the parameters name; a speaker
     * on its own stops being a renderer then (a slave moving to another master was none).
     */
    private static String join(Speaker s, Map<String, String> p) {
        String ssid = Speaker.unhex(p.get("ssid"));
        for (Speaker m : Speaker.all()) {
            if (m != s && m.master == null && m.ssid.equals(ssid)) {
                if (!m.psk.equals(Speaker.unhex(p.get("pwd")))) {
                    return "failed";
                }
                Speaker old = s.master;
                s.master = m;
                m.slaves.add(s);
                if (old == null) {
                    s.part(UpnpPart.class).byebye(s);
                } else {
                    old.slaves.remove(s);
                    s.masked = false;
                }
                return "OK";
            }
        }
        return "failed";
    }

    /** The slave leaves its group and is a renderer of its own again. */
    private static void leave(Speaker slave) {
        Speaker m = slave.master;
        if (m != null) {
            m.slaves.remove(slave);
        }
        slave.master = null;
        slave.masked = false;
        slave.part(UpnpPart.class).alive(slave);
    }

    private static Speaker slave(Speaker master, String address) {
        for (Speaker slave : master.slaves) {
            if (slave.address().equals(address)) {
                return slave;
            }
        }
        return null;
    }

    private static String rest(String c, String prefix) {
        return c.substring(prefix.length());
    }

    /** key=value pairs separated by ':' (ssid=..:ch=..:pwd=..). */
    private static Map<String, String> params(String r) {
        Map<String, String> p = new HashMap<>();
        for (String kv : r.split(":")) {
            int eq = kv.indexOf('=');
            if (eq > 0) {
                p.put(kv.substring(0, eq), kv.substring(eq + 1));
            }
        }
        return p;
    }

    private static String decode(String s) throws Exception {
        return URLDecoder.decode(s, "UTF-8");
    }
}

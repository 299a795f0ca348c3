/*
 * Imitates the UPnP side of a speaker: one shared loopback SSDP thread answers searches for every
 * speaker that is not a slave, and each speaker's /upnp/ HTTP context serves its device and
 * service descriptions and runs SOAP actions against the queue, index and account fields under
 * Speaker.LOCK.
 */
package standin.speaker;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import standin.accounts.AccountServer;

/**
 * The stand-in speaker's UPnP side: it answers the SSDP search (one responder on 127.0.0.1 for
 * every running speaker but slaves, at ssdpAddress()), serves its MediaRenderer description with
 * the AVTransport, RenderingControl and PlayQueue services, answers their SOAP actions, and says
 * goodbye to whoever searched when it stops or joins a group as a slave (hello again once
 * released). It keeps the play queues it is given, the playing queue and index, and the accounts
 * it is logged in to, in the fields below.
 */
public class UpnpPart implements CommandHandler {

    static final String[][] SERVICES = {
            {"AVTransport", "Play InstanceID:ui4 Speed", "Pause InstanceID:ui4",
                    "GetTransportInfo InstanceID:ui4 >CurrentTransportState >CurrentTransportStatus >CurrentSpeed",
                    "GetMediaInfo InstanceID:ui4 >NrTracks:ui4 >CurrentURI >CurrentURIMetaData >PlayMedium"},
            {"RenderingControl", "SetVolume InstanceID:ui4 Channel DesiredVolume:ui2",
                    "GetControlDeviceInfo InstanceID:ui4 >MultiType >SlaveMask >Status >SlaveList"},
            {"PlayQueue", "CreateQueue QueueContext", "ReplaceQueue QueueContext", "AppendTracksInQueue QueueContext",
                    "AppendTracksInQueueEx QueueContext Direction:ui4 StartIndex:ui4", "DeleteQueue QueueName",
                    "BackUpQueue QueueContext", "PlayQueueWithIndex QueueName Index:ui4",
                    "GetQueueIndex QueueName >CurrentIndex:ui4", "SetQueueLoopMode LoopMode:ui4", "SetQueuePolicy QueueName",
                    "SetSongsRecord QueueName SongID Action", "BrowseQueue QueueName >QueueContext",
                    "UserLogin AccountSource UserName PassWord SavePass:ui4 Code Proxy >Result",
                    "UserLogout AccountSource >Result", "GetUserInfo AccountSource >Result"}};

    /** The queues by name: each its list information and tracks; backups apart. */
    public final Map<String, Queue> queues = new ConcurrentHashMap<>();
    public final Map<String, Queue> backups = new ConcurrentHashMap<>();
    /** The playing queue and its 1-based index. */
    public volatile String currentQueue = "";
    public volatile int currentIndex;
    public volatile int loopMode;
    public volatile String queuePolicy = "";
    /** SetSongsRecord calls, as "queue:songId:action". */
    public final List<String> songRecords = new CopyOnWriteArrayList<>();
    /** Account source -> user name logged in. */
    public final Map<String, String> accounts = new ConcurrentHashMap<>();

    private static Ssdp ssdp;

    /** host:port where the search is answered (ServerSettings.upnpSearchTarget). */
    public static synchronized String ssdpAddress() {
        try {
            if (ssdp == null) {
                ssdp = new Ssdp();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return "127.0.0.1:" + ssdp.socket.getLocalPort();
    }

    /** Serves the UPnP side and, as a speaker that powers on, announces itself to whoever searched. */
    @Override
    public void start(Speaker s) {
        ssdpAddress();
        s.server.createContext("/upnp/", ex -> serve(s, ex));
        ssdp.speakers.add(s);
        alive(s);
    }

    /** Tells whoever searched that it is a renderer of its own: it powered on, or left its group. */
    void alive(Speaker s) {
        ssdp.send(s, "NOTIFY * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\nCACHE-CONTROL: max-age=1800\r\nLOCATION: " + ssdp.location(s)
                + "\r\nNT: upnp:rootdevice\r\nNTS: ssdp:alive\r\nSERVER: Linux/1.0 UPnP/1.0 StandIn/1.0\r\nUSN: " + s.uuid
                + "::upnp:rootdevice\r\n\r\n", ssdp.searchers);
    }

    @Override
    public void stop(Speaker s) {
        ssdp.speakers.remove(s);
        byebye(s);
    }

    /** Tells whoever searched that it is no renderer of its own: it stops, or joined a group as a slave. */
    void byebye(Speaker s) {
        ssdp.send(s, "NOTIFY * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\nNT: upnp:rootdevice\r\nNTS: ssdp:byebye\r\n"
                + "USN: " + s.uuid + "::upnp:rootdevice\r\n\r\n", ssdp.searchers);
    }

    private void serve(Speaker s, HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String reply;
        int code = 200;
        if (path.equals("/upnp/description.xml")) {
            reply = description(s);
        } else if (path.endsWith(".xml")) {
            reply = scpd(path.substring(6, path.length() - 4));
        } else {
            String action = ex.getRequestHeaders().getFirst("SOAPACTION");
            action = action.substring(action.indexOf('#') + 1).replace("\"", "");
            try (InputStream in = ex.getRequestBody()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                in.transferTo(body);
                Map<String, String> inputs = new HashMap<>();
                Element call = (Element) parse(body.toString("UTF-8")).getElementsByTagNameNS("*", action).item(0);
                for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
                    if (n instanceof Element) {
                        inputs.put(n.getLocalName() != null ? n.getLocalName() : n.getNodeName(), n.getTextContent());
                    }
                }
                Map<String, String> outputs;
                synchronized (Speaker.LOCK) {
                    s.commands.add("upnp:" + action);
                    outputs = act(s, action, inputs);
                }
                StringBuilder xml = new StringBuilder("<u:" + action + "Response xmlns:u=\"" + type(path.substring(14)) + "\">");
                for (Map.Entry<String, String> out : outputs.entrySet()) {
                    xml.append('<').append(out.getKey()).append('>').append(escape(out.getValue())).append("</").append(out.getKey()).append('>');
                }
                reply = envelope(xml.append("</u:").append(action).append("Response>").toString());
            } catch (Exception e) {
                code = 500;
                // Any failure, whether an unknown action, a missing or bad argument, or a parse
                // error, is reported as errorCode 501. UPnP reserves 401 for an invalid action and
                // 402 for invalid arguments.
                reply = envelope("<s:Fault><faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring><detail>"
                        + "<UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>501</errorCode><errorDescription>"
                        + escape(String.valueOf(e)) + "</errorDescription></UPnPError></detail></s:Fault>");
            }
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=\"utf-8\"");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Does one action and gives its outputs. */
    private Map<String, String> act(Speaker s, String action, Map<String, String> in) throws Exception {
        Map<String, String> out = new LinkedHashMap<>();
        // The InstanceID argument is ignored by every action here, unlike AVTransport and
        // RenderingControl devices, which reject an unknown instance with an error.
        switch (action) {
            case "Play":
                s.state = "play";
                break;
            case "Pause":
                s.state = "pause";
                break;
            case "GetTransportInfo":
                out.put("CurrentTransportState", s.state.equals("play") ? "PLAYING" : s.state.equals("pause") ? "PAUSED_PLAYBACK" : "STOPPED");
                out.put("CurrentTransportStatus", "OK");
                out.put("CurrentSpeed", "1");
                break;
            case "GetMediaInfo": {
                // the playing track of the playing queue: its URL and its metadata; the input it plays from
                Queue q = queues.get(currentQueue);
                Element track = q == null || currentIndex < 1 || currentIndex > q.tracks.size() ? null
                        : parse("<T>" + q.tracks.get(currentIndex - 1) + "</T>").getDocumentElement();
                Node metadata = track == null ? null : track.getElementsByTagName("Metadata").item(0);
                Node didl = metadata == null ? null : ((Element) metadata).getElementsByTagNameNS("*", "DIDL-Lite").item(0);
                out.put("NrTracks", q == null ? "0" : String.valueOf(q.tracks.size()));
                out.put("CurrentURI", track == null ? "" : track.getElementsByTagName("URL").item(0).getTextContent());
                out.put("CurrentURIMetaData", didl != null ? Queue.xml(didl) : metadata == null ? "" : metadata.getTextContent());
                out.put("PlayMedium", !s.mode.equals("wifi") ? s.mode.toUpperCase() : q == null ? "NONE" : "SONGLIST-NETWORK");
                break;
            }
            case "SetVolume":
                s.volume = Integer.parseInt(in.get("DesiredVolume"));
                break;
            case "GetControlDeviceInfo":
                out.put("MultiType", s.master == null ? "1" : "0");
                out.put("SlaveMask", s.masked ? "1" : "0");
                out.put("Status", s.statusJson());
                out.put("SlaveList", s.part(SpeakerCommands.class).handle(s, "multiroom:getSlaveList"));
                break;
            case "CreateQueue":
            case "ReplaceQueue": {
                Queue q = new Queue(in.get("QueueContext"));
                Queue old = queues.get(name(q.name));
                queues.put(name(q.name), old != null && q.name.equals("CurrentQueue") ? old.with(q.tracks) : q);
                break;
            }
            case "AppendTracksInQueue":
            case "AppendTracksInQueueEx": {
                Queue q = new Queue(in.get("QueueContext"));
                Queue into = queues.computeIfAbsent(name(q.name), k -> q.with(new ArrayList<>()));
                int at = into.tracks.size();
                if (action.endsWith("Ex")) {
                    int base = "1".equals(in.get("Direction")) && name(q.name).equals(currentQueue) ? currentIndex : 0;
                    at = Math.max(0, Math.min(into.tracks.size(), base + Integer.parseInt(in.get("StartIndex")) - 1));
                }
                into.tracks.addAll(at, q.tracks);
                break;
            }
            case "DeleteQueue":
                queues.remove(name(in.get("QueueName")));
                break;
            case "BackUpQueue": {
                Queue q = new Queue(in.get("QueueContext"));
                backups.put(q.name, q);
                break;
            }
            case "PlayQueueWithIndex": {
                Queue q = queues.get(name(in.get("QueueName")));
                int index = Integer.parseInt(in.get("Index"));
                if (q == null || index < 1 || index > q.tracks.size()) {
                    throw new IllegalArgumentException("no track " + index + " in " + in.get("QueueName"));
                }
                currentQueue = name(in.get("QueueName"));
                currentIndex = index;
                s.state = "play";
                s.mode = "wifi";
                break;
            }
            case "GetQueueIndex":
                out.put("CurrentIndex", name(in.get("QueueName")).equals(currentQueue) ? String.valueOf(currentIndex) : "0");
                break;
            case "SetQueueLoopMode":
                loopMode = Integer.parseInt(in.get("LoopMode"));
                break;
            case "SetQueuePolicy":
                queuePolicy = in.get("QueueName");
                break;
            case "SetSongsRecord":
                songRecords.add(in.get("QueueName") + ":" + in.get("SongID") + ":" + in.get("Action"));
                break;
            case "BrowseQueue": {
                Queue q = queues.get(name(in.get("QueueName")));
                out.put("QueueContext", q == null ? "" : q.context());
                break;
            }
            case "UserLogin":
                if (in.get("UserName").isEmpty() || in.get("PassWord").isEmpty()) {
                    throw new IllegalArgumentException("no user name or password");
                }
                // A source the account stand-in serves takes its answer; refused, nobody is signed in
                JSONObject login = AccountServer.login(in.get("AccountSource"), in.get("UserName"), in.get("PassWord"));
                if (login == null || login.getString("code").equals("0")) {
                    accounts.put(in.get("AccountSource"), in.get("UserName"));
                }
                out.put("Result", login == null ? "OK" : login.toString());
                break;
            case "UserLogout":
                out.put("Result", accounts.remove(in.get("AccountSource")) != null ? "OK" : "not login");
                break;
            case "GetUserInfo": {
                String user = accounts.get(in.get("AccountSource"));
                out.put("Result", user == null ? "{\"status\":\"not login\"}" : account(in.get("AccountSource"), user)
                        .put("msg", "login").put("user", user).toString());
                break;
            }
            default:
                throw new IllegalArgumentException("no action " + action);
        }
        return out;
    }

    /** The account as the speaker reports it (status "Auto_Define", user name, id, session, plan). */
    private static JSONObject account(String source, String user) throws Exception {
        JSONObject a = AccountServer.account(source, user);
        JSONObject info = new JSONObject().put("status", "Auto_Define").put("userName", user);
        for (String key : new String[]{"userId", "sessionId", "accountDetail"}) {
            info.put(key, a == null ? "" : a.getString(key));
        }
        return info;
    }

    /** "CurrentQueue" is the playing queue. */
    private String name(String queue) {
        return "CurrentQueue".equals(queue) && !currentQueue.isEmpty() ? currentQueue : queue;
    }

    private static String description(Speaker s) {
        StringBuilder services = new StringBuilder();
        for (String[] service : SERVICES) {
            services.append("<service><serviceType>").append(type(service[0])).append("</serviceType><serviceId>urn:upnp-org:serviceId:")
                    .append(service[0]).append("</serviceId><SCPDURL>/upnp/").append(service[0]).append(".xml</SCPDURL><controlURL>/upnp/control/")
                    .append(service[0]).append("</controlURL><eventSubURL>/upnp/event/").append(service[0]).append("</eventSubURL></service>");
        }
        return "<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\"><specVersion><major>1</major><minor>0</minor></specVersion>"
                + "<device><deviceType>urn:schemas-upnp-org:device:MediaRenderer:1</deviceType><friendlyName>" + escape(s.name)
                + "</friendlyName><manufacturer>Stand-in</manufacturer><modelName>" + escape(s.model) + "</modelName><UDN>" + s.uuid
                + "</UDN><serviceList>" + services + "</serviceList></device></root>";
    }

    /** The service description: each action's arguments ("Name", "Name:type", ">Out" for outputs). */
    private static String scpd(String name) {
        StringBuilder actions = new StringBuilder();
        Map<String, String> variables = new LinkedHashMap<>();
        for (String[] service : SERVICES) {
            for (int a = 1; service[0].equals(name) && a < service.length; a++) {
                String[] words = service[a].split(" ");
                actions.append("<action><name>").append(words[0]).append("</name><argumentList>");
                for (int w = 1; w < words.length; w++) {
                    boolean out = words[w].startsWith(">");
                    String[] arg = words[w].substring(out ? 1 : 0).split(":");
                    variables.put("A_ARG_TYPE_" + arg[0], arg.length > 1 ? arg[1] : "string");
                    actions.append("<argument><name>").append(arg[0]).append("</name><direction>").append(out ? "out" : "in")
                            .append("</direction><relatedStateVariable>A_ARG_TYPE_").append(arg[0]).append("</relatedStateVariable></argument>");
                }
                actions.append("</argumentList></action>");
            }
        }
        StringBuilder table = new StringBuilder();
        for (Map.Entry<String, String> v : variables.entrySet()) {
            table.append("<stateVariable sendEvents=\"no\"><name>").append(v.getKey()).append("</name><dataType>").append(v.getValue()).append("</dataType></stateVariable>");
        }
        return "<?xml version=\"1.0\"?><scpd xmlns=\"urn:schemas-upnp-org:service-1-0\"><specVersion><major>1</major><minor>0</minor></specVersion><actionList>"
                + actions + "</actionList><serviceStateTable>" + table + "</serviceStateTable></scpd>";
    }

    private static String type(String service) {
        return "urn:schemas-upnp-org:service:" + service + ":1";
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" "
                + "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>" + body + "</s:Body></s:Envelope>";
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static Document parse(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }

    /** A play queue: its name, list information and tracks (each the inner XML of a TrackN element). */
    public static class Queue {
        public final String name;
        final String listInfo;
        public final List<String> tracks;

        Queue(String name, String listInfo, List<String> tracks) {
            this.name = name;
            this.listInfo = listInfo;
            this.tracks = tracks;
        }

        Queue(String context) throws Exception {
            Document doc = parse(context);
            name = doc.getElementsByTagName("ListName").item(0).getTextContent();
            Node info = doc.getElementsByTagName("ListInfo").item(0);
            listInfo = info == null ? "<ListInfo/>" : xml(info);
            tracks = new ArrayList<>();
            NodeList lists = doc.getElementsByTagName("Tracks");
            for (Node n = lists.getLength() == 0 ? null : lists.item(0).getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    StringBuilder inner = new StringBuilder();
                    for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
                        inner.append(xml(c));
                    }
                    tracks.add(inner.toString());
                }
            }
        }

        Queue with(List<String> newTracks) {
            return new Queue(name, listInfo, new CopyOnWriteArrayList<>(newTracks));
        }

        /** The queue as a context, as BrowseQueue answers it. */
        public String context() {
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" ?><PlayList><ListName>" + escape(name) + "</ListName>" + listInfo + "<Tracks>");
            for (int i = 0; i < tracks.size(); i++) {
                xml.append("<Track").append(i + 1).append('>').append(tracks.get(i)).append("</Track").append(i + 1).append('>');
            }
            return xml.append("</Tracks></PlayList>").toString();
        }

        private static String xml(Node node) throws Exception {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter out = new StringWriter();
            t.transform(new DOMSource(node), new StreamResult(out));
            return out.toString();
        }
    }

    /** The SSDP responder of all stand-in speakers: answers M-SEARCH with each one's description URL. */
    static class Ssdp extends Thread {
        final DatagramSocket socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        final List<Speaker> speakers = new CopyOnWriteArrayList<>();
        final Set<SocketAddress> searchers = ConcurrentHashMap.newKeySet();

        Ssdp() throws IOException {
            super("ssdp stand-in");
            setDaemon(true);
            start();
        }

        @Override
        public void run() {
            byte[] buffer = new byte[2048];
            while (true) {
                try {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    socket.receive(packet);
                    String request = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                    // Any M-SEARCH gets an answer for upnp:rootdevice straight away, whatever ST
                    // it asks for and without waiting out MX. A UPnP device answers only search
                    // targets it matches and spreads its replies over MX seconds.
                    if (request.startsWith("M-SEARCH")) {
                        searchers.add(packet.getSocketAddress());
                        for (Speaker s : speakers) {
                            if (s.master != null) {
                                continue; // a slave is no renderer of its own and answers no search
                            }
                            send(s, "HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\nLOCATION: " + location(s)
                                    + "\r\nSERVER: Linux/1.0 UPnP/1.0 StandIn/1.0\r\nST: upnp:rootdevice\r\nUSN: "
                                    + s.uuid + "::upnp:rootdevice\r\n\r\n", Set.of(packet.getSocketAddress()));
                        }
                    }
                } catch (IOException e) {
                    return;
                }
            }
        }

        String location(Speaker s) {
            return "http://" + s.address() + "/upnp/description.xml";
        }

        void send(Speaker s, String message, Set<SocketAddress> to) {
            byte[] bytes = message.getBytes(StandardCharsets.UTF_8);
            for (SocketAddress address : to) {
                try {
                    socket.send(new DatagramPacket(bytes, bytes.length, address));
                } catch (IOException e) {
                    // the searcher has gone
                }
            }
        }
    }
}

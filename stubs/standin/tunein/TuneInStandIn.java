/*
 * Imitates the TuneIn OPML directory from a local OPML file, with one HTTP handler on a free
 * loopback port that picks Browse, Search or Tune by path.
 */
package standin.tunein;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the TuneIn OPML directory, on this machine. It serves the tree in tunein.opml
 * beside this file: Browse.ashx (the top page, or the page of outline id=...), Search.ashx?query=
 * (the stations whose name holds the query) and Tune.ashx?id= (a station's stream address as the
 * first line of a text reply). The URL of every outline points back at the stand-in.
 */
public class TuneInStandIn {

    private final Element root;
    private String base;

    TuneInStandIn(Element root) {
        this.root = root;
    }

    /** Starts the stand-in on a free local port and returns its base address. */
    public static String start() throws Exception {
        Element body = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("stubs/standin/tunein/tunein.opml"))
                .getElementsByTagName("body").item(0);
        final TuneInStandIn dir = new TuneInStandIn(body);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        dir.base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            int code = 200;
            String reply;
            if (path.equals("/Browse.ashx")) {
                Element page = dir.find(dir.root, param(query, "id"));
                reply = page == null ? dir.opml("Not found", null, "400") : dir.opml(page.getAttribute("text"), page, "200");
            } else if (path.equals("/Search.ashx")) {
                reply = dir.search(String.valueOf(param(query, "query")));
            } else if (path.equals("/Tune.ashx") && dir.find(dir.root, param(query, "id")) != null) {
                reply = dir.base + "/stream/" + param(query, "id") + ".mp3\n";
            } else {
                code = 404;
                reply = "not found";
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(code, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return dir.base;
    }

    /** The outline with the given id under parent; parent itself for a null id. */
    private Element find(Element parent, String id) {
        if (id == null || id.equals(parent.getAttribute("id"))) {
            return parent;
        }
        for (Element child : children(parent)) {
            Element found = find(child, id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private String search(String query) {
        StringBuilder rows = new StringBuilder();
        NodeList all = root.getElementsByTagName("outline");
        for (int i = 0; i < all.getLength(); i++) {
            Element e = (Element) all.item(i);
            if (e.getAttribute("type").equals("audio")
                    && e.getAttribute("text").toLowerCase().contains(query.toLowerCase())) {
                rows.append(outline(e));
            }
        }
        if (rows.length() == 0) {
            rows.append("<outline type=\"text\" text=\"No stations or shows available\"/>");
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><opml version=\"1\"><head><title>Search results</title>"
                + "<status>200</status></head><body>" + rows + "</body></opml>";
    }

    private String opml(String title, Element page, String status) {
        StringBuilder rows = new StringBuilder();
        if (page != null) {
            for (Element child : children(page)) {
                rows.append(outline(child));
            }
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><opml version=\"1\"><head><title>" + esc(title)
                + "</title><status>" + status + "</status></head><body>" + rows + "</body></opml>";
    }

    private String outline(Element e) {
        String type = e.getAttribute("type");
        String id = e.getAttribute("id");
        StringBuilder s = new StringBuilder("<outline type=\"" + type + "\" text=\"" + esc(e.getAttribute("text")) + "\"");
        if (type.equals("link")) {
            s.append(" URL=\"").append(esc(base + "/Browse.ashx?id=" + id)).append("\" key=\"").append(id).append("\"");
        } else if (type.equals("audio")) {
            s.append(" URL=\"").append(esc(base + "/Tune.ashx?id=" + id)).append("\" guide_id=\"").append(id)
                    .append("\" subtext=\"").append(esc(e.getAttribute("subtext"))).append("\"");
        }
        return s.append("/>").toString();
    }

    private static List<Element> children(Element parent) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                list.add((Element) n);
            }
        }
        return list;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }

    private static String param(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv[0].equals(name) && kv.length > 1) {
                    try {
                        return URLDecoder.decode(kv[1], "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        return kv[1];
                    }
                }
            }
        }
        return null;
    }
}

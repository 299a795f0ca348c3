package standin.speaker;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.security.MessageDigest;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;

import standin.update.UpdateServer;

/**
 * The stand-in speaker's firmware: its running image (version, build, release), the update server
 * it names (GetUpdateServer), its own upgrade from an update server or from the phone
 * (getMvRemoteUpdateStart[:baseUrl], followed with getMvRomDownloadStatus), the older check-based
 * upgrade (getMvRemoteUpdateStartCheck, getMvRemoteUpdateStatus, getMvRomBurnPrecent) and its
 * silent-upgrade window (setMvRemoteSilenceOTATime). It fetches products.xml, its product.xml and
 * the image, checks the image against md5.txt, and only then "writes" it and reboots on it.
 */
public class FirmwarePart implements CommandHandler {
    public volatile String version = "4.2.8000", build = "ff31f004.4.2.8000", release = "8000";
    /** The upgrade run: getMvRomDownloadStatus's status (0 none ... 6 done), sizes, and the old step code. */
    public volatile int status, total, downloaded, written, step, burnPercent;
    public volatile boolean running;
    /** The base URL the last upgrade fetched from, and the silent-upgrade window as sent ("" = none). */
    public volatile String fetchedFrom = "", silenceWindow = "";
    private String uuid8 = "", offerFor;
    private String[] offer;

    @Override
    public void start(Speaker s) throws IOException {
        uuid8 = s.uuid.replaceAll("\\s*", "").substring(0, 8);
        UpdateServer.start().register(uuid8, s.model);
    }

    @Override
    public void status(Speaker s, JSONObject json) throws JSONException {
        String[] offer = offer(s);
        json.put("firmware", version).put("build", build).put("release", release).put("release_type", "release")
                .put("hardware", "A31").put("NewVer", offer == null ? "0" : offer[0])
                .put("new_build", offer == null ? "" : offer[1]).put("VersionUpdate", offer == null ? "0" : "1");
    }

    @Override
    public String handle(final Speaker s, String c) throws Exception {
        if (c.equals("GetUpdateServer")) {
            return UpdateServer.start().baseUrl();
        }
        if (c.startsWith("setMvRemoteSilenceOTATime:")) {
            silenceWindow = URLDecoder.decode(c.substring(26), "UTF-8");
            return "OK";
        }
        if (c.equals("getMvRemoteUpdateStart") || c.startsWith("getMvRemoteUpdateStart:")) {
            final String base = c.indexOf(':') > 0 ? URLDecoder.decode(c.substring(c.indexOf(':') + 1), "UTF-8") : UpdateServer.start().baseUrl();
            if (!running && offer(s) != null) {
                upgrade(s, base, false);
            }
            return "OK";
        }
        if (c.equals("getMvRomDownloadStatus")) {
            if (status == 0) {
                return "unknown command";
            }
            int count = status == 6 ? 1 : 0;
            return new JSONObject().put("status", status).put("tsize", total).put("dsize", downloaded)
                    .put("csize", 0).put("progress", 0).put("wsize", written).put("count", count).put("dcount", count)
                    .put("ver", version).toString();
        }
        if (c.equals("getMvRemoteUpdateStartCheck")) {
            if (!running) {
                step = 10;
                upgrade(s, UpdateServer.start().baseUrl(), true);
            }
            return "OK";
        }
        if (c.equals("getMvRemoteUpdateStatus")) {
            return String.valueOf(step);
        }
        if (c.equals("getMvRomBurnPrecent")) {
            return String.valueOf(burnPercent);
        }
        return null;
    }

    /** The newer version and build its update server offers, or null; asked once per running version. */
    private String[] offer(Speaker s) {
        if (!version.equals(offerFor)) {
            try {
                Document product = product(UpdateServer.start().baseUrl(), s);
                String newer = text(product, "version");
                offer = newer.equals(version) ? null : new String[]{newer, text(product, "build")};
            } catch (Exception e) {
                offer = null;
            }
            offerFor = version;
        }
        return offer;
    }

    private void upgrade(final Speaker s, final String base, final boolean checkOnly) {
        running = true;
        status = checkOnly ? status : 1;
        downloaded = written = burnPercent = 0;
        fetchedFrom = base;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Document product = product(base, s);
                    if (checkOnly && text(product, "version").equals(version)) {
                        step = 20;
                        return;
                    }
                    step = 25;
                    byte[] image = fetch(text(product, "ver-url"), true);
                    String md5 = new String(fetch(text(product, "md5-url"), false), "UTF-8").trim().split("\\s+")[0];
                    StringBuilder hex = new StringBuilder();
                    for (byte b : MessageDigest.getInstance("MD5").digest(image)) {
                        hex.append(String.format("%02x", b));
                    }
                    if (!hex.toString().equalsIgnoreCase(md5)) {
                        status = 2;
                        step = 31;
                        return;
                    }
                    step = 32;
                    Thread.sleep(300);
                    step = 40;
                    status = 3;
                    // The image is never stored: written and burnPercent only climb in four timed
                    // 300 ms steps to total and 100, whereas a speaker's upgrade writes the
                    // checked image to its flash before it reboots.
                    for (int i = 1; i <= 4; i++) {
                        Thread.sleep(300);
                        written = total * i / 4;
                        burnPercent = 25 * i;
                    }
                    version = text(product, "version");
                    build = text(product, "build");
                    release = text(product, "release");
                    status = 4;
                    Thread.sleep(300);
                    status = 6;
                    Thread.sleep(3000); // complete is reported a while before the reboot, as on a speaker
                    s.part(RebootPart.class).rebooted(s); // it boots the new image
                } catch (Exception e) {
                    status = 2;
                    step = 22;
                } finally {
                    running = false;
                }
            }
        }, "speaker firmware").start();
    }

    /** Its product.xml, found through the products.xml under base by its uuid and model. */
    private Document product(String base, Speaker s) throws Exception {
        Document products = xml(fetch(base + "/products.xml", false));
        String major = XPathFactory.newInstance().newXPath().evaluate(String.format(
                "/productList/product[UUID='%s'][productid='%s']/major-url", uuid8, s.model), products);
        return xml(fetch(major.trim(), false));
    }

    private byte[] fetch(String url, boolean image) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        if (conn.getResponseCode() != 200) {
            throw new IOException(url + ": " + conn.getResponseCode());
        }
        if (image) {
            total = conn.getContentLength();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = conn.getInputStream()) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                if (image) {
                    downloaded += n;
                }
            }
        }
        return out.toByteArray();
    }

    private static Document xml(byte[] bytes) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(bytes));
    }

    private static String text(Document doc, String tag) {
        return doc.getElementsByTagName(tag).item(0).getTextContent().trim();
    }
}

package standin.update;

import com.galsaza.utils.FirmwareUpdateWithApp.FirmwareDownloader2;
import com.galsaza.utils.FirmwareUpdateWithApp.Md5Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands for the speakers' firmware update server: it serves products.xml, each product's
 * product.xml, md5.txt and image over HTTP on this machine, from a small data set of two speaker
 * models; each stand-in speaker is listed in products.xml as it starts (register). The app reaches it through ServerSettings.firmwareUpdateServer(); the speaker stand-in
 * names it in its GetUpdateServer reply.
 */
public class UpdateServer {
    /** The newest image of the stand-in speaker's model (Speaker.model). */
    public static final String PRODUCT_ID = "FF31F004";
    public static final String VERSION = "4.2.9000", BUILD = "ff31f004.4.2.9000", RELEASE = "9000";
    /** The data set: per product id, its newest version, build and release. */
    static final String[][] PRODUCTS = {{PRODUCT_ID, VERSION, BUILD, RELEASE}, {"FF31F010", "4.1.7100", "ff31f010.4.1.7100", "7100"}};
    /** The speakers products.xml lists: first 8 characters of the uuid, product id. */
    private final List<String[]> speakers = new CopyOnWriteArrayList<>(Arrays.asList(new String[][]{{"0B7C12D4", "FF31F010"}}));

    private static UpdateServer instance;
    private final File root;
    private final Server server;
    private volatile boolean cutNext;

    public static synchronized UpdateServer start() throws IOException {
        if (instance == null) {
            instance = new UpdateServer();
        }
        return instance;
    }

    private UpdateServer() throws IOException {
        root = Files.createTempDirectory("update-server").toFile();
        server = new Server(root);
        publish();
    }

    /** Base URL of the products: products.xml is under it. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getPort() + "/wifi_audio_image_v2";
    }

    public String hostPort() {
        return "127.0.0.1:" + server.getPort();
    }

    /** Lists a speaker (as the maker does when it ships one): products.xml then names its product. */
    public void register(String uuid8, String productId) throws IOException {
        speakers.add(new String[]{uuid8, productId});
        publish();
    }

    /** Writes the data set: products.xml, then per product product.xml, the image and md5.txt. */
    public synchronized void publish() throws IOException {
        String base = baseUrl();
        StringBuilder list = new StringBuilder("<productList>\n");
        for (String[] d : speakers) {
            list.append("  <product><UUID>").append(d[0]).append("</UUID><productid>").append(d[1])
                    .append("</productid><major-url>").append(base).append('/').append(d[1]).append("/product.xml</major-url></product>\n");
        }
        for (String[] p : PRODUCTS) {
            String image = imageName(p[0], p[1]);
            StringBuilder bin = new StringBuilder("OE firmware image " + p[2] + "\nversion\n" + p[1] + "\nrelease\n" + p[3] + "\n");
            while (bin.length() < 48 * 1024) {
                bin.append(Integer.toHexString(bin.length() * 31 + 7));
            }
            write(p[0] + "/" + image, bin.toString());
            write(p[0] + "/md5.txt", Md5Utils.computeMd5(new File(root, "wifi_audio_image_v2/" + p[0] + "/" + image)) + "  " + image + "\n");
            write(p[0] + "/product.xml", "<product>\n  <md5-url>" + base + "/" + p[0] + "/md5.txt</md5-url>\n  <ver-url>" + base + "/"
                    + p[0] + "/" + image + "</ver-url>\n  <version>" + p[1] + "</version>\n  <build>" + p[2]
                    + "</build>\n  <release>" + p[3] + "</release>\n</product>\n");
        }
        write("products.xml", list.append("</productList>\n").toString());
    }

    public static String imageName(String productId, String version) {
        return productId.toLowerCase() + "_" + version + ".bin";
    }

    /** For a test: the next ranged fetch of an image stops half way, as a dropped connection would. */
    public void cutNextImageDownload() {
        cutNext = true;
    }

    /** For a test: md5.txt names a checksum the image does not have. */
    public void publishWrongChecksum() throws IOException {
        write(PRODUCT_ID + "/md5.txt", "0123456789abcdef0123456789abcdef  " + imageName(PRODUCT_ID, VERSION) + "\n");
    }

    private void write(String path, String text) throws IOException {
        File file = new File(root, "wifi_audio_image_v2/" + path);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.ISO_8859_1));
        }
    }

    private class Server extends FirmwareDownloader2 {
        Server(File root) throws IOException {
            super(0, root);
        }

        @Override
        protected void send(File file, boolean partial, InputStream in, OutputStream out, long count) throws IOException {
            if (cutNext && partial && file.getName().endsWith(".bin")) {
                cutNext = false;
                super.send(file, true, in, out, count / 2);
                throw new IOException("cut off");
            }
            super.send(file, partial, in, out, count);
        }
    }
}

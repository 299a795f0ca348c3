package standin.speaker;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in speaker part: the TCP link to its MCU (a device, not rebuilt), on a free port of
 * 127.0.0.1 that getStatus reports as "uartPort". It keeps bass and treble (0..8) and answers
 * the app's '&'-terminated commands: MCU+PAS+EQGETbass& and MCU+PAS+EQSETbass+NN& (treble alike)
 * are both answered with the value it then holds, as MCU+PAS+EQbass+NN&. A value out of range is
 * not taken.
 */
public class McuPart implements CommandHandler {

    private static final Pattern EQ = Pattern.compile("MCU\\+PAS\\+EQ(GET|SET)(bass|treble)(?:\\+(\\d+))?");

    public volatile int bass = 4;
    public volatile int treble = 4;
    /** Every command received on the link, as sent. */
    public final List<String> commands = new CopyOnWriteArrayList<>();
    private volatile ServerSocket socket;
    private final List<Socket> links = new CopyOnWriteArrayList<>();

    @Override
    public void status(Speaker s, JSONObject json) throws JSONException {
        if (socket != null) {
            json.put("uartPort", socket.getLocalPort());
        }
    }

    @Override
    public void start(Speaker s) throws IOException {
        final ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        socket = server;
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    Socket link = server.accept();
                    links.add(link);
                    Thread t = new Thread(() -> serve(link), "mcu " + s.name);
                    t.setDaemon(true);
                    t.start();
                }
            } catch (IOException closed) {
                // stopped
            }
        }, "mcu " + s.name);
        accept.setDaemon(true);
        accept.start();
    }

    @Override
    public void stop(Speaker s) {
        try {
            socket.close();
            for (Socket link : links) {
                link.close();
            }
        } catch (IOException e) {
            // already closed
        }
    }

    private void serve(Socket link) {
        try (Socket l = link) {
            InputStream in = l.getInputStream();
            OutputStream out = l.getOutputStream();
            StringBuilder command = new StringBuilder();
            for (int b; (b = in.read()) >= 0; ) {
                if (b != '&') {
                    command.append((char) b);
                    continue;
                }
                String reply = answer(command.toString());
                command.setLength(0);
                if (reply != null) {
                    out.write(reply.getBytes(StandardCharsets.UTF_8));
                    out.flush();
                }
            }
        } catch (IOException e) {
            // the link dropped
        }
        links.remove(link);
    }

    private synchronized String answer(String command) {
        commands.add(command);
        Matcher m = EQ.matcher(command);
        if (!m.matches()) {
            return null;
        }
        boolean isBass = m.group(2).equals("bass");
        if (m.group(1).equals("SET") && m.group(3) != null) {
            int value = Integer.parseInt(m.group(3));
            if (value >= 0 && value <= 8) {
                if (isBass) {
                    bass = value;
                } else {
                    treble = value;
                }
            }
        }
        return String.format("MCU+PAS+EQ%s+%02d&", m.group(2), isBass ? bass : treble);
    }
}

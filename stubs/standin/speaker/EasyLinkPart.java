package standin.speaker;

import org.json.JSONObject;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The stand-in speaker's EasyLink side (the setup of a speaker by the phone's broadcast of the
 * router's name and password). In setup mode (setupMode, as after its setup key) it takes the
 * phone's datagram {"ssid","pwd"}, which comes to one responder for all running speakers at
 * address(). Given the name and password of one of its access points it joins it and answers
 * {"uuid","ip","name"} every half second until EasyLinkResponseStop; a wrong password gets no
 * answer, as from a speaker that could not join.
 */
public class EasyLinkPart implements CommandHandler {

    /** Waits for a network, as after its setup key was pressed. */
    public volatile boolean setupMode;

    private static Responder responder;

    /** host:port the phone's EasyLink datagrams go to (ServerSettings.easyLink). */
    public static synchronized String address() {
        if (responder == null) {
            responder = new Responder();
            responder.start();
        }
        return "127.0.0.1:" + responder.socket.getLocalPort();
    }

    @Override
    public void start(Speaker s) {
        address();
        responder.speakers.add(s);
    }

    @Override
    public void stop(Speaker s) {
        responder.speakers.remove(s);
    }

    static class Responder extends Thread {
        final DatagramSocket socket;
        final List<Speaker> speakers = new CopyOnWriteArrayList<>();

        Responder() {
            super("EasyLink stand-in");
            setDaemon(true);
            try {
                socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void run() {
            DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
            while (true) {
                try {
                    socket.receive(packet);
                    JSONObject json = new JSONObject(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
                    for (Speaker s : speakers) {
                        EasyLinkPart part = s.part(EasyLinkPart.class);
                        for (Speaker.AccessPoint ap : s.aps) {
                            if (part.setupMode && ap.ssid.equals(json.getString("ssid")) && ap.password.equals(json.getString("pwd"))) {
                                part.setupMode = false;
                                s.joinedAp = ap.ssid;
                                s.easyLinkStopped = false;
                                answer(s, packet.getSocketAddress());
                            }
                        }
                    }
                } catch (Exception e) {
                    // a datagram that is not EasyLink's
                }
            }
        }

        private void answer(final Speaker s, final SocketAddress phone) {
            new Thread(() -> {
                try {
                    byte[] data = new JSONObject().put("uuid", s.uuid).put("ip", s.address()).put("name", s.name)
                            .toString().getBytes(StandardCharsets.UTF_8);
                    for (int i = 0; i < 120 && !s.easyLinkStopped; i++) {
                        socket.send(new DatagramPacket(data, data.length, phone));
                        Thread.sleep(500);
                    }
                } catch (Exception e) {
                    // the phone is gone
                }
            }).start();
        }
    }
}

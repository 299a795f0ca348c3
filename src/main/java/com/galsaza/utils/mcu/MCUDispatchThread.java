/*
 * Keeps one TCP link to a speaker's MCU. run() connects, starts a daemon reader thread, calls the
 * onConnected() hook, and then sends queued commands one by one as UTF-8 until an error. The
 * reader splits incoming bytes at '&' and turns bass or treble reports into EqValue events. When
 * the reader sees end of stream or an error, it interrupts the sender blocked in take(), so both
 * threads end and the socket closes.
 */
package com.galsaza.utils.mcu;

import com.galsaza.action.log.printer.Logger;
import com.galsaza.view.pagesdevcenter.equalizersettings.data.EqValue;
import com.galsaza.view.pagesdevcenter.equalizersettings.message.MessageCenter;
import com.galsaza.view.pagesdevcenter.equalizersettings.message.MessageEvent;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A TCP link to a speaker's MCU port. Commands wait in a queue until the link is up, then go out in
 * order; the speaker's reports ('&'-terminated) are read beside them and bass/treble values are
 * posted to MessageCenter as "object_eq" events. The thread ends when the link drops.
 */
public class MCUDispatchThread extends Thread {

    /**
     * With find() and $, the report must end with the value: "EQbass+12" posts Key_Bass with 12.
     */
    private static final Pattern EQ_REPORT = Pattern.compile("EQ(bass|treble)\\+(\\d+)$");

    private final String host;
    private final int port;
    private final BlockingQueue<String> commands = new LinkedBlockingQueue<>();

    public MCUDispatchThread(String deviceId, String deviceIp, int port) {
        super("mcu-" + deviceId);
        setDaemon(true);
        int colon = deviceIp.indexOf(':');
        // A "host:port" address keeps only the host; the port comes from the argument.
        this.host = colon < 0 ? deviceIp : deviceIp.substring(0, colon);
        this.port = port;
    }

    boolean linksTo(String deviceIp, int port) {
        int colon = deviceIp.indexOf(':');
        // True only for a live thread on the same host and port, so a dead link is never matched.
        return isAlive() && this.port == port && (colon < 0 ? deviceIp : deviceIp.substring(0, colon)).equals(host);
    }

    public void sendCommand(String command) {
        // The queue is unbounded, and commands added before the link is up wait and go out in
        // order. No terminator is added, so each command must carry its own.
        commands.add(command);
    }

    /** Runs on this thread once the link is up, before the queued commands go out. */
    public void onConnected() {
    }

    @Override
    public void run() {
        try (Socket socket = new Socket(host, port)) {
            startReader(socket.getInputStream());
            onConnected();
            OutputStream out = socket.getOutputStream();
            while (true) {
                // take() blocks until a command arrives; an interrupt from the reader ends the
                // loop through the catch.
                out.write(commands.take().getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (Exception e) {
            Logger.warn("MCU", getName() + " link to " + host + ":" + port + " ended: " + e);
        }
    }

    private void startReader(final InputStream in) {
        Thread reader = new Thread(getName() + "-reports") {
            @Override
            public void run() {
                StringBuilder message = new StringBuilder();
                try {
                    // Bytes map one-to-one onto chars while a report is collected.
                    for (int b; (b = in.read()) >= 0; ) {
                        if (b == '&') {
                            report(message.toString());
                            message.setLength(0);
                        } else {
                            message.append((char) b);
                        }
                    }
                } catch (Exception e) {
                    Logger.warn("MCU", getName() + " " + e);
                }
                // Wakes the sender from take(), so the link closes when the speaker side ends.
                MCUDispatchThread.this.interrupt();
            }
        };
        reader.setDaemon(true);
        reader.start();
    }

    private void report(String message) {
        Matcher m = EQ_REPORT.matcher(message);
        if (m.find()) {
            String key = m.group(1).equals("bass") ? "Key_Bass" : "Key_Treble";
            MessageCenter.getInstance().post(new MessageEvent("object_eq", new EqValue(key, Integer.parseInt(m.group(2)))));
        }
    }
}

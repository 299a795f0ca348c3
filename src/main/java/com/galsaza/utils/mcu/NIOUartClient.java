/*
 * Keeps a speaker's host and port and, on connect(), opens a TCP socket to them on a new
 * background thread, so the caller never waits on the network. The new channel replaces any
 * earlier one under the object's lock.
 */
package com.galsaza.utils.mcu;

import com.galsaza.action.log.printer.Logger;

import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;

/**
 * The TCP link to a speaker's MCU (UART) port. connect() opens it in the background.
 */
public class NIOUartClient {

    private final String uuid;
    private final String host;
    private final int port;
    private SocketChannel channel;

    public NIOUartClient(String uuid, String host, int port) {
        this.uuid = uuid;
        int colon = host.indexOf(':');
        // Anything from the first colon on is dropped and the port argument is used instead, so
        // "speaker:80" with port 9000 connects to speaker on 9000. host must not be null, since
        // indexOf is called on it.
        this.host = colon < 0 ? host : host.substring(0, colon);
        this.port = port;
    }

    public void connect() {
        new Thread("uart-" + uuid) {
            @Override
            public void run() {
                try {
                    SocketChannel opened = SocketChannel.open(new InetSocketAddress(host, port));
                    SocketChannel old;
                    synchronized (NIOUartClient.this) {
                        old = channel;
                        channel = opened;
                    }
                    // The old channel is closed outside the lock. A failed open only logs and
                    // leaves the current channel as it was.
                    if (old != null) old.close();
                } catch (Exception e) {
                    Logger.warn("UART", uuid + " cannot reach " + host + ":" + port + " " + e);
                }
            }
        }.start();
    }
}

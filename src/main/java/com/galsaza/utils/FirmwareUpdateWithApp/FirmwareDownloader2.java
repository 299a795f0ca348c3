/*
 * Runs a small HTTP/1.1 file server over a ServerSocket bound in the constructor. A daemon
 * acceptor thread takes connections until stop() closes the socket, and each connection gets its
 * own thread running handle(). handle() reads the request line and headers, maps the path inside
 * the canonical root, and answers 404, 416, 206 or 200. It then streams the bytes through send().
 * Every response sets Connection: close, so each socket serves one request.
 */
package com.galsaza.utils.FirmwareUpdateWithApp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The phone's own HTTP file server: it serves the firmware cache folder, so that a speaker told to
 * upgrade from http://phoneIp:port fetches products.xml, its product.xml and the image from the
 * phone. GET and HEAD, with single byte ranges.
 */
public class FirmwareDownloader2 {
    /**
     * Matches a single range in which either number may be empty, as in "bytes=500-" or
     * "bytes=-100".
     */
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");
    private final ServerSocket server;
    private final File root;

    public FirmwareDownloader2(int port, File root) throws IOException {
        // Made canonical so that the prefix check in handle() compares fully resolved paths.
        this.root = root.getCanonicalFile();
        server = new ServerSocket();
        try {
            // Lets the port be bound again soon after an earlier socket on it was closed.
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(port));
        } catch (IOException e) {
            // Closes the unbound socket so a failed bind does not leak it; the caller still gets
            // the exception.
            server.close();
            throw e;
        }
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                // After stop() closes the socket, accept() throws and isClosed() then ends this
                // loop.
                while (!server.isClosed()) {
                    try {
                        final Socket socket = server.accept();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                handle(socket);
                            }
                        }).start();
                    } catch (IOException e) {
                        // closed by stop()
                    }
                }
            }
        }, "firmware-server");
        // A daemon thread, so the acceptor does not keep the process alive.
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /**
     * With port 0 the system picks a free port, and this reports which one.
     */
    public int getPort() {
        return server.getLocalPort();
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void handle(Socket socket) {
        try (Socket s = socket) {
            // ISO-8859-1 maps each byte to one char, so header bytes are read exactly as sent.
            BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            // A null first line becomes "null", a one-element array, so the path falls back to
            // "/". That is the root folder, which is not a file and gets a 404.
            String[] request = String.valueOf(reader.readLine()).split(" ");
            String range = null;
            // Headers end at the blank line; if several Range headers come, the last one wins.
            for (String line; (line = reader.readLine()) != null && !line.isEmpty(); ) {
                if (line.toLowerCase().startsWith("range:")) {
                    range = line.substring(6).trim();
                }
            }
            OutputStream out = s.getOutputStream();
            // The query string is dropped and %-escapes decoded, so /a%20b.xml?x=1 names the file
            // "a b.xml".
            String path = request.length > 1 ? URLDecoder.decode(request[1].split("\\?")[0], "UTF-8") : "/";
            File file = new File(root, path).getCanonicalFile();
            // The target must be a regular file strictly inside root. A path like /../x resolves
            // outside root and gets a 404, as does root itself.
            if (!file.isFile() || !file.getPath().startsWith(root.getPath() + File.separator)) {
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            // Without a usable range, the whole file from 0 to length - 1 is sent.
            long length = file.length(), from = 0, to = length - 1;
            Matcher m = range == null ? null : RANGE.matcher(range);
            // A Range value that doesn't match the pattern, or an empty file, falls back to a 200
            // with the whole file.
            boolean partial = m != null && m.matches() && length > 0;
            if (partial) {
                if (m.group(1).isEmpty()) {
                    // Suffix form: on a 1000-byte file, bytes=-100 gives from 900 and to 999.
                    from = Math.max(0, length - Long.parseLong(m.group(2)));
                } else {
                    from = Long.parseLong(m.group(1));
                    // An end past the file is clipped: bytes=200-5000 on 1000 bytes gives 200-999,
                    // and bytes=500- gives 500-999.
                    to = m.group(2).isEmpty() ? to : Math.min(to, Long.parseLong(m.group(2)));
                }
                // A start at or past the end can't be served: bytes=1000- on a 1000-byte file gets
                // 416.
                if (from >= length) {
                    out.write(("HTTP/1.1 416 Range Not Satisfiable\r\nContent-Range: bytes */" + length
                            + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                    return;
                }
            }
            // Content-Length is to - from + 1; for an empty file that is -1 - 0 + 1 = 0.
            String head = (partial ? "HTTP/1.1 206 Partial Content\r\nContent-Range: bytes " + from + "-" + to + "/" + length
                    : "HTTP/1.1 200 OK") + "\r\nContent-Length: " + (to - from + 1)
                    + "\r\nAccept-Ranges: bytes\r\nContent-Type: application/octet-stream\r\nConnection: close\r\n\r\n";
            out.write(head.getBytes(StandardCharsets.ISO_8859_1));
            // HEAD gets the same headers but no body.
            if (!"HEAD".equals(request[0])) {
                try (InputStream in = new FileInputStream(file)) {
                    in.skip(from);
                    send(file, partial, in, out, to - from + 1);
                }
            }
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Copies count bytes of the file to the client; partial for a Range request. */
    protected void send(File file, boolean partial, InputStream in, OutputStream out, long count) throws IOException {
        byte[] buf = new byte[8192];
        // Each read is capped at what remains, so at most count bytes go out; the loop also stops
        // at end of file.
        for (int n; count > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, count))) > 0; count -= n) {
            out.write(buf, 0, n);
        }
    }
}

package com.galsaza.view.pageintercomview;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends a recorded voice request to speakers, over their HTTP server's /intercom address: a GET
 * asks whether a speaker can take a request (FREE, BUSY or NOMEMORY), a POST carries the audio
 * while it is recorded (16 kHz mono 16-bit PCM, of the given send type). start() completes the
 * request (the speaker takes it) and gets ready for the next; stop() and abort() drop it.
 */
public class IntercomAudioSender {

    private static final IntercomAudioSender instance = new IntercomAudioSender();

    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "intercom sender");
        t.setDaemon(true);
        return t;
    });
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private List<IntercomDevice> devices = new ArrayList<IntercomDevice>();
    private int sendType;
    private IntercomListener listener;
    private HttpURLConnection upload;
    private OutputStream out;

    public static IntercomAudioSender getInstance() {
        return instance;
    }

    public synchronized void setDevices(List<IntercomDevice> devices) {
        this.devices = new ArrayList<IntercomDevice>(devices);
    }

    public synchronized void setSendType(int sendType) {
        this.sendType = sendType;
    }

    /** Asks each active device of setDevices whether it can take a request; the answers go to the listener. */
    public synchronized void setListener(IntercomListener listener) {
        this.listener = listener;
        final List<IntercomDevice> asked = devices;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                for (IntercomDevice device : asked) {
                    if (device.active) {
                        ask(device);
                    }
                }
            }
        });
    }

    private void ask(IntercomDevice device) {
        HttpURLConnection c = null;
        try {
            c = (HttpURLConnection) new URL("http://" + device.address + "/intercom").openConnection();
            InputStream in = c.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[64];
            try {
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            device.status = body.toString("UTF-8").trim();
        } catch (IOException e) {
            Log.i("INTERCOM", "no answer from " + device.address + ": " + e);
            return;
        } finally {
            if (c != null) {
                c.disconnect();
            }
        }
        IntercomListener l = listener;
        if (l == null) {
            return;
        }
        if (device.status.contains("FREE")) {
            l.onFree(device);
        } else if (device.status.contains("NOMEMORY")) {
            l.onNoMemory(device);
        } else {
            l.onBusy(device);
        }
    }

    /** Opens the request to the device; the audio recorded so far goes first. */
    public synchronized void sendToDevice(IntercomDevice device) {
        closeUpload(false);
        try {
            upload = (HttpURLConnection) new URL("http://" + device.address + "/intercom?type=" + sendType).openConnection();
            upload.setDoOutput(true);
            upload.setChunkedStreamingMode(0);
            out = upload.getOutputStream();
            pending.writeTo(out);
        } catch (IOException e) {
            Log.i("INTERCOM", "cannot send to " + device.address + ": " + e);
            closeUpload(false);
        }
        pending.reset();
    }

    public synchronized void sendAudioData(byte[] buffer, int offset, int length) {
        if (out == null) {
            pending.write(buffer, offset, length);
            return;
        }
        try {
            out.write(buffer, offset, length);
        } catch (IOException e) {
            Log.i("INTERCOM", "send failed: " + e);
            closeUpload(false);
        }
    }

    /** The device is busy: the request is dropped. */
    public void abort() {
        stop();
    }

    /** Drops the request. */
    public synchronized void stop() {
        closeUpload(false);
        pending.reset();
    }

    /** Completes the request (the device takes the audio sent), and gets ready for the next. */
    public synchronized void start() {
        closeUpload(true);
        pending.reset();
    }

    private void closeUpload(boolean complete) {
        if (upload == null) {
            return;
        }
        try {
            if (complete) {
                out.close();
                Log.i("INTERCOM", "request sent: " + upload.getResponseCode());
            }
        } catch (IOException e) {
            Log.i("INTERCOM", "request not taken: " + e);
        }
        upload.disconnect();
        upload = null;
        out = null;
    }
}

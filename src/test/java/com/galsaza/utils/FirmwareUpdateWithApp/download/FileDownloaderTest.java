/*
 * Checks that a download from a port with nothing listening ends within 30 s, returns 0 and leaves
 * no file.
 */
package com.galsaza.utils.FirmwareUpdateWithApp.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.galsaza.app.WAApplication;

import java.io.File;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {

    /** A server that can't be reached: the download gives up after its tries and fetches nothing. */
    @Test
    public void anUnreachableServerEndsTheDownloadWithNothingFetched() throws Exception {
        // Binds a free port and closes the socket at once, so the port is known but nothing
        // accepts connections on it.
        int port;
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        String url = "http://127.0.0.1:" + port + "/image.bin";
        File dir = new File(WAApplication.instance.getCacheDir(), "download");
        // Starts at -1 so a download that never returns is told apart from one that returns 0.
        AtomicInteger fetched = new AtomicInteger(-1);
        Thread download = new Thread(() -> fetched.set(new FileDownloader(WAApplication.instance, url, dir, 1).download(url, dir.getName(), null)));
        download.start();
        // join returns after 30000 ms even if the thread runs on, and the isAlive check then
        // fails.
        download.join(30000);

        assertFalse(download.isAlive());
        assertEquals(0, fetched.get());
        assertFalse(new File(dir, "image.bin").exists());
    }
}

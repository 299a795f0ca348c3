/*
 * Downloads one URL to a local path over HttpURLConnection, on the caller's thread. It writes
 * first to a sibling .part file and renames it into place only after a full, size-checked read, so
 * a failed fetch never leaves a truncated file at the target. Progress and completion go to the
 * optional DownloadListener.
 */
package com.galsaza.utils.FirmwareUpdateWithApp;

import com.galsaza.utils.FirmwareUpdateWithApp.download.DownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Fetches one URL to a local file, in the calling thread. */
public class FirmwareDownloader {

    /** 0 when the file was fetched whole; -1 otherwise, and then the local file is left as it was. */
    public static int download(String localPath, String url, DownloadListener listener) {
        File part = new File(localPath + ".part");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(30 * 1000);
            conn.setReadTimeout(30 * 1000);
            // Asks for no compression, so the bytes read can be compared with Content-Length.
            conn.setRequestProperty("Accept-Encoding", "identity");
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return -1;
            }
            long expected = conn.getContentLengthLong(), size = 0;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; size += n) {
                    out.write(buf, 0, n);
                    if (listener != null) {
                        // size is advanced only after this body runs, so size + n is the running
                        // total: 8192 after the first full buffer.
                        listener.onProgress((int) size + n);
                    }
                }
            }
            // When the server gave a length (-1 means unknown), a short read fails; a failed
            // rename also fails.
            if (expected >= 0 && size != expected || !part.renameTo(new File(localPath))) {
                return -1;
            }
            if (listener != null) {
                listener.onComplete(localPath, new File(localPath).getParent());
            }
            return 0;
        } catch (Exception e) {
            return -1;
        } finally {
            // After a successful rename the .part file no longer exists, so this only removes what
            // a failed fetch left behind.
            part.delete();
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}

/*
 * A worker that downloads one fixed block of a shared file. Thread id n, counting from 1, owns the
 * bytes from blockSize*(n-1) to blockSize*n - 1, clipped to the content length. It writes through
 * a RandomAccessFile at its own offset. After every chunk it reports the bytes to FileDownloader
 * and saves its progress there, so a later thread with the same id and the saved done value
 * resumes where this one stopped. Callers poll isFinished() and getStatus().
 */
package com.galsaza.utils.FirmwareUpdateWithApp.download;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches one block of the file with an HTTP Range request, from where this thread stopped last
 * time, and writes it in place. A block that ends early leaves status -1, and the downloader
 * starts a new thread that resumes from the saved progress.
 */
public class DownloadThread extends Thread {
    private final FileDownloader downloader;
    private final URL url;
    private final File file;
    private final int blockSize;
    private final int threadId;
    private int done;
    private boolean finished;
    private int status;

    public DownloadThread(FileDownloader downloader, URL url, File file, int blockSize, Integer done, int threadId) {
        this.downloader = downloader;
        this.url = url;
        this.file = file;
        this.blockSize = blockSize;
        // A thread with no saved progress starts at the beginning of its block.
        this.done = done == null ? 0 : done;
        this.threadId = threadId;
    }

    @Override
    public void run() {
        // Example: blockSize 1000, threadId 2 and done 300 give start 1300; end is 1999, or 1499
        // if the content is 1500 bytes long.
        int start = blockSize * (threadId - 1) + done;
        int end = Math.min(blockSize * threadId, downloader.getContentLength()) - 1;
        // The block is already complete or lies beyond the file, so there is nothing to fetch.
        if (start > end) {
            finished = true;
            return;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(60 * 1000);
            conn.setReadTimeout(60 * 1000);
            conn.setRequestProperty("Accept-Encoding", "identity");
            conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
            try (InputStream in = conn.getInputStream(); RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                // A 200 reply would carry the file from byte 0 and be written at the wrong offset,
                // so only 206 is accepted.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                    throw new IOException("no range support: " + conn.getResponseCode());
                }
                out.seek(start);
                byte[] buf = new byte[8192];
                // Reads are capped at the bytes left in the block, so a server that sends more
                // can't spill into the next thread's block.
                for (int n; start <= end && (n = in.read(buf, 0, Math.min(buf.length, end - start + 1))) > 0; start += n) {
                    out.write(buf, 0, n);
                    done += n;
                    downloader.addDownloadedLength(n);
                    // Saved after every chunk, so a resume loses at most the chunk that was in
                    // flight.
                    downloader.saveThreadProgress(threadId, done);
                }
            }
            // The stream ended before the block's last byte.
            if (start <= end) {
                throw new IOException("cut off at " + start);
            }
            finished = true;
        } catch (Exception e) {
            // finished stays false, so the caller sees a failed block.
            status = -1;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public boolean isFinished() {
        return finished;
    }

    public int getStatus() {
        return status;
    }
}

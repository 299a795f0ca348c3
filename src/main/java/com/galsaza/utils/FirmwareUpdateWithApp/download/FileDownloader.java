/*
 * Downloads one URL into a file by splitting it into equal blocks, one per DownloadThread, and
 * keeps per-thread progress in a DownloadRecordStore keyed by the URL so an interrupted download
 * can resume. The constructor runs prepareDownload, which fetches the size and file name and loads
 * any saved progress. download() is then called to start the threads, poll them, restart failed
 * ones, report progress to the listener and clear the record once all have finished. Each thread
 * is given this downloader, and the synchronized addDownloadedLength and saveThreadProgress are
 * the shared counters and records it can update.
 */
package com.galsaza.utils.FirmwareUpdateWithApp.download;

import android.content.Context;
import android.util.Log;

import com.galsaza.action.log.printer.Logger;
import com.galsaza.utils.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文件下载器
 */
public class FileDownloader {
    private Context context;
    private DownloadRecordStore recordStore;
    /**
     * Total bytes across all threads. It is seeded from the saved record only when that record has
     * one entry per thread.
     */
    private int downloadedLength = 0;
    private int contentLength = 0;
    /**
     * Bytes assigned to each thread: contentLength divided by the thread count, rounded up.
     */
    private int blockSize;
    private String url;
    private File outputFile;
    private DownloadThread[] threads;
    /**
     * Maps a 1-based thread id to the bytes that thread has finished. A concurrent map is used
     * because several threads update it.
     */
    private Map<Integer, Integer> threadProgress = new ConcurrentHashMap<Integer, Integer>();
    /**
     * Counts failed prepareDownload attempts across its recursive retries.
     */
    private int attempts = 0;

    public FileDownloader(Context c, String path, File saveDir, int numThreads) {
        this.context = c;
        this.url = path;
        this.recordStore = new DownloadRecordStore(this.context);
        // The caller blocks on network I/O here, including up to two 5-second waits between
        // retries.
        this.prepareDownload(saveDir, numThreads);
    }

    /**
     * 获取要下载的文件的长度
     */
    public int getContentLength() {
        return this.contentLength;
    }

    /**
     * Synchronized so that additions from concurrent threads are not lost.
     */
    protected synchronized void addDownloadedLength(int len) {
        this.downloadedLength += len;


    }

    /**
     * 保存下载进度
     */
    protected synchronized void saveThreadProgress(int threadId, int progess) {
        // Every call writes the whole progress map to the store under this URL.
        this.threadProgress.put(threadId, progess);
        this.recordStore.update(this.url, this.threadProgress);
    }

    /**
     * Any exception, including an unknown size, waits 5 seconds and retries through recursion with
     * the same arguments, three tries in all. A non-200 response throws nothing, leaving
     * contentLength 0 and outputFile null, a third failed try leaves outputFile null too, and
     * download() then fails.
     */
    private void prepareDownload(File saveDir, int numThreads) {

        HttpURLConnection conn = null;
        try {

            Logger.log("FIRMWARE-UPDATE", " FileDownloader---openConn开始,线程数目：" + numThreads);

            URL url = new URL(this.url);
            if (!saveDir.exists()) {
                saveDir.mkdirs();
            }
            // The array is rebuilt on each retry. download() uses its length as the thread count.
            this.threads = new DownloadThread[numThreads];
            Logger.log("FIRMWARE-UPDATE", " FileDownloader---openConn---threads，线程数量：" + numThreads);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(60 * 1000);
            conn.setReadTimeout(60 * 1000);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Accept",
                    "image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
            conn.setRequestProperty("Accept-Language", "zh-CN");
            conn.setRequestProperty("Referer", this.url);
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty(
                    "User-Agent",
                    "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
            conn.setRequestProperty("Connection", "Keep-Alive");
            // Asks for no content encoding, so Content-Length matches the number of bytes stored
            // on disk.
            conn.setRequestProperty("Accept-Encoding", "identity");
            conn.connect();

            logHeaders(conn);
            if (conn.getResponseCode() == 200) {
                this.contentLength = conn.getContentLength();
                if (this.contentLength <= 0) {
                    throw new RuntimeException("Unkown file size ");
                }
                Logger.log("FIRMWARE-UPDATE", " 正在下载的文件大小：" + contentLength);

                String fileName = this.resovleFileName(conn);

                Logger.log("FIRMWARE-UPDATE", " 正在下载的文件名：" + (StringUtils.isEmpty(fileName) ? "空文件名" : fileName));

                this.outputFile = new File(saveDir, fileName);
                // Saved progress is copied in, but it is only treated as a resume point below when
                // its size equals the thread count.
                Map<Integer, Integer> logdata = this.recordStore.load(this.url);
                if (logdata.size() > 0) {

                    Logger.log("FIRMWARE-UPDATE", " 存在下载记录");

                    for (Map.Entry<Integer, Integer> entry : logdata.entrySet()) {
                        this.threadProgress.put(entry.getKey(), entry.getValue());
                    }
                }
                if (this.threadProgress.size() == this.threads.length) {
                    for (int i = 0; i < this.threads.length; i++) {
                        this.downloadedLength += this.threadProgress.get(i + 1);
                    }
                    Logger.log("FIRMWARE-UPDATE", " 已经下载的长度" + downloadedLength);

                }
                // For example, 10 bytes over 3 threads gives 10 % 3 = 1, so blockSize is 3 + 1 =
                // 4. The three blocks cover 12 bytes, which is at least 10.
                this.blockSize = (this.contentLength % this.threads.length) == 0 ? this.contentLength / this.threads.length : this.contentLength / this.threads.length + 1;

                Logger.log("FIRMWARE-UPDATE", " 此线程下载的数据长度" + blockSize);
            }
            conn.disconnect();
        } catch (Exception e) {
            if (conn != null) {
                conn.disconnect();
            }
            Logger.log("FIRMWARE-UPDATE", " 下载异常" + e.getMessage());
            // attempts is incremented before the comparison, so the third failure returns and no
            // fourth attempt is made.
            if (++this.attempts == 3) {
                return;
            }

            try {
                // If the sleep is interrupted, the method logs and retries at once.
                Thread.sleep(5000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();

                Logger.log("FIRMWARE-UPDATE", " 下载异常" + e.getMessage());
            }
            prepareDownload(saveDir, numThreads);
        }
    }

    private String resovleFileName(HttpURLConnection conn) {

        // Uses the text after the last '/' in the URL, so a query string stays part of the name.
        // The result is empty only when the URL ends with '/'.
        String filename = this.url.substring(this.url.lastIndexOf('/') + 1);
        if (filename == null || "".equals(filename.trim())) {
            // Header indices are walked until getHeaderField returns null.
            for (int i = 0; ; i++) {
                String mine = conn.getHeaderField(i);
                if (mine == null)
                    break;
                // the status line has no header key
                String key = conn.getHeaderFieldKey(i);
                if (key != null && "content-disposition".equals(key.toLowerCase())) {
                    // The whole header value is lowercased first, so the name comes out lowercase
                    // and any quotes are kept: filename="FW.BIN" yields "fw.bin" with its quotes.
                    Matcher m = Pattern.compile(".*filename=(.*)").matcher(
                            mine.toLowerCase());
                    if (m.find()) {
                        String name = lastSegment(m.group(1));
                        if (name != null)
                            return name;
                    }
                }
            }
            // Used when no Content-Disposition header gives a usable name.
            filename = UUID.randomUUID() + ".tmp";
        }
        return filename;
    }

    private static String lastSegment(String name) {
        // Keeps only the text after the last '/' or '\', so "a/b\c.bin" becomes "c.bin". A blank
        // result, "." or ".." returns null so the caller keeps looking, and any other result is
        // returned untrimmed.
        String base = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        String trimmed = base.trim();
        if (trimmed.length() == 0 || ".".equals(trimmed) || "..".equals(trimmed)) {
            return null;
        }
        return base;
    }

    /**
     * Blocks until every started thread finishes. filename and path are only passed on to
     * onComplete. The method returns the byte total, which is 0 when prepareDownload found no
     * file.
     */
    public int download(String filename, String path,
                        DownloadListener downloadListener) {

        try {
            // Without a file the fetch failed (not 200): it is not reported done.
            if (this.outputFile == null) {
                throw new FileNotFoundException(this.url);
            }

            URL url = new URL(this.url);
            Logger.log("FIRMWARE-UPDATE", " 开始下载");
            // A missing or mismatched record restarts every thread from 0.
            if (this.threadProgress.size() != this.threads.length) {
                this.threadProgress.clear();
                for (int i = 0; i < this.threads.length; i++) {
                    this.threadProgress.put((i + 1), 0);
                }
            }

            for (int i = 0; i < this.threads.length; i++) {
                // A thread is skipped when its block is already full or the whole file is counted.
                // With blockSize 4, a saved progress of 4 leaves that slot null, and null slots
                // count as done below.
                if (!(this.threadProgress.get(i + 1) < this.blockSize
                        && this.downloadedLength < this.contentLength)) {
                    this.threads[i] = null;

                    Logger.log("FIRMWARE-UPDATE", " 下载完成");

                } else {
                    Logger.log("FIRMWARE-UPDATE", " 启动下载");
                    // Each thread gets its 1-based id and its saved progress to resume from.
                    this.threads[i] = new DownloadThread(this, url,
                            this.outputFile, this.blockSize,
                            this.threadProgress.get(i + 1), (i + 1));
                    this.threads[i].setPriority(7);
                    this.threads[i].start();

                    Logger.log("FIRMWARE-UPDATE", " 正在下载");
                }
            }
            // Writes the starting progress map before polling begins.
            this.recordStore.save(this.url, this.threadProgress);

            boolean completed = false;
            while (!completed) {
                // Polls every 900 ms. There is no limit on restarts of a thread reporting status
                // -1; each new thread resumes from that thread's last saved progress.
                Thread.sleep(900);
                completed = true;

                for (int i = 0; i < this.threads.length; i++) {
                    if (this.threads[i] != null && !this.threads[i].isFinished()) {
                        completed = false;
                        Logger.log("FIRMWARE-UPDATE", " 下载未完成");
                        if (this.threads[i].getStatus() == -1) {

                            Logger.log("FIRMWARE-UPDATE", " 下载失败，重新下载，创建线程");

                            this.threads[i] = new DownloadThread(this, url, this.outputFile, this.blockSize, this.threadProgress.get(i + 1), (i + 1));
                            this.threads[i].setPriority(7);
                            this.threads[i].start();

                            Logger.log("FIRMWARE-UPDATE", " 下载失败，重新下载，创建线程完毕");

                        }
                    }

                }
                if (null != downloadListener) {
                    downloadListener.onProgress(this.downloadedLength);
                }
            }
            // onComplete runs only after every thread has finished. The record is cleared after
            // it, so an exception anywhere earlier keeps the resume data.
            if (null != downloadListener) {
                downloadListener.onComplete(filename, path);
            }
            this.recordStore.clear(this.url);
        } catch (Exception e) {
            // Failures are only logged; the listener is not told, and the current byte total is
            // still returned.
            logInfo("file download fail" + e.getMessage());
        }
        return this.downloadedLength;
    }

    /**
     * A LinkedHashMap keeps header order. The status line has a null key, and a repeated header
     * name keeps only its last value.
     */
    public static Map<String, String> readHeaders(HttpURLConnection conn) {
        Map<String, String> headers = new LinkedHashMap<String, String>();
        for (int i = 0; ; i++) {
            String mine = conn.getHeaderField(i);
            if (mine == null) break;

            headers.put(conn.getHeaderFieldKey(i), mine);
        }
        return headers;
    }

    public static void logHeaders(HttpURLConnection conn) {
        Map<String, String> headers = readHeaders(conn);
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            // A header with a null key, such as the status line, is logged without a "key:"
            // prefix.
            logInfo((entry.getKey() != null ? (entry.getKey() + ":") : "") + entry.getValue());
        }
    }

    private static void logInfo(String info) {
        Log.i("FIRMWARE-UPDATE", info);
    }
}

package com.galsaza.utils.FirmwareUpdateWithApp.download;

public interface DownloadListener {
    /** Bytes downloaded so far. */
    void onProgress(int size);

    void onComplete(String name, String dir);
}

package com.galsaza.action.firmware;

/** What FirmwareUpdater reports while the speaker upgrades itself. */
public interface UpgradeListener {
    void onStart();

    void onStartFailed();

    /** getMvRomDownloadStatus gave no status: the speaker has only the older commands (NoCmdUpgrade). */
    void onFallbackToNoCmd();

    void onCompleted();

    void onTimeout();

    /** status is null when the speaker stopped answering. */
    void onUpdateFailed(FirmwareStatus status, String response);

    void onStatusChanged(FirmwareStatus status, String response);
}

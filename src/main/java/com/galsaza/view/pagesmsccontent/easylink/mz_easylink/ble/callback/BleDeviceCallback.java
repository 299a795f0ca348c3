package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.ble.callback;

import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.ble.model.BleDeviceInfo;

/** What a Bluetooth LE scan (BleConnection.startScan) reports: each speaker found, then the end. */
public interface BleDeviceCallback {

    void onDeviceFound(BleDeviceInfo device);

    void onScanFinished();
}

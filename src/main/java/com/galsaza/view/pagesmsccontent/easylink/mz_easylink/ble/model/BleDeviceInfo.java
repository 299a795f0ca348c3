package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.ble.model;

import android.bluetooth.BluetoothDevice;

/** A speaker a Bluetooth LE scan found, and whether it is the one picked in the list. */
public class BleDeviceInfo {

    private final BluetoothDevice device;
    private boolean selected;

    public BleDeviceInfo(BluetoothDevice device, int rssi, byte[] scanRecord, String brand) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

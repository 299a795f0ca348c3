package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.ble.callback;

/** The course of a Bluetooth LE setup (BleConnection.connect) up to the address the speaker gets. */
public interface BleStateListener {

    void onConnected();

    void onDisconnected();

    /** The speaker has no setup service. */
    void onServiceMissing();

    void onError(String message);

    /** The speaker joined the router and got this address. */
    void onIpAssigned(String ip);
}

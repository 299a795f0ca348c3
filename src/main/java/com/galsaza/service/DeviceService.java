package com.galsaza.service;

/**
 * The app's polling of its speakers (UpnpDeviceStore's play-state poll), which the debug log
 * stops and starts anew before it asks the speakers for their logs.
 */
public class DeviceService {

    public static void stopPolling() {
        UpnpDeviceStore.getInstance().stopPolling();
    }

    public static void restartPolling() {
        UpnpDeviceStore.getInstance().restartPolling();
    }
}

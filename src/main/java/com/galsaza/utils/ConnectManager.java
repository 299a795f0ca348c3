package com.galsaza.utils;

import android.content.Context;

import com.galsaza.model.DeviceInfo;

/**
 * Puts the phone back on a speaker's own hotspot (its ssid; an open network), through WifiSwitcher,
 * and tells the listener how it went. With auto retry, a failed attempt starts again.
 */
public class ConnectManager {

    public interface ConnectListener {
        void onConnectFailed(DeviceInfo device);

        void onConnected(DeviceInfo device);

        void onConnectRejected(DeviceInfo device);
    }

    private final Context context;
    private boolean autoRetry;
    private ConnectListener listener;

    public ConnectManager(Context context) {
        this.context = context;
    }

    public void setAutoRetry(boolean autoRetry) {
        this.autoRetry = autoRetry;
    }

    public void setListener(ConnectListener listener) {
        this.listener = listener;
    }

    public void connectTo(final DeviceInfo device) {
        new WifiSwitcher(context, device.ssid, "", new WifiSwitcher.SwitcherListener() {
            @Override
            public void onSuccess() {
                device.connected = true;
                if (listener != null) listener.onConnected(device);
            }

            @Override
            public void onFailure() {
                if (autoRetry) {
                    connectTo(device);
                } else if (listener != null) {
                    listener.onConnectFailed(device);
                }
            }
        }).start();
    }
}

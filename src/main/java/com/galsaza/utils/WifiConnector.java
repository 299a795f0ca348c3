package com.galsaza.utils;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

/**
 * Asks Android to join a Wi-Fi network. Security types are WifiConfigHelper's: 0 open, 1 WEP,
 * 2 WPA/WPA2 PSK.
 */
public class WifiConnector {

    private final WifiManager wifiManager;

    public WifiConnector(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public WifiConfiguration createConfiguration(String ssid, String password, int security) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        if (security == 1) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.wepKeys[0] = "\"" + password + "\"";
            config.wepTxKeyIndex = 0;
        } else if (security == 2) {
            config.preSharedKey = "\"" + password + "\"";
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        return config;
    }

    /** Adds the network and switches to it. */
    public void connect(WifiConfiguration config) {
        wifiManager.enableNetwork(wifiManager.addNetwork(config), true);
    }

    /** Switches to a network the phone already knows. */
    public void connectSaved(WifiConfiguration config) {
        wifiManager.enableNetwork(config.networkId, true);
    }
}

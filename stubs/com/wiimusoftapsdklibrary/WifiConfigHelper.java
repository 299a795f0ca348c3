package com.wiimusoftapsdklibrary;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Stand-in for the Wi-Fi helper of the speaker maker's setup library (outside code, not served):
 * the phone's saved network of a name, and the security type of a scanned network.
 */
public class WifiConfigHelper {

    /** The saved network with that name (quotes aside), or null. */
    public static WifiConfiguration findConfiguration(Context context, String ssid) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> saved = wifi.getConfiguredNetworks();
        if (saved != null) {
            for (WifiConfiguration config : saved) {
                if (config.SSID != null && config.SSID.replace("\"", "").equals(ssid)) {
                    return config;
                }
            }
        }
        return null;
    }

    /** 0 open, 1 WEP, 2 WPA/WPA2 PSK, 3 EAP. */
    public static int getSecurity(ScanResult result) {
        String caps = result.capabilities == null ? "" : result.capabilities;
        if (caps.contains("WEP")) {
            return 1;
        }
        if (caps.contains("PSK")) {
            return 2;
        }
        return caps.contains("EAP") ? 3 : 0;
    }
}

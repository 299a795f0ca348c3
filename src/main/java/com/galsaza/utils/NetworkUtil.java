package com.galsaza.utils;

import android.content.Context;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.galsaza.app.ServerSettings;
import com.galsaza.app.WAApplication;

/** The phone's Wi-Fi connection. */
public class NetworkUtil {

    public static WifiInfo getWifiInfo() {
        WifiManager wifi = (WifiManager) WAApplication.instance.getSystemService(Context.WIFI_SERVICE);
        return wifi.getConnectionInfo();
    }

    /** Whether the phone is on a speaker's own hotspot: its gateway is the speaker's hotspot address. */
    public static boolean isDeviceApConnected() {
        WifiManager wifi = (WifiManager) WAApplication.instance.getSystemService(Context.WIFI_SERVICE);
        return wifi.getDhcpInfo() != null
                && ServerSettings.speakerHotspot().split(":")[0].equals(AppUtils.getIpAddress(WAApplication.instance));
    }

    public static boolean isConnected() {
        NetworkInfo info = AppUtils.getNetworkInfo(WAApplication.instance);
        return info != null && info.isConnected();
    }
}

package com.galsaza.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import java.util.UUID;

/** The phone's own network facts. */
public class AppUtils {

    /** The phone's Wi-Fi address, where its local media server is reached. */
    public static String getLocalIp(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return toDotted(wifi.getConnectionInfo().getIpAddress());
    }

    /** The address of the network's gateway: the speaker, when the phone is on its hotspot. */
    public static String getIpAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return toDotted(wifi.getDhcpInfo().gateway);
    }

    /** The active network, or null when the phone is offline. */
    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** The UDN of the phone's own media server, which serves its local tracks to the speaker. */
    public static String getDeviceUdn(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return "uuid:" + UUID.nameUUIDFromBytes(String.valueOf(id).getBytes());
    }

    private static String toDotted(int ip) {
        return (ip & 0xFF) + "." + (ip >> 8 & 0xFF) + "." + (ip >> 16 & 0xFF) + "." + (ip >> 24 & 0xFF);
    }
}

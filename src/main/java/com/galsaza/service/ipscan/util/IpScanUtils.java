package com.galsaza.service.ipscan.util;

import java.net.InetAddress;

/**
 * Which speaker addresses discovery takes: an address (host, or host:port) that is not a usable
 * IPv4 address is excluded; only addresses on the local network are allowed.
 */
public class IpScanUtils {

    public static boolean isExcluded(String ip) {
        String host = hostOf(ip);
        return host == null || !host.matches("\\d{1,3}(\\.\\d{1,3}){3}") || host.equals("0.0.0.0");
    }

    public static boolean isAllowed(String ip) {
        if (isExcluded(ip)) {
            return false;
        }
        try {
            InetAddress address = InetAddress.getByName(hostOf(ip));
            return address.isSiteLocalAddress() || address.isLoopbackAddress();
        } catch (Exception e) {
            return false;
        }
    }

    private static String hostOf(String ip) {
        if (ip == null) {
            return null;
        }
        int colon = ip.indexOf(':');
        return colon < 0 ? ip : ip.substring(0, colon);
    }
}

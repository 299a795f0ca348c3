package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.ble.util;

import android.os.Build;

import com.galsaza.utils.ByteEncoder;

import java.nio.charset.StandardCharsets;

/**
 * The texts of the Bluetooth LE setup: the brand a speaker advertises, the phone info and Wi-Fi
 * command the app writes, and the speaker's replies ("LP0.1:NETRES:&lt;result&gt;[:&lt;detail&gt;]").
 */
public class BleUtils {

    static final String PREFIX = "LP0.1:";
    static final String RESULT = PREFIX + "NETRES:";
    static final String ADDRESS = RESULT + "DHCPOK:IP";

    /** The text of the advertisement's manufacturer data (AD type 0xFF, after the company id), or "". */
    public static String getBrandName(byte[] scanRecord) {
        int i = 0;
        while (scanRecord != null && i + 1 < scanRecord.length && scanRecord[i] != 0) {
            int length = scanRecord[i] & 0xff;
            if ((scanRecord[i + 1] & 0xff) == 0xff && length > 3 && i + 1 + length <= scanRecord.length) {
                return new String(scanRecord, i + 4, length - 3, StandardCharsets.US_ASCII);
            }
            i += length + 1;
        }
        return "";
    }

    /** A reply's meaning: the address after "DHCPOK:IP", else the result and detail. */
    public static String parseResponse(String response) {
        if (response.startsWith(ADDRESS)) {
            return response.substring(ADDRESS.length()).replaceFirst("^[:=]", "");
        }
        return response.startsWith(RESULT) ? response.substring(RESULT.length()) : response;
    }

    /** The router's name and password, hex-encoded. */
    public static String buildWifiCommand(String ssid, String password) {
        return PREFIX + "NETCFG:" + ByteEncoder.encode(ssid) + ":" + ByteEncoder.encode(password == null ? "" : password);
    }

    public static String buildPhoneInfo() {
        return PREFIX + "PHONE:Android:" + Build.VERSION.RELEASE + ":" + Build.MODEL;
    }
}

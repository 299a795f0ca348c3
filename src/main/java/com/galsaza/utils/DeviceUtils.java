/*
 * Classifies speaker identifiers by a fixed list of string prefixes, and sends a hide-SSID command
 * to a device's HTTP API.
 */
package com.galsaza.utils;

import com.galsaza.utils.http.EmptyCallback;
import com.galsaza.utils.http.HttpClient2;

public class DeviceUtils {

    public static boolean isSupportedDevice(String deviceId) {
        // This is a plain, case-sensitive prefix match. A null deviceId throws
        // NullPointerException, so callers must check for null first, as isHiddenModel does.
        return deviceId.startsWith("FF31F004") ||
                deviceId.startsWith("FF310018") ||
                deviceId.startsWith("FF310003") ||
                deviceId.startsWith("FF310011") ||
                deviceId.startsWith("FF310012") ||
                deviceId.startsWith("FF31F005") ||
                deviceId.startsWith("FF31A") ||
                deviceId.startsWith("FF28A");
    }

    /** A speaker model this app does not list unless AppConfig.showAllModels is set. */
    public static boolean isHiddenModel(String model) {
        return model == null || !isSupportedDevice(model);
    }

    public static void setHiddenSsid(String host, String ssid, EmptyCallback callback) {
        // host and ssid are inserted verbatim into the query string. HttpClient2 issues the GET
        // and reports the outcome to callback.
        String url = String.format("http://%s/httpapi.asp?command=setHideSSID:%s", host, ssid);
        HttpClient2.get(url, callback);
    }
}

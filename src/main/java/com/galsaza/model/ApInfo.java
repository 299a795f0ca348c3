package com.galsaza.model;

/**
 * An access point a speaker sees (wlanGetApListEx). ssid is hex-encoded, as the speaker sends it.
 */
public class ApInfo {
    public String ssid;
    public String bssid;
    public String auth;
    public String encryption;
    public int channel;
    public int extChannel;
    public int rssi;
}

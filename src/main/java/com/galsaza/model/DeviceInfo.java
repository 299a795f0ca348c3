package com.galsaza.model;

import com.galsaza.model.network.NetworkInfo;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * A speaker the app knows: found by UPnP discovery, or a slave reported by its master.
 */
public class DeviceInfo {

    public String uuid;
    /** The speaker's name as it reports it. */
    public String name;
    public String deviceName;
    /** host[:port] of the speaker's HTTP API. */
    public String ip;
    public String ssid;
    /** "master", "slave" or "unkown". */
    public String role;
    public String masterUuid;
    public String masterName;
    /** "mask" or "unmask", for a slave. */
    public String maskState;
    public String version;
    public DeviceStatus status = new DeviceStatus();

    // UPnP discovery and device stores
    public String groupName;
    public String typeName;

    /** A slave as its master lists it (multiroom:getSlaveList, GetControlDeviceInfo's SlaveList). */
    public static DeviceInfo fromJson(JSONObject json) {
        DeviceInfo info = new DeviceInfo();
        info.uuid = json.optString("uuid");
        info.name = json.optString("name");
        info.ip = json.optString("ip");
        info.ssid = json.optString("ssid");
        info.version = json.optString("version");
        info.role = "slave";
        info.maskState = "1".equals(json.optString("mask")) ? "mask" : "unmask";
        info.playStatus.volume = json.optInt("volume");
        info.status.setChannel(json.optInt("channel"));
        return info;
    }

    // Main screen
    public boolean hasUdisk;
    public boolean hasTfCard;
    public String description;
    /** The group mode the speaker reported; a released slave gets it back. */
    public int statusMode;
    /** Set while the speaker's status is fetched again after the list was reset. */
    public boolean refreshing;

    /** A shallow copy: a snapshot of the row, whose role and group can be changed for the view. */
    public DeviceInfo copy() {
        DeviceInfo d = new DeviceInfo();
        for (Field f : DeviceInfo.class.getFields()) {
            if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                try {
                    f.set(d, f.get(this));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return d;
    }

    // Music sources
    public PlayStatus playStatus = new PlayStatus();

    // Add-speaker wizard
    /** The speaker's network once it is on a router. */
    public NetworkInfo network = new NetworkInfo();
    /** Set when the phone has joined the speaker's own hotspot (ConnectManager). */
    public boolean connected;

    // Firmware
    /** The speaker's product id in the update server's products.xml. */
    public String productId = "";
    /** The name the user gave the speaker, shown before its own name; "" when none. */
    public String displayName = "";
    /** Set by the firmware checker: when it last asked the update server, and which products.xml it used. */
    public long lastCheckTime;
    public String updateServerUrl;
    /** Told whether to offer this speaker an upgrade (1) or not (0). */
    public UpdateListener updateListener;

    public interface UpdateListener {
        void onCheckResult(int result);
    }
}

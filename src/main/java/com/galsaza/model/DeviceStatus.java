package com.galsaza.model;

import com.galsaza.model.modebits.SourceFlags;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A speaker's status as its HTTP API reports it (getStatus / getStatusEx).
 */
public class DeviceStatus {

    // Speaker commands
    public String uuid;
    public String name;
    public String friendlyName;
    public String groupName;
    public String typeName;
    public String model;
    /** host[:port] the speaker reports for itself. */
    public String ipAddress;
    /** The volume as a decimal text. */
    public String volumeText = "0";
    /** Port of the speaker's MCU link, or null when it has none. */
    public Integer uartPort;
    public String state;
    public String mode;
    /** The speaker's own network (hotspot) name, and its password ("" when open). */
    public String ssid;
    public String password = "";
    /** The Wi-Fi channel, as a decimal text; "0" when not known. */
    public String wifiChannel = "0";
    /** A slave's audio channel (left, right or both). */
    public int channel;
    public int source;

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setVolume(int volume) {
        this.volumeText = String.valueOf(volume);
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setSource(int source) {
        this.source = source;
    }

    /**
     * Reads the JSON a speaker answers to getStatus / getStatusEx (also the Status of its UPnP
     * device info). A body that is not such JSON throws IllegalArgumentException.
     */
    public static DeviceStatus parse(String body) {
        try {
            return parse(new JSONObject(body));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static DeviceStatus parse(JSONObject json) throws JSONException {
        DeviceStatus s = new DeviceStatus();
        s.uuid = json.optString("uuid");
        s.name = json.optString("name");
        s.friendlyName = json.optString("friendlyName", s.name);
        s.groupName = json.optString("groupName");
        s.typeName = json.optString("typeName");
        s.model = json.optString("model");
        s.ipAddress = json.optString("ip");
        s.volumeText = json.optString("volume", "0");
        s.uartPort = json.has("uartPort") ? json.getInt("uartPort") : null;
        s.state = json.optString("state");
        s.mode = json.optString("mode");
        s.ssid = json.optString("ssid");
        s.wifiChannel = json.optString("wifiChannel", "0");

        if (json.has("capability"))
            s.deviceProperty.bitmask = (int) SourceFlags.parseHexMask(json.getString("capability"));
        if (json.has("plm_support"))
            s.deviceProperty.sourceMask = (int) SourceFlags.parseHexMask(json.getString("plm_support"));

        s.deviceProperty.alexaInfo = json.optString("alexa_info", null);

        s.netStatus = json.optInt("netstat");

        s.version = json.optString("firmware");
        s.firmwareName = json.optString("build");
        s.release = json.optString("release");
        s.newVersion = json.optString("NewVer", "0");
        s.newBuild = json.optString("new_build");
        s.versionUpdate = "1".equals(json.optString("VersionUpdate"));
        s.releaseType = json.optString("release_type");
        s.mcuVersion = json.optString("mcu_ver");
        s.latestMcuVersion = json.optString("mcu_ver_new");
        s.hwVersion = json.optString("hardware");

        return s;
    }

    // Main screen
    /** What the speaker has: its capability bits and inputs (the source menu lists them). */
    public DeviceProperty deviceProperty = new DeviceProperty();
    /** The speaker's group mode (single or multiroom). */
    public int groupMode;
    /** Set while the speaker does not answer. */
    public boolean unavailable;

    public void setGroupMode(int groupMode) {
        this.groupMode = groupMode;
    }

    public boolean isUnavailable() {
        return unavailable;
    }

    // Speaker settings
    /** The voice-service account the speaker is bound to; the rename screen's WPS flow reads it. */
    public String accountId;

    // Voice services
    /** The speaker projects (status model) whose Alexa page shows four columns. */
    public static class FourColumnProjects {
        public static boolean contains(String project) {
            return "BUSH_31326".equals(project);
        }
    }

    /** The speaker projects with their own Alexa device image. */
    public static class ImageProjects {
        public static boolean isKameleon(String project) {
            return "KAMELEON".equals(project);
        }

        public static boolean isChoros(String project) {
            return "CHOROS".equals(project);
        }
    }

    public static class SpeakerProjects {
        public static boolean isSp5575(String project) {
            return "SP5575".equals(project);
        }

        public static boolean isSb3728(String project) {
            return "SB3728".equals(project);
        }
    }

    // Add-speaker wizard
    /** 2 once the speaker is on a router with internet access; 0 while it is not. */
    public int netStatus;

    /** The speaker projects (status model) of the alternate setup flavour. */
    public static class Project {
        public static boolean isAlternate(String project) {
            return "B100ALF".equals(project);
        }
    }

    // Firmware
    /** "firmware" and "build": the version and the build name of the running image. */
    public String version = "";
    public String firmwareName = "";
    /** "release": the running image's release number. */
    public String release = "";
    /** "NewVer" and "new_build": what the update server offers; "0" and "" when nothing. */
    public String newVersion = "0";
    public String newBuild = "";
    /** "VersionUpdate": "1" when the speaker has found a newer image. */
    public boolean versionUpdate;
    /** "release_type": "release", or "backup" when the speaker runs its backup image. */
    public String releaseType = "";
    public String mcuVersion = "";
    public String latestMcuVersion = "";
    public String hwVersion = "";

    public boolean hasNewVersion() {
        return versionUpdate;
    }

    public boolean isBuildAvailable() {
        return newBuild.length() > 0;
    }

}

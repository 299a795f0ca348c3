package com.galsaza.model;

/**
 * A speaker's status as its HTTP API reports it (getStatus / getStatusEx).
 */
public class DeviceStatus {

    // issue 3: speaker commands

    // issue 4: UPnP discovery and device stores

    // issue 5: main screen

    // issue 6: speaker settings

    // issue 11 and 12: voice services

    // issue 13 and 14: add-speaker wizard

    // issue 16: firmware
    /** "uuid": the speaker's id without "uuid:"; its first 8 characters pick its firmware. */
    public String uuid = "";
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

    /** Reads the firmware keys of a getStatusEx / UPnP "Status" JSON object; parse calls it. */
    void readFirmware(org.json.JSONObject json) {
        uuid = json.optString("uuid", uuid);
        version = json.optString("firmware", version);
        firmwareName = json.optString("build", firmwareName);
        release = json.optString("release", release);
        newVersion = json.optString("NewVer", newVersion);
        newBuild = json.optString("new_build", newBuild);
        versionUpdate = "1".equals(json.optString("VersionUpdate"));
        releaseType = json.optString("release_type", releaseType);
        mcuVersion = json.optString("mcu_ver", mcuVersion);
        latestMcuVersion = json.optString("mcu_ver_new", latestMcuVersion);
        hwVersion = json.optString("hardware", hwVersion);
    }
}

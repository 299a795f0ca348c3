package com.galsaza.model.devicelist;

/**
 * What changed in the device list: type is the action (e.g. "Action_Device_Added"), title a
 * message's title.
 */
public class UpdateInfo {

    public String type;
    public String title;

    public UpdateInfo(String type) {
        this.type = type;
    }
}

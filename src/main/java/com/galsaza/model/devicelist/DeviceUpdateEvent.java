package com.galsaza.model.devicelist;

/**
 * A device-list change sent to DeviceListNotifier's observers, with what it is about.
 */
public class DeviceUpdateEvent {

    private final UpdateInfo info;
    private final Object data;

    public DeviceUpdateEvent(UpdateInfo info, Object data) {
        this.info = info;
        this.data = data;
    }

    public UpdateInfo getInfo() {
        return info;
    }

    public Object getData() {
        return data;
    }
}

package com.galsaza.view.pagesdevcenter.reboottest;

import java.io.Serializable;

/**
 * Event about a device. The reboot test rewrites host in place before reading it.
 */
public class EventMessage implements Serializable {
    private String deviceId;

    private int eventType;

    private String host;

    public String getDeviceId() {
        return deviceId;
    }

    public int getEventType() {
        return eventType;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getHost() {
        return this.host;
    }
}

package com.galsaza.view.pagesdevcenter.reboottest;

import java.io.Serializable;

/**
 * Event about a device. The reboot test rewrites host in place before reading it.
 */
public class EventMessage implements Serializable {
    private String deviceId;

    private int eventType;

    private String host;

    /**
     * Discovery posts one over EventBus: type 4 when a device (its UDN) is found, with its identity
     * text ("... Descriptor: <url>") as the host.
     */
    public EventMessage(String deviceId, int eventType, String host) {
        this.deviceId = deviceId;
        this.eventType = eventType;
        this.host = host;
    }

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

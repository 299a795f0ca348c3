package com.galsaza.model.network;

/** A speaker's network as the wizard keeps it (DeviceInfo.network): gateway is set once it is on a router. */
public class NetworkInfo {
    public String gateway;
}

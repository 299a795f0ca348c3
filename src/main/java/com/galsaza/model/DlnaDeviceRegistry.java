package com.galsaza.model;

import org.teleal.cling.model.meta.Device;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The UPnP devices found on the network, by UDN: the renderers (speakers) and the media servers.
 */
public class DlnaDeviceRegistry {

    private static final DlnaDeviceRegistry instance = new DlnaDeviceRegistry();
    private final ConcurrentHashMap<String, Device> renderers = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, Device> servers = new ConcurrentHashMap<>();

    public static DlnaDeviceRegistry getInstance() {
        return instance;
    }

    public void addRenderer(Device device) {
        renderers.put(device.getIdentity().getUdn().toString(), device);
    }

    public void addServer(Device device) {
        servers.put(device.getIdentity().getUdn().toString(), device);
    }

    public void removeServer(Device device) {
        servers.remove(device.getIdentity().getUdn().toString());
    }

    /** The renderer, else the media server, with this UDN. */
    public Device getDevice(String udn) {
        if (udn == null) {
            return null;
        }
        Device device = renderers.get(udn);
        return device != null ? device : servers.get(udn);
    }

    public void removeDevice(String udn) {
        renderers.remove(udn);
        servers.remove(udn);
    }
}

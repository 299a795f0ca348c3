package org.teleal.cling.model.types;

/**
 * Stand-in for the Cling library's DeviceType, e.g. urn:schemas-upnp-org:device:MediaRenderer:1.
 */
public class DeviceType {

    private final org.jupnp.model.types.DeviceType type;

    public DeviceType(org.jupnp.model.types.DeviceType type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return type.toString();
    }
}

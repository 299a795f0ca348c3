package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.DeviceType;

/**
 * Stand-in for the Cling library's Device, on org.jupnp's: getIdentity() is the identity, getType() the type,
 * getEmbeddedDevices() the embedded devices, getDisplayString() the display string. Two wrappers of one device are equal.
 */
public class Device {

    public final org.jupnp.model.meta.Device device;

    Device(org.jupnp.model.meta.Device device) {
        this.device = device;
    }

    public static Device of(org.jupnp.model.meta.Device device) {
        if (device instanceof org.jupnp.model.meta.RemoteDevice) {
            return new RemoteDevice((org.jupnp.model.meta.RemoteDevice) device);
        }
        return device instanceof org.jupnp.model.meta.LocalDevice ? new LocalDevice(device) : new Device(device);
    }

    public DeviceIdentity getIdentity() {
        return new DeviceIdentity(device.getIdentity());
    }

    public DeviceType getType() {
        return new DeviceType(device.getType());
    }

    public Object getDisplayString() {
        return device.getDisplayString();
    }

    public Device[] getEmbeddedDevices() {
        org.jupnp.model.meta.Device[] embedded = device.getEmbeddedDevices();
        Device[] devices = new Device[embedded == null ? 0 : embedded.length];
        for (int k = 0; k < devices.length; k++) {
            devices[k] = of(embedded[k]);
        }
        return devices;
    }

    /** The first service whose type contains the given name, or null. */
    public Service findService(String typeName) {
        for (org.jupnp.model.meta.Service service : device.findServices()) {
            if (service.getServiceType().toString().contains(typeName)) {
                return new Service(service);
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Device && ((Device) o).device.getIdentity().getUdn().equals(device.getIdentity().getUdn());
    }

    @Override
    public int hashCode() {
        return device.getIdentity().getUdn().hashCode();
    }
}

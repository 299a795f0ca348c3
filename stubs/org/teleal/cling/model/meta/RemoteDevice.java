package org.teleal.cling.model.meta;

/**
 * Stand-in for the Cling library's RemoteDevice: a device found on the network.
 */
public class RemoteDevice extends Device {

    RemoteDevice(org.jupnp.model.meta.RemoteDevice device) {
        super(device);
    }

    @Override
    public RemoteDeviceIdentity getIdentity() {
        return new RemoteDeviceIdentity(((org.jupnp.model.meta.RemoteDevice) device).getIdentity());
    }
}

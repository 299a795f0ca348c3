package org.teleal.cling.model.meta;

/**
 * Stand-in for the Cling library's RemoteDeviceIdentity.
 */
public class RemoteDeviceIdentity extends DeviceIdentity {

    RemoteDeviceIdentity(org.jupnp.model.meta.RemoteDeviceIdentity identity) {
        super(identity);
    }
}

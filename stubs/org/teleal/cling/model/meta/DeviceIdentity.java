package org.teleal.cling.model.meta;

import org.jupnp.model.types.UDN;

/**
 * Stand-in for the Cling library's DeviceIdentity: getUdn() is the UDN ("uuid:..."); a remote one's
 * text names its descriptor URL after "Descriptor: ".
 */
public class DeviceIdentity {

    final org.jupnp.model.meta.DeviceIdentity identity;

    DeviceIdentity(org.jupnp.model.meta.DeviceIdentity identity) {
        this.identity = identity;
    }

    public UDN getUdn() {
        return identity.getUdn();
    }

    @Override
    public String toString() {
        return identity.toString();
    }
}

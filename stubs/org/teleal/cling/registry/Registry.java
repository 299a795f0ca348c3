/*
 * Unlike Cling's Registry, which is an interface, this is a class that forwards each call to a
 * jUPnP registry.
 */
package org.teleal.cling.registry;

import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;

/**
 * Stand-in for the Cling library's Registry, on org.jupnp's: addListener(listener)/removeListener(listener) add and
 * remove a listener, removeDevice(LocalDevice)/removeDevice(RemoteDevice) remove a device.
 */
public class Registry {

    final org.jupnp.registry.Registry registry;

    public Registry(org.jupnp.registry.Registry registry) {
        this.registry = registry;
    }

    public void addListener(RegistryListener listener) {
        registry.addListener(listener);
    }

    public void removeListener(RegistryListener listener) {
        registry.removeListener(listener);
    }

    public boolean removeDevice(LocalDevice device) {
        return registry.removeDevice(device.getIdentity().getUdn());
    }

    public boolean removeDevice(RemoteDevice device) {
        return registry.removeDevice((org.jupnp.model.meta.RemoteDevice) device.device);
    }
}

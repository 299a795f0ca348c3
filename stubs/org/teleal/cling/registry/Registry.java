package org.teleal.cling.registry;

import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;

/**
 * Stand-in for the Cling library's Registry, on org.jupnp's: a(listener)/b(listener) add and
 * remove a listener, a(LocalDevice)/d(RemoteDevice) remove a device.
 */
public class Registry {

    final org.jupnp.registry.Registry registry;

    public Registry(org.jupnp.registry.Registry registry) {
        this.registry = registry;
    }

    public void a(RegistryListener listener) {
        registry.addListener(listener);
    }

    public void b(RegistryListener listener) {
        registry.removeListener(listener);
    }

    public boolean a(LocalDevice device) {
        return registry.removeDevice(device.a().a());
    }

    public boolean d(RemoteDevice device) {
        return registry.removeDevice((org.jupnp.model.meta.RemoteDevice) device.device);
    }
}

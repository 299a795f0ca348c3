package org.teleal.cling.registry;

import org.jupnp.registry.DefaultRegistryListener;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;

/**
 * Stand-in for the Cling library's DefaultRegistryListener: org.jupnp's registry events reach
 * a(registry, device) when a discovery starts, a(registry, device, ex) when it fails,
 * b(registry, device) when a device is added, c(registry, device) when it is removed and
 * a(registry, localDevice) when a local device is removed. Each does nothing here.
 */
public class a_2 extends DefaultRegistryListener implements RegistryListener {

    public void a(Registry registry, RemoteDevice device) {
    }

    public void a(Registry registry, RemoteDevice device, Exception ex) {
    }

    public void b(Registry registry, RemoteDevice device) {
    }

    public void c(Registry registry, RemoteDevice device) {
    }

    public void a(Registry registry, LocalDevice device) {
    }

    @Override
    public void remoteDeviceDiscoveryStarted(org.jupnp.registry.Registry registry, org.jupnp.model.meta.RemoteDevice device) {
        a(new Registry(registry), (RemoteDevice) Device.of(device));
    }

    @Override
    public void remoteDeviceDiscoveryFailed(org.jupnp.registry.Registry registry, org.jupnp.model.meta.RemoteDevice device, Exception ex) {
        a(new Registry(registry), (RemoteDevice) Device.of(device), ex);
    }

    @Override
    public void remoteDeviceAdded(org.jupnp.registry.Registry registry, org.jupnp.model.meta.RemoteDevice device) {
        b(new Registry(registry), (RemoteDevice) Device.of(device));
    }

    @Override
    public void remoteDeviceRemoved(org.jupnp.registry.Registry registry, org.jupnp.model.meta.RemoteDevice device) {
        c(new Registry(registry), (RemoteDevice) Device.of(device));
    }

    @Override
    public void localDeviceRemoved(org.jupnp.registry.Registry registry, org.jupnp.model.meta.LocalDevice device) {
        a(new Registry(registry), (LocalDevice) Device.of(device));
    }
}

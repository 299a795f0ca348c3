package org.teleal.cling.registry;

import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;

/**
 * Stand-in for the Cling library's DefaultRegistryListener: org.jupnp's registry events reach
 * remoteDeviceDiscoveryStarted(registry, device) when a discovery starts,
 * remoteDeviceDiscoveryFailed(registry, device, ex) when it fails, remoteDeviceAdded(registry, device)
 * when a device is added, remoteDeviceRemoved(registry, device) when it is removed and
 * localDeviceRemoved(registry, localDevice) when a local device is removed. Each does nothing here.
 */
public class DefaultRegistryListener extends org.jupnp.registry.DefaultRegistryListener implements RegistryListener {

    public void remoteDeviceDiscoveryStarted(Registry registry, RemoteDevice device) {
    }

    public void remoteDeviceDiscoveryFailed(Registry registry, RemoteDevice device, Exception ex) {
    }

    public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
    }

    public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
    }

    public void localDeviceRemoved(Registry registry, LocalDevice device) {
    }

    @Override
    public void remoteDeviceDiscoveryStarted(org.jupnp.registry.Registry registry, org.jupnp.model.meta.RemoteDevice device) {
        remoteDeviceDiscoveryStarted(new Registry(registry), (RemoteDevice) Device.of(device));
    }

    @Override
    public void remoteDeviceDiscoveryFailed(org.jupnp.registry.Registry registry, org.jupnp.model.meta.RemoteDevice device, Exception ex) {
        remoteDeviceDiscoveryFailed(new Registry(registry), (RemoteDevice) Device.of(device), ex);
    }

    @Override
    public void remoteDeviceAdded(org.jupnp.registry.Registry registry, org.jupnp.model.meta.RemoteDevice device) {
        remoteDeviceAdded(new Registry(registry), (RemoteDevice) Device.of(device));
    }

    @Override
    public void remoteDeviceRemoved(org.jupnp.registry.Registry registry, org.jupnp.model.meta.RemoteDevice device) {
        remoteDeviceRemoved(new Registry(registry), (RemoteDevice) Device.of(device));
    }

    @Override
    public void localDeviceRemoved(org.jupnp.registry.Registry registry, org.jupnp.model.meta.LocalDevice device) {
        localDeviceRemoved(new Registry(registry), (LocalDevice) Device.of(device));
    }
}

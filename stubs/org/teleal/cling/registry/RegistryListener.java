package org.teleal.cling.registry;

/**
 * Stand-in for the Cling library's RegistryListener: what the registry tells of devices.
 */
public interface RegistryListener extends org.jupnp.registry.RegistryListener {
}

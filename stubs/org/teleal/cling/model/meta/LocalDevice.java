package org.teleal.cling.model.meta;

/**
 * Stand-in for the Cling library's LocalDevice: a device this app itself would serve.
 */
public class LocalDevice extends Device {

    LocalDevice(org.jupnp.model.meta.Device device) {
        super(device);
    }
}

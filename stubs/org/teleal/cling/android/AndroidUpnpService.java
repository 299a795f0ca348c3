package org.teleal.cling.android;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;

/**
 * Stand-in for the Cling library's AndroidUpnpService (the binder of the UPnP service); the work
 * is handed on to org.jupnp. getRegistry() is the registry, getControlPoint() the control point.
 */
public interface AndroidUpnpService {

    Registry getRegistry();

    ControlPoint getControlPoint();
}

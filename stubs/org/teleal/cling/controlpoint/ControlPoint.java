package org.teleal.cling.controlpoint;

import org.jupnp.model.message.header.STAllHeader;

/**
 * Stand-in for the Cling library's ControlPoint, on org.jupnp's: search() sends the SSDP search,
 * execute() runs an action call.
 */
public class ControlPoint {

    private final org.jupnp.controlpoint.ControlPoint controlPoint;

    public ControlPoint(org.jupnp.controlpoint.ControlPoint controlPoint) {
        this.controlPoint = controlPoint;
    }

    public void search() {
        controlPoint.search(new STAllHeader());
    }

    public void execute(ActionCallback callback) {
        controlPoint.execute(callback.callback);
    }
}

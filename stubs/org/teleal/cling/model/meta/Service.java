package org.teleal.cling.model.meta;

/**
 * Stand-in for the Cling library's Service: getAction(name) is the action of that name, or null.
 */
public class Service {

    final org.jupnp.model.meta.Service service;

    Service(org.jupnp.model.meta.Service service) {
        this.service = service;
    }

    public Action getAction(String name) {
        org.jupnp.model.meta.Action action = service.getAction(name);
        return action == null ? null : new Action(action);
    }
}

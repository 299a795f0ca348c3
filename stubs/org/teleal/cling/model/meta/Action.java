package org.teleal.cling.model.meta;

/**
 * Stand-in for the Cling library's Action: one action of a service, as its description gives it.
 */
public class Action {

    public final org.jupnp.model.meta.Action action;

    Action(org.jupnp.model.meta.Action action) {
        this.action = action;
    }
}

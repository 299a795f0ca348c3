package org.teleal.cling.controlpoint;

import org.jupnp.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;

/**
 * Stand-in for the Cling library's ActionCallback, on org.jupnp's: a() is the invocation,
 * a(invocation) is called on success and a(invocation, response, message) on failure.
 */
public abstract class a_2 extends ActionCallback {

    private final ActionInvocation invocation;

    public a_2(ActionInvocation invocation) {
        super(invocation.invocation);
        this.invocation = invocation;
    }

    public ActionInvocation a() {
        return invocation;
    }

    public abstract void a(ActionInvocation invocation);

    public abstract void a(ActionInvocation invocation, UpnpResponse response, String defaultMessage);

    @Override
    public void success(org.jupnp.model.action.ActionInvocation invocation) {
        a(this.invocation);
    }

    @Override
    public void failure(org.jupnp.model.action.ActionInvocation invocation, org.jupnp.model.message.UpnpResponse response, String defaultMessage) {
        a(this.invocation, response == null ? null : new UpnpResponse(response.getStatusCode(), response.getStatusMessage()), defaultMessage);
    }
}

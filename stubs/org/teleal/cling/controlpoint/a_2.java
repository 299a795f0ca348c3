package org.teleal.cling.controlpoint;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.teleal.cling.model.a.d_2;
import org.teleal.cling.model.message.UpnpResponse;

/**
 * Stand-in for the Cling library's ActionCallback, on org.jupnp's: a() is the invocation,
 * a(invocation) is called on success and a(invocation, response, message) on failure.
 */
public abstract class a_2 extends ActionCallback {

    private final d_2 invocation;

    public a_2(d_2 invocation) {
        super(invocation.invocation);
        this.invocation = invocation;
    }

    public d_2 a() {
        return invocation;
    }

    public abstract void a(d_2 invocation);

    public abstract void a(d_2 invocation, UpnpResponse response, String defaultMessage);

    @Override
    public void success(ActionInvocation invocation) {
        a(this.invocation);
    }

    @Override
    public void failure(ActionInvocation invocation, org.jupnp.model.message.UpnpResponse response, String defaultMessage) {
        a(this.invocation, response == null ? null : new UpnpResponse(response.getStatusCode(), response.getStatusMessage()), defaultMessage);
    }
}

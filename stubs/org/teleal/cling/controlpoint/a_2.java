package org.teleal.cling.controlpoint;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.teleal.cling.model.a.d_2;
import org.teleal.cling.model.c.i;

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

    public abstract void a(d_2 invocation, i response, String defaultMessage);

    @Override
    public void success(ActionInvocation invocation) {
        a(this.invocation);
    }

    @Override
    public void failure(ActionInvocation invocation, UpnpResponse response, String defaultMessage) {
        a(this.invocation, response == null ? null : new i(response.getStatusCode(), response.getStatusMessage()), defaultMessage);
    }
}

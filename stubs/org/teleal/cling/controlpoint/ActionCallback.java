package org.teleal.cling.controlpoint;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;

/**
 * Stand-in for the Cling library's ActionCallback, on org.jupnp's: getActionInvocation() is the
 * invocation, success(invocation) is called on success and failure(invocation, response, message)
 * on failure. The org.jupnp callback that the control point runs is held in callback.
 */
public abstract class ActionCallback {

    private final ActionInvocation invocation;

    final org.jupnp.controlpoint.ActionCallback callback;

    public ActionCallback(ActionInvocation invocation) {
        this.invocation = invocation;
        callback = new org.jupnp.controlpoint.ActionCallback(invocation.invocation) {
            @Override
            public void success(org.jupnp.model.action.ActionInvocation invocation) {
                ActionCallback.this.success(ActionCallback.this.invocation);
            }

            @Override
            public void failure(org.jupnp.model.action.ActionInvocation invocation, org.jupnp.model.message.UpnpResponse response, String defaultMessage) {
                ActionCallback.this.failure(ActionCallback.this.invocation, response == null ? null : new UpnpResponse(response.getStatusCode(), response.getStatusMessage()), defaultMessage);
            }
        };
    }

    public ActionInvocation getActionInvocation() {
        return invocation;
    }

    public abstract void success(ActionInvocation invocation);

    public abstract void failure(ActionInvocation invocation, UpnpResponse response, String defaultMessage);
}

/*
 * Callback that invokes a device's GetQueueIndex action with one input, QueueName; its success and
 * failure overrides receive the outcome.
 */
package org.teleal.cling.support.c.a;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public class GetQueueIndex extends ActionCallback {

    public GetQueueIndex(Service service, String queueName) {
        // Delegates with instance ID 0.
        this(new UnsignedIntegerFourBytes(0L), service, queueName);
    }

    public GetQueueIndex(UnsignedIntegerFourBytes instanceId, Service service, String queueName) {
        // The invocation is built from the service's GetQueueIndex action, so the service must
        // define that action.
        super(new ActionInvocation(service.getAction("GetQueueIndex")));

        getActionInvocation().setInput("QueueName", queueName);
    }

    @Override
    public void failure(ActionInvocation invocation, UpnpResponse response, String defaultMessage) {
    }

    @Override
    public void success(ActionInvocation invocation) {
    }
}

/*
 * Prepares a CreateQueue call from one queue context string on the given service, the short
 * constructor filling in instance id 0 before forwarding. The action is found on the service by
 * its name, and the result is seen only by a subclass that overrides the empty callbacks.
 */
package org.teleal.cling.support.c.a;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

/**
 * Abstract CreateQueue action that sends only QueueContext. Subclasses may override the empty
 * success and failure callbacks.
 */
public abstract class CreateQueue extends ActionCallback {

    public CreateQueue(Service service, String queueContext) {
        this(new UnsignedIntegerFourBytes(0L), service, queueContext);
    }

    public CreateQueue(UnsignedIntegerFourBytes instanceId, Service service, String queueContext) {
        super(new ActionInvocation(service.getAction("CreateQueue")));

        getActionInvocation().setInput("QueueContext", queueContext);
    }

    @Override
    public void failure(ActionInvocation invocation, UpnpResponse response, String defaultMessage) {
    }

    @Override
    public void success(ActionInvocation invocation) {
    }
}

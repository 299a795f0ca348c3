/*
 * Prepares an AppendTracksInQueue call on the given service whose only input is a QueueContext
 * string. The two-argument constructor forwards to the other one with instance id 0. The class is
 * abstract, so callers supply a subclass, which may override the empty success and failure bodies
 * to learn the outcome.
 */
package org.teleal.cling.support.c.a;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

/**
 * Action that sends AppendTracksInQueue with a single QueueContext argument. Both result callbacks
 * are empty overrides.
 */
public abstract class AppendTracksInQueue extends ActionCallback {

    public AppendTracksInQueue(Service service, String queueContext) {
        this(new UnsignedIntegerFourBytes(0L), service, queueContext);
    }

    public AppendTracksInQueue(UnsignedIntegerFourBytes instanceId, Service service, String queueContext) {
        super(new ActionInvocation(service.getAction("AppendTracksInQueue")));

        getActionInvocation().setInput("QueueContext", queueContext);
    }

    @Override
    public void failure(ActionInvocation invocation, UpnpResponse response, String defaultMessage) {
    }

    @Override
    public void success(ActionInvocation invocation) {
    }
}

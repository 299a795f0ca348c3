/*
 * Prepares a PlayQueueWithIndex call naming a queue and the position to play it from. The short
 * constructor supplies instance id 0 and forwards to the full one, setting QueueName before Index.
 * Both callbacks are empty here, so only an overriding subclass sees whether the device accepted
 * the call.
 */
package org.teleal.cling.support.c.a;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

/**
 * Abstract PlayQueueWithIndex action. Index is forwarded unchanged as the caller's UnsignedIntegerFourBytes value, next
 * to QueueName.
 */
public abstract class PlayQueueWithIndex extends ActionCallback {

    public PlayQueueWithIndex(Service service, String queueName, UnsignedIntegerFourBytes index) {
        this(new UnsignedIntegerFourBytes(0L), service, queueName, index);
    }

    public PlayQueueWithIndex(UnsignedIntegerFourBytes instanceId, Service service, String queueName, UnsignedIntegerFourBytes index) {
        super(new ActionInvocation(service.getAction("PlayQueueWithIndex")));

        getActionInvocation().setInput("QueueName", queueName);
        // The index must already be an UnsignedIntegerFourBytes. Turning an int into one, as
        // SetQueueLoopMode does, is left to the caller.
        getActionInvocation().setInput("Index", index);
    }

    @Override
    public void failure(ActionInvocation invocation, UpnpResponse response, String defaultMessage) {
    }

    @Override
    public void success(ActionInvocation invocation) {
    }
}

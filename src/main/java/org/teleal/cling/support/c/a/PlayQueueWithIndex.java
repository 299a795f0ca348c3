package org.teleal.cling.support.c.a;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

/**
 * Abstract PlayQueueWithIndex action. Index is forwarded unchanged as the caller's UnsignedIntegerFourBytes value, next
 * to QueueName.
 */
public abstract class PlayQueueWithIndex extends org.teleal.cling.controlpoint.a_2 {

    public PlayQueueWithIndex(Service service, String queueName, UnsignedIntegerFourBytes index) {
        this(new UnsignedIntegerFourBytes(0L), service, queueName, index);
    }

    public PlayQueueWithIndex(UnsignedIntegerFourBytes instanceId, Service service, String queueName, UnsignedIntegerFourBytes index) {
        super(new ActionInvocation(service.a("PlayQueueWithIndex")));

        a().setInput("QueueName", queueName);
        a().setInput("Index", index);
    }

    @Override
    public void a(ActionInvocation invocation, UpnpResponse response, String defaultMessage) {
    }

    @Override
    public void a(ActionInvocation invocation) {
    }
}

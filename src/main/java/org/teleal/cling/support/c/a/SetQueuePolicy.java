package org.teleal.cling.support.c.a;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

/**
 * Abstract SetQueuePolicy action. Only QueueName is sent.
 */
public abstract class SetQueuePolicy extends org.teleal.cling.controlpoint.a_2 {

    public SetQueuePolicy(ActionInvocation invocation) {
        super(invocation);
    }

    public SetQueuePolicy(Service service, String queueName) {
        this(new ActionInvocation(service.a("SetQueuePolicy")));

        a().setInput("QueueName", queueName);
    }
}

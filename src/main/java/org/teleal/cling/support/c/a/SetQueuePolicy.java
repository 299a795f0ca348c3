/*
 * Prepares a SetQueuePolicy call that names one queue. Alternatively it takes an invocation built
 * elsewhere, and subclasses handle the reply.
 */
package org.teleal.cling.support.c.a;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

/**
 * Abstract SetQueuePolicy action. Only QueueName is sent.
 */
public abstract class SetQueuePolicy extends ActionCallback {

    public SetQueuePolicy(ActionInvocation invocation) {
        super(invocation);
    }

    public SetQueuePolicy(Service service, String queueName) {
        this(new ActionInvocation(service.getAction("SetQueuePolicy")));

        getActionInvocation().setInput("QueueName", queueName);
    }
}

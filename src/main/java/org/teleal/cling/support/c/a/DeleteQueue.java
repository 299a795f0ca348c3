/*
 * Prepares a DeleteQueue call that names one queue. A second constructor accepts a ready-made
 * invocation instead, leaving its arguments to the caller.
 */
package org.teleal.cling.support.c.a;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

/**
 * Abstract DeleteQueue action. The QueueName argument identifies the queue.
 */
public abstract class DeleteQueue extends ActionCallback {

    public DeleteQueue(ActionInvocation invocation) {
        super(invocation);
    }

    public DeleteQueue(Service service, String queueName) {
        this(new ActionInvocation(service.getAction("DeleteQueue")));

        getActionInvocation().setInput("QueueName", queueName);
    }
}

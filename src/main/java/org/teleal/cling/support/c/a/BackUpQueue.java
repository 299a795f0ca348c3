/*
 * Abstract callback for a device's BackUpQueue action; subclasses supply the success and failure
 * handling that ActionCallback requires.
 */
package org.teleal.cling.support.c.a;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

public abstract class BackUpQueue extends ActionCallback {

    public BackUpQueue(ActionInvocation invocation) {
        super(invocation);
    }

    /**
     * Sends queueName as the QueueContext input.
     */
    public BackUpQueue(Service service, String queueName) {
        this(new ActionInvocation(service.getAction("BackUpQueue")));

        getActionInvocation().setInput("QueueContext", queueName);
    }
}

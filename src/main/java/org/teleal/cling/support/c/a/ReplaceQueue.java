/*
 * Prepares a ReplaceQueue call whose single input is the queue context string. Another constructor
 * takes an invocation that is already built, and subclasses supply the reply handling.
 */
package org.teleal.cling.support.c.a;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

// ---------------------------------------------------------------------------
// ReplaceQueue
// ---------------------------------------------------------------------------

public abstract class ReplaceQueue extends ActionCallback {

    public ReplaceQueue(ActionInvocation invocation) {
        super(invocation);
    }

    /**
     * ReplaceQueue sends only the QueueContext string. Subclasses supply the success and failure
     * handling.
     */
    public ReplaceQueue(Service service, String queueContext) {
        // The delegating call must come first, so QueueContext can be set only after the
        // invocation exists.
        this(new ActionInvocation(service.getAction("ReplaceQueue")));

        getActionInvocation().setInput("QueueContext", queueContext);
    }
}

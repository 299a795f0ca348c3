package org.teleal.cling.support.c.a;

import org.teleal.cling.model.a.d_2;
import org.teleal.cling.model.meta.Service;

// ---------------------------------------------------------------------------
// ReplaceQueue
// ---------------------------------------------------------------------------

public abstract class ReplaceQueue extends org.teleal.cling.controlpoint.a_2 {

    public ReplaceQueue(d_2 invocation) {
        super(invocation);
    }

    /**
     * ReplaceQueue sends only the QueueContext string. Subclasses supply the success and failure
     * handling.
     */
    public ReplaceQueue(Service service, String queueContext) {
        this(new d_2(service.a("ReplaceQueue")));

        a().a("QueueContext", queueContext);
    }
}

package org.teleal.cling.support.c.a;

import org.teleal.cling.model.a.d_2;
import org.teleal.cling.model.meta.Service;

/**
 * Abstract DeleteQueue action. The QueueName argument identifies the queue.
 */
public abstract class DeleteQueue extends org.teleal.cling.controlpoint.a_2 {

    public DeleteQueue(d_2 invocation) {
        super(invocation);
    }

    public DeleteQueue(Service service, String queueName) {
        this(new d_2(service.a("DeleteQueue")));

        a().a("QueueName", queueName);
    }
}

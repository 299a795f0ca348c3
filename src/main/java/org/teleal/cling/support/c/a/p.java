package org.teleal.cling.support.c.a;

import org.teleal.cling.model.a.d_2;
import org.teleal.cling.model.meta.Service;

/**
 * Abstract SetQueuePolicy action. Only QueueName is sent.
 */
public abstract class p extends org.teleal.cling.controlpoint.a_2 {

    public p(d_2 invocation) {
        super(invocation);
    }

    public p(Service service, String queueName) {
        this(new d_2(service.a("SetQueuePolicy")));

        a().a("QueueName", queueName);
    }
}

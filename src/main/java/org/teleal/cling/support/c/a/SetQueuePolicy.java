package org.teleal.cling.support.c.a;

import org.teleal.cling.model.a.d_2;
import org.teleal.cling.model.meta.Service;

/**
 * Abstract SetQueuePolicy action. Only QueueName is sent.
 */
public abstract class SetQueuePolicy extends org.teleal.cling.controlpoint.a_2 {

    public SetQueuePolicy(d_2 invocation) {
        super(invocation);
    }

    public SetQueuePolicy(Service service, String queueName) {
        this(new d_2(service.a("SetQueuePolicy")));

        a().a("QueueName", queueName);
    }
}

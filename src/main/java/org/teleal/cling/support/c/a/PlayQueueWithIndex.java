package org.teleal.cling.support.c.a;

import org.teleal.cling.model.a.d_2;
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
        super(new d_2(service.a("PlayQueueWithIndex")));

        a().a("QueueName", queueName);
        a().a("Index", index);
    }

    @Override
    public void a(d_2 invocation, UpnpResponse response, String defaultMessage) {
    }

    @Override
    public void a(d_2 invocation) {
    }
}

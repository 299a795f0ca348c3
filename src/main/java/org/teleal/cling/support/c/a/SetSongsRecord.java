package org.teleal.cling.support.c.a;

import org.teleal.cling.model.a.d_2;
import org.teleal.cling.model.meta.Service;

/**
 * Abstract SetSongsRecord action. QueueName, SongID and Action are forwarded unchanged as strings.
 */
public abstract class SetSongsRecord extends org.teleal.cling.controlpoint.a_2 {

    public SetSongsRecord(d_2 invocation) {
        super(invocation);
    }

    public SetSongsRecord(Service service, String queueName, String songID, String action) {
        this(new d_2(service.a("SetSongsRecord")));

        a().a("QueueName", queueName);
        a().a("SongID", songID);
        a().a("Action", action);
    }
}

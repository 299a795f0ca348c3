package org.teleal.cling.support.c.a;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

/**
 * Abstract SetSongsRecord action. QueueName, SongID and Action are forwarded unchanged as strings.
 */
public abstract class SetSongsRecord extends org.teleal.cling.controlpoint.a_2 {

    public SetSongsRecord(ActionInvocation invocation) {
        super(invocation);
    }

    public SetSongsRecord(Service service, String queueName, String songID, String action) {
        this(new ActionInvocation(service.a("SetSongsRecord")));

        a().setInput("QueueName", queueName);
        a().setInput("SongID", songID);
        a().setInput("Action", action);
    }
}

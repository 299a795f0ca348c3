/*
 * Prepares a SetSongsRecord call with three string inputs, QueueName, SongID and Action, set in
 * that order. A second constructor accepts a ready invocation instead, and subclasses handle the
 * reply.
 */
package org.teleal.cling.support.c.a;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

/**
 * Abstract SetSongsRecord action. QueueName, SongID and Action are forwarded unchanged as strings.
 */
public abstract class SetSongsRecord extends ActionCallback {

    public SetSongsRecord(ActionInvocation invocation) {
        super(invocation);
    }

    public SetSongsRecord(Service service, String queueName, String songID, String action) {
        this(new ActionInvocation(service.getAction("SetSongsRecord")));

        getActionInvocation().setInput("QueueName", queueName);
        getActionInvocation().setInput("SongID", songID);
        getActionInvocation().setInput("Action", action);
    }
}

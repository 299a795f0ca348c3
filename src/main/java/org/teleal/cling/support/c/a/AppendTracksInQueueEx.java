/*
 * Sets up a UPnP control-point callback that calls a device's AppendTracksInQueueEx action with a
 * queue context, a direction and a start index. The constructors set these three inputs; running
 * the callback is left to whatever executes ActionCallback instances, which then calls success or
 * failure.
 */
package org.teleal.cling.support.c.a;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public class AppendTracksInQueueEx extends ActionCallback {

    /**
     * Shortcut that passes instance ID 0 to the full constructor.
     */
    public AppendTracksInQueueEx(Service service, String queueContext, int startIndex, int direction) {
        this(new UnsignedIntegerFourBytes(0L), service, queueContext, startIndex, direction);
    }

    public AppendTracksInQueueEx(UnsignedIntegerFourBytes instanceId, Service service, String queueContext, int startIndex, int direction) {
        // The invocation is built from the service's AppendTracksInQueueEx action, so the service
        // must define an action with that exact name.
        super(new ActionInvocation(service.getAction("AppendTracksInQueueEx")));

        getActionInvocation().setInput("QueueContext", queueContext);
        // Direction and StartIndex are sent as UnsignedIntegerFourBytes values built from the caller's ints, in the
        // given order.
        getActionInvocation().setInput("Direction", new UnsignedIntegerFourBytes(direction));
        getActionInvocation().setInput("StartIndex", new UnsignedIntegerFourBytes(startIndex));
    }

    @Override
    public void failure(ActionInvocation invocation, UpnpResponse response, String defaultMessage) {
    }

    @Override
    public void success(ActionInvocation invocation) {
    }
}

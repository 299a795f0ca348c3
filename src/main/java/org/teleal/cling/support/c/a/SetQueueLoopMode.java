/*
 * Prepares a SetQueueLoopMode call with one LoopMode argument. The mode is accepted either as an
 * UnsignedIntegerFourBytes or as an int that is wrapped first and then passed to the same
 * constructor, so both paths set the same input.
 */
package org.teleal.cling.support.c.a;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public abstract class SetQueueLoopMode extends ActionCallback {

    public SetQueueLoopMode(Service service, UnsignedIntegerFourBytes loopMode) {
        super(new ActionInvocation(service.getAction("SetQueueLoopMode")));

        getActionInvocation().setInput("LoopMode", loopMode);
    }

    /**
     * Wraps an int loop mode in UnsignedIntegerFourBytes and delegates to the UnsignedIntegerFourBytes constructor.
     */
    public SetQueueLoopMode(Service service, int loopMode) {
        this(service, new UnsignedIntegerFourBytes(loopMode));
    }
}

package org.teleal.cling.support.c.a;

import org.teleal.cling.model.a.d_2;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.ab;

public abstract class o extends org.teleal.cling.controlpoint.a_2 {

    public o(Service service, ab loopMode) {
        super(new d_2(service.a("SetQueueLoopMode")));

        a().a("LoopMode", loopMode);
    }

    /**
     * Wraps an int loop mode in ab and delegates to the ab constructor.
     */
    public o(Service service, int loopMode) {
        this(service, new ab(loopMode));
    }
}

package org.teleal.cling.support.c.a;

import org.teleal.cling.model.a.d_2;
import org.teleal.cling.model.meta.Service;

/**
 * Abstract UserLogout action. Only the AccountSource argument is sent.
 */
public abstract class UserLogout extends org.teleal.cling.controlpoint.a_2 {

    public UserLogout(d_2 invocation) {
        super(invocation);
    }

    public UserLogout(Service service, String accountSource) {
        this(new d_2(service.a("UserLogout")));

        a().a("AccountSource", accountSource);
    }
}

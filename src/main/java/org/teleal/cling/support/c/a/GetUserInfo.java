package org.teleal.cling.support.c.a;

import org.teleal.cling.model.a.d_2;
import org.teleal.cling.model.meta.Service;

/**
 * Abstract GetUserInfo action keyed by AccountSource. Subclasses handle the response.
 */
public abstract class GetUserInfo extends org.teleal.cling.controlpoint.a_2 {

    public GetUserInfo(d_2 invocation) {
        super(invocation);
    }

    public GetUserInfo(Service service, String accountSource) {
        this(new d_2(service.a("GetUserInfo")));

        a().a("AccountSource", accountSource);
    }
}

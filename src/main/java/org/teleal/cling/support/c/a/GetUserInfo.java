/*
 * Prepares a GetUserInfo call with a single AccountSource string. A second constructor accepts a
 * ready-made invocation, so a subclass can set the arguments itself.
 */
package org.teleal.cling.support.c.a;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

/**
 * Abstract GetUserInfo action keyed by AccountSource. Subclasses handle the response.
 */
public abstract class GetUserInfo extends ActionCallback {

    public GetUserInfo(ActionInvocation invocation) {
        super(invocation);
    }

    public GetUserInfo(Service service, String accountSource) {
        this(new ActionInvocation(service.getAction("GetUserInfo")));

        getActionInvocation().setInput("AccountSource", accountSource);
    }
}

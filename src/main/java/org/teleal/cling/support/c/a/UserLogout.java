/*
 * Prepares a UserLogout call for one account source. A second constructor accepts an invocation
 * built elsewhere, and subclasses handle the reply.
 */
package org.teleal.cling.support.c.a;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

/**
 * Abstract UserLogout action. Only the AccountSource argument is sent.
 */
public abstract class UserLogout extends ActionCallback {

    public UserLogout(ActionInvocation invocation) {
        super(invocation);
    }

    public UserLogout(Service service, String accountSource) {
        this(new ActionInvocation(service.getAction("UserLogout")));

        getActionInvocation().setInput("AccountSource", accountSource);
    }
}

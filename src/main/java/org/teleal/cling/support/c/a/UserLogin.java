/*
 * Prepares a UserLogin call for one account source, sending the user name, password, code and
 * proxy strings along with a fixed SavePass value. A second constructor accepts a ready-made
 * invocation, leaving every argument to the caller, and subclasses decide what success or failure
 * means.
 */
package org.teleal.cling.support.c.a;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public abstract class UserLogin extends ActionCallback {

    public UserLogin(ActionInvocation invocation) {
        super(invocation);
    }

    public UserLogin(Service service, String accountSource, String userName, String passWord, String code, String proxy) {
        // The invocation is created first by the delegating constructor, and only then are the six
        // inputs attached to it.
        this(new ActionInvocation(service.getAction("UserLogin")));

        getActionInvocation().setInput("AccountSource", accountSource);
        getActionInvocation().setInput("UserName", userName);
        getActionInvocation().setInput("PassWord", passWord);
        // SavePass is always sent as 0, and no parameter can change it. The other five arguments
        // are forwarded as given.
        getActionInvocation().setInput("SavePass", new UnsignedIntegerFourBytes(0L));
        getActionInvocation().setInput("Code", code);
        getActionInvocation().setInput("Proxy", proxy);
    }
}

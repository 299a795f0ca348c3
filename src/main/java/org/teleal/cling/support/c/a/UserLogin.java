package org.teleal.cling.support.c.a;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public abstract class UserLogin extends org.teleal.cling.controlpoint.a_2 {

    public UserLogin(ActionInvocation invocation) {
        super(invocation);
    }

    public UserLogin(Service service, String accountSource, String userName, String passWord, String code, String proxy) {
        this(new ActionInvocation(service.a("UserLogin")));

        a().setInput("AccountSource", accountSource);
        a().setInput("UserName", userName);
        a().setInput("PassWord", passWord);
        // SavePass is always sent as 0, and no parameter can change it. The other five arguments
        // are forwarded as given.
        a().setInput("SavePass", new UnsignedIntegerFourBytes(0L));
        a().setInput("Code", code);
        a().setInput("Proxy", proxy);
    }
}

package org.teleal.cling.support.c.a;

import org.teleal.cling.model.a.d_2;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public abstract class UserLogin extends org.teleal.cling.controlpoint.a_2 {

    public UserLogin(d_2 invocation) {
        super(invocation);
    }

    public UserLogin(Service service, String accountSource, String userName, String passWord, String code, String proxy) {
        this(new d_2(service.a("UserLogin")));

        a().a("AccountSource", accountSource);
        a().a("UserName", userName);
        a().a("PassWord", passWord);
        // SavePass is always sent as 0, and no parameter can change it. The other five arguments
        // are forwarded as given.
        a().a("SavePass", new UnsignedIntegerFourBytes(0L));
        a().a("Code", code);
        a().a("Proxy", proxy);
    }
}

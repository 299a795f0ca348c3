package org.teleal.cling.protocol;

/**
 * Stand-in for the Cling library's descriptor-retrieval bookkeeping. a(udn) forgets a device so
 * that it can be found again; org.jupnp keeps no such list, so there is nothing to forget.
 */
public class f {

    public static void a(String udn) {
    }
}

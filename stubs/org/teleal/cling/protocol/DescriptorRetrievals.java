package org.teleal.cling.protocol;

/**
 * Stand-in for the Cling library's descriptor-retrieval bookkeeping. forget(udn) forgets a device so
 * that it can be found again; org.jupnp keeps no such list, so there is nothing to forget.
 */
public class DescriptorRetrievals {

    public static void forget(String udn) {
    }
}

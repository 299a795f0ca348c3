package org.teleal.cling.support.c.a.f;

/** What a source type means for playing it. */
public class b_2 {

    /** The source type played through the phone's local media server. */
    public static String b = a_2.b;

    /** True when the track's URLs point at the phone's local media server, whose address changes with the phone's network. */
    public static boolean b(String sourceType) {
        return a_2.b.equals(sourceType);
    }
}

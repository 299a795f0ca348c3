package org.teleal.cling.support.c.a.f;

/** What a source type means for playing it. */
public class LocalSource {

    /** The source type played through the phone's local media server. */
    public static String TYPE = SourceType.LOCAL;

    /** True when the track's URLs point at the phone's local media server, whose address changes with the phone's network. */
    public static boolean isLocal(String sourceType) {
        return SourceType.LOCAL.equals(sourceType);
    }
}

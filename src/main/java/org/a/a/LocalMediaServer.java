package org.a.a;

/** The phone's local media server, which serves the phone's own tracks to the speaker. */
public class LocalMediaServer {

    /** Its port. */
    public static int port = 8192;
}

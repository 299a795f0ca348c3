package org.a.a;

/** The phone's local media server, which serves the phone's own tracks to the speaker. */
public class e {

    /** Its port. */
    public static int a = 8192;
}

package org.teleal.cling.support.c.a.f;

/** Source types of a track. */
public class SourceType {

    /** A track on the phone, served to the speaker by the phone's local media server. */
    public static String LOCAL = "Local";
}

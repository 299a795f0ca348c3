package org.teleal.cling.support.c.a.b.f;

/**
 * What a list to be played is: b its name, c the source name, d the URL it was fetched from, f the
 * quality, h the track number (as text), j whether it is a radio station.
 */
public class a_2 {

    public String b;
    public String c;
    public String d;
    public String f;
    public String h;
    public boolean j;
}

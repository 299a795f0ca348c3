package org.teleal.cling.support.c.a.e;

/**
 * The list information written into a play queue's context: a the list name (and parent), b the
 * source name, c the search URL, k the station id, l the login user name; d the quality, e the
 * update time, f the last played index, g the track number, i the current page, j the page count.
 */
public class b_2 {

    public String a;
    public String b;
    public String c;
    public String k;
    public String l;
    public int d;
    public long e;
    public int f;
    public int g;
    public int i;
    public int j;
}

package org.teleal.cling.support.c.a.b.f;

import java.io.Serializable;

/**
 * The header of a track list handed to the speaker: b its name, c its source ("CurrentQueue",
 * "Ximalaya"...), d the URL the speaker pages the list from, f the queue action ("2" inserts),
 * h the 1-based start index, j whether the list is searched.
 */
public class a_2 implements Serializable {
    public String b;
    public String c;
    public String d;
    public String f;
    public String h;
    public boolean j;
}

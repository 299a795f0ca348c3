package com.galsaza.cache;

import android.database.Cursor;

import com.galsaza.app.WAApplication;

import java.util.HashMap;
import java.util.Map;

/** Reads the album art addresses of the saved tracks, by track address, for the image cache. */
public class CacheLoader {

    /** Rows from..to (end excluded) of the saved tracks that have album art. */
    public static Map<String, String> load(int from, int to) {
        Map<String, String> map = new HashMap<String, String>();
        if (WAApplication.instance == null || WAApplication.instance.database == null || to <= from)
            return map;
        Cursor c = WAApplication.instance.database.rawQuery(
                "SELECT playuri, albumarturi FROM tb_album_info WHERE playuri IS NOT NULL AND albumarturi IS NOT NULL"
                        + " ORDER BY id LIMIT ? OFFSET ?", new String[]{String.valueOf(to - from), String.valueOf(from)});
        try {
            while (c.moveToNext()) {
                map.put(c.getString(0), c.getString(1));
            }
        } finally {
            c.close();
        }
        return map;
    }
}

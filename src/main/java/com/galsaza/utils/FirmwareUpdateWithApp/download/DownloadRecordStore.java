/*
 * Stores per-URL download progress in a private SharedPreferences file; each URL key holds a JSON
 * object mapping thread id to bytes written. The methods that touch the preferences are
 * synchronized, so download threads saving at the same time don't interleave their edits.
 */
package com.galsaza.utils.FirmwareUpdateWithApp.download;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Bytes each download thread has written, per URL, kept across restarts so that a download resumes.
 */
public class DownloadRecordStore {
    private final SharedPreferences prefs;

    public DownloadRecordStore(Context context) {
        prefs = context.getSharedPreferences("firmware_downloads", Context.MODE_PRIVATE);
    }

    /** Thread id to bytes done; empty when the URL has no record. */
    public synchronized Map<Integer, Integer> load(String url) {
        Map<Integer, Integer> map = new HashMap<Integer, Integer>();
        try {
            // A missing key reads as "{}", which gives an empty map. Bad JSON is logged, and
            // whatever entries were read before the error are returned.
            JSONObject json = new JSONObject(prefs.getString(url, "{}"));
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String key = it.next();
                map.put(Integer.valueOf(key), json.getInt(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    public synchronized void save(String url, Map<Integer, Integer> map) {
        Map<String, Integer> json = new HashMap<String, Integer>();
        for (Map.Entry<Integer, Integer> e : map.entrySet()) {
            json.put(String.valueOf(e.getKey()), e.getValue());
        }
        // commit() writes before it returns, so saved progress survives if the process dies right
        // after.
        prefs.edit().putString(url, new JSONObject(json).toString()).commit();
    }

    /**
     * Same as save(), which takes the lock.
     */
    public void update(String url, Map<Integer, Integer> map) {
        save(url, map);
    }

    public synchronized void clear(String url) {
        prefs.edit().remove(url).commit();
    }
}

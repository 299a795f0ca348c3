package com.galsaza.action.rhapsody;

import com.galsaza.model.CacheEntry;

import java.util.HashMap;
import java.util.Map;

/**
 * The last reply of each catalogue request, kept for the app's run, so a page shows it at once
 * while the fresh one loads. Keyed by the request URL and the account's cache token.
 */
public class ResponseCache {

    private static ResponseCache instance;

    private final Map<String, CacheEntry> entries = new HashMap<>();

    public static synchronized ResponseCache getInstance() {
        if (instance == null) {
            instance = new ResponseCache();
        }
        return instance;
    }

    public synchronized CacheEntry get(String url, String token) {
        return entries.get(token + " " + url);
    }

    public synchronized void put(CacheEntry entry) {
        entries.put(entry.token + " " + entry.url, entry);
    }
}

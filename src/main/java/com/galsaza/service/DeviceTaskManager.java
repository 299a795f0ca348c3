/*
 * Keeps one DeviceSession per speaker UDN in a concurrent map, shared through a single instance.
 * Removing a session also stops its poll timer.
 */
package com.galsaza.service;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The running DeviceSession of each speaker, by UDN. A removed session is stopped.
 */
public class DeviceTaskManager {

    private static final DeviceTaskManager instance = new DeviceTaskManager();
    private final ConcurrentHashMap<String, DeviceSession> sessions = new ConcurrentHashMap<>();

    public static DeviceTaskManager getInstance() {
        return instance;
    }

    public DeviceSession getSession(String uuid) {
        // A null uuid yields null before the map is reached, because ConcurrentHashMap rejects
        // null keys.
        return uuid == null ? null : sessions.get(uuid);
    }

    public void putSession(String uuid, DeviceSession session) {
        // Replacing the entry for a UDN does not stop the session it displaces.
        sessions.put(uuid, session);
    }

    public void removeSession(String uuid) {
        DeviceSession session = uuid == null ? null : sessions.remove(uuid);
        if (session != null) {
            session.stop();
        }
    }
}

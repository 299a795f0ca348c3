package com.galsaza.utils.mcu;

import java.util.HashMap;
import java.util.Map;

/**
 * One MCU link per speaker: getThread gives the running link of that kind to the speaker's address
 * and port, or starts a new one. Without a port (0) there is no link and it gives null.
 */
public class MCUThreadManager {

    private static final Map<String, MCUDispatchThread> threads = new HashMap<>();

    public static synchronized MCUDispatchThread getThread(Class<? extends MCUDispatchThread> type, String deviceId, String deviceIp, int port) {
        if (port <= 0 || deviceIp == null) {
            return null;
        }
        MCUDispatchThread thread = threads.get(deviceId);
        if (thread != null && type.isInstance(thread) && thread.linksTo(deviceIp, port)) {
            return thread;
        }
        if (thread != null) {
            thread.interrupt();
        }
        try {
            thread = type.getConstructor(String.class, String.class, int.class).newInstance(deviceId, deviceIp, port);
        } catch (ReflectiveOperationException e) {
            return null;
        }
        threads.put(deviceId, thread);
        thread.start();
        return thread;
    }
}

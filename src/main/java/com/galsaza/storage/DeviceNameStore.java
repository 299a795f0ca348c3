package com.galsaza.storage;

import android.content.Context;

/**
 * Keeps each speaker's friendly name by uuid, in the app's preferences.
 */
public class DeviceNameStore {

    public static void save(Context context, String uuid, String name) {
        context.getSharedPreferences("device_names", Context.MODE_PRIVATE).edit().putString(uuid, name).apply();
    }
}

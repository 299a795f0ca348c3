/*
 * A lazily created singleton that stores EqSettings per device in SharedPreferences, using a
 * separate preferences file named from the uuid plus a fixed suffix. Loading an unknown device
 * does not fail: missing keys give level 4 and an empty uuid, which EqFragment compares against
 * the device uuid to tell saved data from defaults.
 */
package com.galsaza.view.pagesdevcenter.equalizersettings;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsaza.app.WAApplication;

public class EqSettingsStore {

    private static EqSettingsStore instance = null;

    private EqSettingsStore() {}

    public static EqSettingsStore getInstance() {
        if(instance == null) {
            instance = new EqSettingsStore();
        }
        return instance;
    }

    public void save(EqSettings settings) {
        SharedPrefsStore.save(settings);
    }

    public EqSettings load(String uuid) {
        return SharedPrefsStore.load(uuid);
    }

    private static class SharedPrefsStore {

        static SharedPreferences prefs = null;

        public static void save(EqSettings settings) {
            // The file name comes from settings.uuid, so the settings must carry the device uuid
            // before saving; commit writes synchronously before returning.
            prefs = WAApplication.instance.getSharedPreferences(settings.uuid + "eq_shared", Context.MODE_PRIVATE);
            if(prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("treble", settings.treble);
                editor.putInt("bass", settings.bass);
                editor.putString("uuid", settings.uuid);
                editor.commit();
            }
        }

        public static EqSettings load(String uuid) {
            // Every load creates a fresh EqSettings from the file named for this uuid; the stored
            // uuid key is read back so callers can check whether anything was saved.
            prefs = WAApplication.instance.getSharedPreferences(uuid + "eq_shared", Context.MODE_PRIVATE);
            if(prefs == null) {
                return null;
            } else {
                EqSettings settings = new EqSettings();
                settings.treble = prefs.getInt("treble", 4);
                settings.bass = prefs.getInt("bass", 4);
                settings.uuid = prefs.getString("uuid", "");
                return settings;
            }
        }
    }
}

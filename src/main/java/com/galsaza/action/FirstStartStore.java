/*
 * Stores one first-start flag in private shared preferences, with the public static methods
 * delegating to a nested holder whose preferences are opened once, on its first use.
 */
package com.galsaza.action;

import android.content.SharedPreferences;

import com.galsaza.app.WAApplication;

import java.io.Serializable;

public class FirstStartStore implements  Serializable {
    public static void setFirstStart(boolean value) {
        Prefs.setFirstStart(value);
    }

    public static boolean isFirstStart() {
        return Prefs.isFirstStart();
    }

    private static class Prefs {
        /**
         * WAApplication.instance must already be set when this first runs; mode 0 is private.
         */
        static final SharedPreferences prefs = WAApplication.instance.getSharedPreferences("app_status_shared", 0);

        public static void setFirstStart(boolean value) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("first_start", value);
            // commit writes to disk synchronously before returning.
            editor.commit();
        }

        public static boolean isFirstStart() {
            // Defaults to true, so a fresh install counts as a first start until false is stored.
            return prefs.getBoolean("first_start", true);
        }
    }

}

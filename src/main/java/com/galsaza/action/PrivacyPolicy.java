/*
 * Stores whether the user agreed to the privacy policy as the boolean has_agree in private
 * preferences named privacy_policy_status; a value never written reads as false.
 */
package com.galsaza.action;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.galsaza.app.WAApplication;

import java.io.Serializable;

public class PrivacyPolicy implements Serializable {
    public static void setPrivacyAgreed(boolean isAgree) {
        PrivacyPrefs.setAgreed(isAgree);
    }

    public static boolean isPrivacyAgreed() {
        return PrivacyPrefs.isAgreed();
    }

    private static class PrivacyPrefs {
        /**
         * Created when the nested class is first used, so WAApplication.instance must be set
         * before the first call.
         */
        final static SharedPreferences prefs = WAApplication
                .instance.getSharedPreferences(
                        "privacy_policy_status",
                        Context.MODE_PRIVATE);

        public static void setAgreed(boolean isAgree) {
            Editor editor = prefs.edit();
            editor.putBoolean("has_agree", isAgree);
            // commit writes synchronously, so the value is saved before the method returns.
            editor.commit();
        }

        public static boolean isAgreed() {
            return prefs.getBoolean("has_agree", false);
        }
    }
}

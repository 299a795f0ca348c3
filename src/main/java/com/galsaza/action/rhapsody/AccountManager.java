package com.galsaza.action.rhapsody;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsaza.app.WAApplication;
import com.galsaza.model.rhapsody.AuthToken;

/**
 * The accounts signed in to the online services: per provider, the signed-in user and that
 * user's token, kept in the app's preferences.
 */
public class AccountManager {

    private static AccountManager instance;

    public static synchronized AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    private static SharedPreferences prefs() {
        return WAApplication.instance.getSharedPreferences("accounts", Context.MODE_PRIVATE);
    }

    /** The user signed in to provider, or null. */
    public String getUid(String provider) {
        return prefs().getString(provider + ".uid", null);
    }

    /** uid's token for provider, or null when uid has not signed in there. */
    public AuthToken getAuthToken(String uid, String provider) {
        String access = prefs().getString(provider + "." + uid + ".access", null);
        if (access == null) {
            return null;
        }
        AuthToken token = new AuthToken();
        token.accessToken = access;
        token.cacheToken = provider + "." + uid;
        return token;
    }

    /** Signs uid in to provider with the given access token; a null token signs out. */
    public void setAuthToken(String uid, String provider, String accessToken) {
        SharedPreferences.Editor e = prefs().edit();
        if (accessToken == null) {
            e.remove(provider + ".uid").remove(provider + "." + uid + ".access");
        } else {
            e.putString(provider + ".uid", uid).putString(provider + "." + uid + ".access", accessToken);
        }
        e.apply();
    }
}

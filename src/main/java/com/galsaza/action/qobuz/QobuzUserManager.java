package com.galsaza.action.qobuz;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsaza.app.WAApplication;
import com.galsaza.model.qobuz.QobuzUser;

/**
 * The Qobuz account signed in now, and the one last saved (its name and token kept across runs;
 * the password is not stored).
 */
public class QobuzUserManager {

    private static QobuzUserManager instance;
    private QobuzUser currentUser;

    public static synchronized QobuzUserManager getInstance() {
        if (instance == null) {
            instance = new QobuzUserManager();
        }
        return instance;
    }

    private static SharedPreferences prefs() {
        return WAApplication.instance.getSharedPreferences("qobuz_user", Context.MODE_PRIVATE);
    }

    /** The signed-in user, else the one saved last, else null. */
    public synchronized QobuzUser getCurrentUser() {
        if (currentUser == null && prefs().contains("userName")) {
            currentUser = new QobuzUser();
            currentUser.userName = prefs().getString("userName", null);
            currentUser.token = prefs().getString("token", null);
        }
        return currentUser;
    }

    public synchronized void setCurrentUser(QobuzUser user) {
        currentUser = user;
    }

    public void saveUser(QobuzUser user) {
        prefs().edit().putString("userName", user.userName).putString("token", user.token).apply();
    }
}

/*
 * Works on the activity's current window: it switches the status and navigation bars between
 * translucent and opaque, sets their colours, and reads the status bar height from the platform's
 * dimension resource. Nothing is cached, so each call acts on the window as it is at that moment.
 */
package com.galsaza.utils.statusbar;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

/** The window's status and navigation bars: translucency, colours, and the status bar's height. */
public class StatusBarHelper {

    private final Activity activity;

    public StatusBarHelper(Activity activity) {
        this.activity = activity;
    }

    public void setStatusBarTranslucent(boolean on) {
        setFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, on);
    }

    public void setNavBarTranslucent(boolean on) {
        setFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, on);
    }

    /**
     * When on is true the window flag is added, and otherwise it is cleared. Calling either twice
     * has the same effect as calling it once.
     */
    private void setFlag(int flag, boolean on) {
        Window window = activity.getWindow();
        if (on) {
            window.addFlags(flag);
        } else {
            window.clearFlags(flag);
        }
    }

    public void setStatusBarColor(int color) {
        activity.getWindow().setStatusBarColor(color);
    }

    public void setNavBarColor(int color) {
        activity.getWindow().setNavigationBarColor(color);
    }

    public Config getConfig() {
        return new Config();
    }

    public class Config {
        /** The status bar's height in pixels (the same in both orientations). */
        public int getStatusBarHeight(boolean landscape) {
            int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            // getIdentifier returns 0 when the platform has no such dimension, and the height is
            // then 0. The landscape argument is not used.
            return id == 0 ? 0 : activity.getResources().getDimensionPixelSize(id);
        }
    }
}

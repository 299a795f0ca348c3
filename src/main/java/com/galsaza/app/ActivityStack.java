/*
 * Keeps one shared list of the open activities, newest last, with every method synchronized on the
 * single instance. push moves an activity that is already listed to the end, so each one appears
 * at most once. pop and popTo also finish what they remove; remove does not.
 */
package com.galsaza.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** The app's open activities, newest last. */
public class ActivityStack {

    private static final ActivityStack INSTANCE = new ActivityStack();

    private final List<Activity> activities = new ArrayList<Activity>();

    public static ActivityStack getInstance() {
        return INSTANCE;
    }

    public synchronized void push(Activity activity) {
        // Removing first makes a repeated push move the activity to the top instead of listing it
        // twice.
        activities.remove(activity);
        activities.add(activity);
    }

    public synchronized void remove(Activity activity) {
        activities.remove(activity);
    }

    /** Removes and finishes the activity. */
    public synchronized void pop(Activity activity) {
        // finish is called only when the activity was listed and is not already finishing.
        if (activities.remove(activity) && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /** Finishes the activities above the newest one of the given class. */
    public synchronized void popTo(Class<? extends Activity> cls) {
        // Walks down from the newest and stops at the first activity whose class is exactly cls; a
        // subclass does not match. If none matches, every activity is finished. Example: with [A,
        // B, C], popTo(A) finishes C, then B, and leaves A.
        for (int i = activities.size() - 1; i >= 0 && activities.get(i).getClass() != cls; i--) {
            activities.remove(i).finish();
        }
    }

    public synchronized Activity getCurrentActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }
}

package com.galsaza.view.pagesmsccontent;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.oeaudio.oeplayer.R;

import com.galsaza.Await;
import com.galsaza.action.FirstStartStore;
import com.galsaza.action.PrivacyPolicy;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfo;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIns;

/**
 * Chooses a speaker as a user does, by a tap on its row in the main screen's device list, and
 * opens a source's page as the program does: from its row of the source menu (LeftPageFragment).
 */
public class MenuPages {

    private static ActivityController<MusicContentPagersActivity> main;

    /** The main screen, opened (privacy agreed, not a first start) if no test opened it yet. */
    public static MusicContentPagersActivity mainScreen() {
        if (main == null) {
            StandIns.startAll();
            PrivacyPolicy.setPrivacyAgreed(true);
            FirstStartStore.setFirstStart(false);
            main = Robolectric.buildActivity(MusicContentPagersActivity.class).setup().visible();
        }
        return main.get();
    }

    /**
     * On the main screen, taps the device list's row of the speaker uuid once the list shows it,
     * as a finger does: the app makes it the current speaker and shows its source menu.
     */
    public static MusicContentPagersActivity choose(String uuid) {
        MusicContentPagersActivity activity = mainScreen();
        Await.until(() -> row(activity, uuid) != null, 30000);
        View name = row(activity, uuid).findViewById(R.id.device_name);
        int[] at = new int[2];
        name.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(now, now, action, at[0] + name.getWidth() / 2f, at[1] + name.getHeight() / 2f, 0);
            activity.getWindow().getDecorView().dispatchTouchEvent(e);
            e.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** On the main screen, the speaker uuid's row, its Settings, the page at row which: the intent the app starts. */
    public static Intent settings(String uuid, int which) {
        MusicContentPagersActivity activity = mainScreen();
        Await.until(() -> row(activity, uuid) != null, 30000);
        row(activity, uuid).findViewById(R.id.vdevice_setting).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(which);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The device list's row of the speaker uuid, scrolled into view, or null. */
    private static View row(MusicContentPagersActivity activity, String uuid) {
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.vdslv);
        for (int i = 0; i < list.getCount(); i++) {
            Object device = list.getItemAtPosition(i);
            if (device instanceof DeviceInfo && uuid.equals(((DeviceInfo) device).uuid)) {
                list.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                return list.getChildAt(i - list.getFirstVisiblePosition());
            }
        }
        return null;
    }

    /** The main screen recreated, as the system recreates it after a rotation. */
    public static MusicContentPagersActivity recreate() {
        main.recreate();
        return main.get();
    }

    /** Closes the main screen, so that it no longer follows the device list; the app's next start is a first one again. */
    public static void close() {
        if (main == null) return;
        ActivityController<MusicContentPagersActivity> screen = main;
        main = null;
        screen.pause().stop().destroy();
        FirstStartStore.setFirstStart(true);
    }

    /** The page of the source menu's row titled menuTitle: the main screen's, once a speaker was chosen there. */
    public static Fragment open(String menuTitle) {
        FragmentActivity activity = main != null ? main.get() : pageHost();
        ListView menu = activity.findViewById(R.id.left_menu);
        Await.until(() -> menuRow(menu, menuTitle) != null);
        menuRow(menu, menuTitle).findViewById(R.id.vlayout).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.vfrag);
    }

    private static View menuRow(ListView menu, String title) {
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            View row = menu.getAdapter().getView(i, null, menu);
            TextView t = row.findViewById(R.id.vtitle);
            if (t != null && title.contentEquals(t.getText())) return row;
        }
        return null;
    }

    /** The source menu alone, for the page tests with no speaker found: for a made-up speaker unless the test set one. */
    private static FragmentActivity pageHost() {
        if (WAApplication.instance.currentDevice == null) {
            DeviceInfo device = new DeviceInfo();
            device.uuid = "uuid:menu-pages";
            device.name = "Kitchen";
            WAApplication.instance.currentDevice = device;
        }
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout pages = new FrameLayout(activity);
        pages.setId(R.id.vfrag);
        activity.setContentView(pages);
        activity.getSupportFragmentManager().beginTransaction().add(R.id.vfrag, new LeftPageFragment()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}

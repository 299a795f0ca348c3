package com.galsaza.view.pagesmsccontent;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.oeaudio.oeplayer.R;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfo;

import org.robolectric.Robolectric;

/** Opens a source's page as the program does: from its row of the source menu (LeftPageFragment). */
public class MenuPages {

    public static Fragment open(String menuTitle) {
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
        ListView menu = activity.findViewById(R.id.left_menu);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            View row = menu.getAdapter().getView(i, null, menu);
            TextView title = row.findViewById(R.id.vtitle);
            if (title != null && menuTitle.contentEquals(title.getText())) {
                row.findViewById(R.id.vlayout).performClick();
            }
        }
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.vfrag);
    }
}

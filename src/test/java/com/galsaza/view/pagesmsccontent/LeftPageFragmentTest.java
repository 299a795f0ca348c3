/*
 * Tests the input menu of LeftPageFragment for a speaker that offers line-in and Bluetooth.
 * discover() reads the speaker's status through DeviceCommands and stores the record in
 * UpnpDeviceStore, and the fragment is then added to a plain FragmentActivity. rows and row build
 * the adapter's views and find one by its R.id.vtitle text. Clicking a row should switch
 * speaker.mode and move the R.id.vswitchmode marker to that row. Teardown stops the speaker field.
 */
package com.galsaza.view.pagesmsccontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.oeaudio.oeplayer.R;

import com.galsaza.Await;
import com.galsaza.action.DeviceCommands;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfo;
import com.galsaza.model.DeviceStatus;
import com.galsaza.model.menu.MenuManager;
import com.galsaza.service.UpnpDeviceStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.speaker.InputsPart;
import standin.speaker.Speaker;

@RunWith(RobolectricTestRunner.class)
public class LeftPageFragmentTest {

    /**
     * Set by the test so that teardown can stop it.
     */
    private Speaker speaker;

    @After
    public void stop() {
        speaker.stop();
    }

    /** The speaker as discovery records it: with the status its HTTP API reports. */
    private DeviceInfo discover(Speaker speaker) {
        final DeviceInfo d = new DeviceInfo();
        d.uuid = speaker.uuid;
        d.name = speaker.name;
        d.ip = speaker.address();
        d.role = "master";
        // The status arrives through the callback. The test polls until the status carries a uuid
        // and only then puts the record in the store, so the fragment sees a complete device.
        DeviceCommands.getDeviceStatusExByIp(d.ip, new DeviceCommands.DeviceStatusCallback() {
            @Override
            public void onResult(String raw, DeviceStatus status) {
                d.status = status;
            }

            @Override
            public void onError(Throwable t) {
            }
        });
        Await.until(() -> d.status.uuid != null);
        UpnpDeviceStore.getInstance().put(d.uuid, d);
        return d;
    }

    private static List<View> rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<View> rows = new ArrayList<>();
        // A null convertView makes the adapter build new views, so the rows reflect the current
        // state only when rows() is called again. That is why rows() is called again after the
        // switch.
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(adapter.getView(i, null, list));
        }
        return rows;
    }

    private static View row(List<View> rows, String title) {
        for (View row : rows) {
            TextView t = row.findViewById(R.id.vtitle);
            // Rows without an R.id.vtitle view are skipped.
            if (t != null && title.contentEquals(t.getText()))
                return row;
        }
        return null;
    }

    @Test
    public void listsTheSpeakersInputsAndSwitchesToThePickedOneMarkingIt() {
        speaker = Speaker.start("Kitchen");
        // Bits 1 and 2 give a mask of 6, so the USB row is expected to be missing.
        speaker.part(InputsPart.class).inputs = (1 << 1) | (1 << 2); // line-in and Bluetooth
        DeviceInfo device = discover(speaker);
        WAApplication.instance.currentDevice = device;
        MenuManager.getInstance().setDeviceId(device.uuid);

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment synchronously. The idle then runs work it posted, such as
        // filling the list.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new LeftPageFragment()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.left_menu);

        List<View> rows = rows(list);
        assertTrue(row(rows, "My Music") != null);
        assertTrue(row(rows, "USB") == null);
        View bluetooth = row(rows, "Bluetooth");
        // Before any click, the Bluetooth row's marker is hidden.
        assertEquals(View.INVISIBLE, bluetooth.findViewById(R.id.vswitchmode).getVisibility());

        bluetooth.findViewById(R.id.vlayout).performClick();
        // Waits until the speaker reports Bluetooth mode, then idles so the page applies the
        // change before the rows are rebuilt.
        Await.until(() -> "bluetooth".equals(speaker.mode));
        shadowOf(Looper.getMainLooper()).idle();
        rows = rows(list);
        assertEquals(View.VISIBLE, row(rows, "Bluetooth").findViewById(R.id.vswitchmode).getVisibility());
        assertEquals(View.INVISIBLE, row(rows, "Line In").findViewById(R.id.vswitchmode).getVisibility());
    }
}

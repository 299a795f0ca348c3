/*
 * Tests the rename screen against two started speakers linked as master and slave, whose records
 * are put into the app's stores directly. The screen is opened either from the main screen's
 * settings entry or through open, which sets the current device and builds the screen for it.
 * typeName drives the custom-name dialog, using find to reach the n-th view of a type in the
 * dialog's view tree. Results are checked on the speakers themselves, on their records, in the
 * alias table or in the last toast.
 */
package com.galsaza.view.pagesdevcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import app.theme.AppFlags;
import cn.oeaudio.oeplayer.R;

import com.galsaza.Await;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfo;
import com.galsaza.service.DeviceItemCache;
import com.galsaza.service.UpnpDeviceStore;
import com.galsaza.view.pagesmsccontent.MenuPages;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.speaker.Speaker;

@RunWith(RobolectricTestRunner.class)
public class AliasSettingActivityTest {

    private Speaker master;
    private Speaker slave;
    private DeviceInfo masterInfo;
    private DeviceInfo slaveInfo;

    @Before
    public void start() {
        master = Speaker.start("Study");
        slave = Speaker.start("Porch");
        // Links the pair both ways before any record is built.
        slave.master = master;
        master.slaves.add(slave);
        masterInfo = info(master, "master");
        slaveInfo = info(slave, "slave");
        // The slave's record names its master by uuid, and a slave's rename goes through that
        // master.
        slaveInfo.masterUuid = master.uuid;
        // The master goes into UpnpDeviceStore and the slave only into DeviceItemCache, the same
        // split discovery makes.
        UpnpDeviceStore.getInstance().put(master.uuid, masterInfo);
        DeviceItemCache.getInstance().put(slave.uuid, slaveInfo);
    }

    @After
    public void stop() {
        // Resets the static light-mode flag that the last test turns on.
        AppFlags.isLightMode = false;
        UpnpDeviceStore.getInstance().remove(master.uuid);
        DeviceItemCache.getInstance().remove(slave.uuid);
        master.stop();
        slave.stop();
    }

    private static DeviceInfo info(Speaker s, String role) {
        DeviceInfo d = new DeviceInfo();
        d.uuid = s.uuid;
        d.name = s.name;
        d.ip = s.address();
        d.ssid = s.ssid;
        d.role = role;
        return d;
    }

    private AliasSettingActivity open(DeviceInfo device) {
        // The screen reads its device from the app, so the device is set before the activity is
        // built.
        WAApplication.instance.currentDevice = device;
        return Robolectric.buildActivity(AliasSettingActivity.class,
                new Intent(WAApplication.instance, AliasSettingActivity.class).putExtra("fromOption", true)).setup().get();
    }

    /** Types a name into the custom-name dialog (list row 0) and confirms it. */
    private static void typeName(AliasSettingActivity screen, String name) {
        shadowOf((ListView) screen.findViewById(R.id.vlist)).performItemClick(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        ((EditText) find(root, EditText.class, 0)).setText(name);
        find(root, Button.class, 1).performClick();
        // Idles the main looper so work posted by the confirm, such as a toast, has run before the
        // caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that counts index[0] down at each view of the type and returns the view
     * where it was 0; the array carries the count across recursive calls. With index 1, the first
     * Button turns it from 1 to 0 and is skipped, and the second Button matches.
     */
    private static View find(View v, Class<?> type, int[] index) {
        if (type.isInstance(v) && index[0]-- == 0) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), type, index);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when there are fewer matching views than the index asks for.
        return null;
    }

    private static View find(View v, Class<?> type, int index) {
        return find(v, type, new int[]{index});
    }

    /** From the main screen: the speaker row's Settings, then its rename page; a preset name is sent and stored. */
    @Test
    public void renamesMasterFromTheMainScreenWithAPreset() {
        Intent next = MenuPages.settings(masterInfo.uuid, 0);
        MenuPages.close(); // its device list stops observing the stores
        // Opening settings from the main screen made the master the current device.
        assertEquals(masterInfo, WAApplication.instance.currentDevice);
        AliasSettingActivity screen = Robolectric.buildActivity(AliasSettingActivity.class, next).setup().get();
        ListView list = screen.findViewById(R.id.vlist);
        // Scans the adapter for the preset row Bedroom; the list must hold that preset, or the
        // loop runs past its end.
        int bedroom = 0;
        while (!list.getAdapter().getItem(bedroom).equals("Bedroom")) {
            bedroom++;
        }
        shadowOf(list).performItemClick(bedroom);
        // vmore sends the chosen name, and the screen finishes once the rename is done.
        screen.findViewById(R.id.vmore).performClick();
        Await.until(screen::isFinishing);
        // The name is checked in three places: on the speaker, in its record, and in
        // tb_alias_device keyed by the speaker's ssid.
        assertEquals("Bedroom", master.name);
        assertEquals("Bedroom", masterInfo.name);
        Cursor c = WAApplication.instance.database.rawQuery("select devname from tb_alias_device where devssid=?", new String[]{master.ssid});
        assertTrue(c.moveToFirst());
        assertEquals("Bedroom", c.getString(0));
        c.close();
    }

    @Test
    public void renamesSlaveThroughItsMaster() {
        AliasSettingActivity screen = open(slaveInfo);
        typeName(screen, "Attic");
        screen.findViewById(R.id.vmore).performClick();
        Await.until(screen::isFinishing);
        assertEquals("Attic", slave.name);
        // The last command the master received must start with multiroom:SlaveDeviceName:, and the
        // whole command list is the failure message.
        assertTrue(master.commands.toString(), master.commands.get(master.commands.size() - 1).startsWith("multiroom:SlaveDeviceName:"));
    }

    @Test
    public void refusesUsedEmptyAndForbiddenNames() {
        AliasSettingActivity screen = open(masterInfo);
        // Row count before the refused names, compared afterwards to show no row was added.
        int rows = ((ListView) screen.findViewById(R.id.vlist)).getCount();
        // Lowercase porch is refused against the slave's name Porch, so the used-name check
        // ignores case.
        typeName(screen, "porch");
        assertEquals("This name is already used", ShadowToast.getTextOfLatestToast());
        typeName(screen, "");
        assertEquals("The name of the speaker is empty.", ShadowToast.getTextOfLatestToast());
        assertEquals(rows, ((ListView) screen.findViewById(R.id.vlist)).getCount());
        screen.finish();

        // The last name is tried with light mode on, where a slash gets the allowed-characters
        // toast.
        AppFlags.isLightMode = true;
        screen = open(masterInfo);
        typeName(screen, "Bad/Name");
        assertEquals("Only numbers, letters and underscore are allowed", ShadowToast.getTextOfLatestToast());
        // The screen stays open and the master keeps its name.
        assertFalse(screen.isFinishing());
        assertEquals("Study", master.name);
    }
}

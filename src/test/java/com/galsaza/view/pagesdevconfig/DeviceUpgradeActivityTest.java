/*
 * Tests DeviceUpgradeActivity reached from the speaker's Settings on the main screen. fromSettings
 * registers the speaker in UpnpDeviceStore just long enough for MenuPages.settings to build the
 * intent, then closes the menu and removes the speaker. The test reuses the waitFor and dialogText
 * helpers from DeviceNewUpgradeActivityTest.
 */
package com.galsaza.view.pagesdevconfig;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;

import com.galsaza.service.UpnpDeviceStore;
import com.galsaza.view.pagesmsccontent.MenuPages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIns;
import standin.speaker.FirmwarePart;
import standin.speaker.Speaker;
import standin.update.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class DeviceUpgradeActivityTest {

    /** A speaker on the newest image, with only the older check commands' answer to go by, is told so. */
    @Test
    public void upToDateSpeakerIsToldSo() throws Exception {
        StandIns.startAll();
        Speaker speaker = Speaker.start("Hall");
        // Puts the speaker on the newest image so the check has nothing to offer.
        speaker.part(FirmwarePart.class).version = UpdateServer.VERSION;
        // Settings row 3 must lead to DeviceUpgradeActivity, as the assert checks before the
        // intent is used.
        Intent page = fromSettings(speaker, 3);
        assertEquals(DeviceUpgradeActivity.class.getName(), page.getComponent().getClassName());

        ActivityController<DeviceUpgradeActivity> screen = Robolectric.buildActivity(DeviceUpgradeActivity.class, page).setup();
        DeviceNewUpgradeActivityTest.waitFor(() -> DeviceNewUpgradeActivityTest.dialogText().contains("up to date"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        screen.pause().stop().destroy();
        speaker.stop();

        // The "up to date" dialog stays open, and the firmware is not touched.
        assertEquals(true, dialog.isShowing());
        assertEquals(UpdateServer.VERSION, speaker.part(FirmwarePart.class).version);
    }

    /** From the main screen: the speaker's row, its Settings, the page at row which; the intent it starts. */
    static Intent fromSettings(Speaker speaker, int which) {
        UpnpDeviceStore.getInstance().put(speaker.uuid, DeviceNewUpgradeActivityTest.device(speaker));
        try {
            // finally runs after settings has returned the intent, so the speaker is in the store
            // while the intent is built and is removed even if settings throws.
            return MenuPages.settings(speaker.uuid, which);
        } finally {
            MenuPages.close();
            UpnpDeviceStore.getInstance().remove(speaker.uuid);
        }
    }
}

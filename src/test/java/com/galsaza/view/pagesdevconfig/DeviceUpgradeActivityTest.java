package com.galsaza.view.pagesdevconfig;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;

import com.galsaza.app.WAApplication;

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
        speaker.part(FirmwarePart.class).version = UpdateServer.VERSION;
        WAApplication.instance.currentDevice = DeviceNewUpgradeActivityTest.device(speaker);

        ActivityController<DeviceUpgradeActivity> screen = Robolectric.buildActivity(DeviceUpgradeActivity.class).setup();
        DeviceNewUpgradeActivityTest.waitFor(() -> DeviceNewUpgradeActivityTest.dialogText().contains("up to date"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        screen.pause().stop().destroy();
        speaker.stop();

        assertEquals(true, dialog.isShowing());
        assertEquals(UpdateServer.VERSION, speaker.part(FirmwarePart.class).version);
    }
}

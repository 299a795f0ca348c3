package com.galsaza.utils.FirmwareUpdateWithApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.galsaza.Await;
import com.galsaza.action.FirstStartStore;
import com.galsaza.action.PrivacyPolicy;
import com.galsaza.app.TestWAApplication;
import com.galsaza.app.WAApplication;
import com.galsaza.service.UpnpDeviceStore;
import com.galsaza.view.pagesdevcenter.local.SendDebugLogFragmentTest;
import com.galsaza.view.pagesdevconfig.DeviceNewUpgradeActivity;
import com.galsaza.view.pagesdevconfig.DeviceNewUpgradeActivityTest;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIns;
import standin.speaker.FirmwarePart;
import standin.speaker.RebootPart;
import standin.speaker.Speaker;
import standin.update.UpdateServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestWAApplication.Discovering.class)
public class FirmwareCheckTest {

    private Speaker speaker;
    private ActivityController<MusicContentPagersActivity> main;
    private ServiceController<FirmwareDownloadService> service;

    /** The app started (its main screen starts the checker), then a speaker with older firmware found: the screen the main screen opens. */
    private Intent offer() {
        StandIns.startAll();
        // the stand-ins' own speaker is up to date: the one found below is the older one
        Speaker.defaultSpeaker.part(FirmwarePart.class).version = UpdateServer.VERSION;
        PrivacyPolicy.setPrivacyAgreed(true);
        FirstStartStore.setFirstStart(false);
        // what an earlier test left in the app's static stores
        UpnpDeviceStore.getInstance().clear();
        FirmwareUpdater.pendingTasks.clear();
        main = Robolectric.buildActivity(MusicContentPagersActivity.class).setup();
        service = Robolectric.buildService(FirmwareDownloadService.class, shadowOf(main.get()).getNextStartedService()).create();
        speaker = Speaker.start("Kitchen");
        Await.until(() -> shadowOf(main.get()).peekNextStartedActivity() != null, 60000);
        return shadowOf(main.get()).getNextStartedActivity();
    }

    @After
    public void stop() {
        service.destroy();
        main.pause().stop().destroy();
        FirstStartStore.setFirstStart(true);
        UpnpDeviceStore.getInstance().remove(speaker.uuid);
        speaker.stop();
    }

    /** The image is fetched to the phone (resuming a cut download), then the main screen opens the upgrade screen for the speaker. */
    @Test
    public void olderSpeakerGetsImageCachedAndUpgradeOffered() throws Exception {
        UpdateServer.start().cutNextImageDownload();
        Intent offer = offer();

        assertEquals(DeviceNewUpgradeActivity.class.getName(), offer.getComponent().getClassName());
        assertEquals(speaker.uuid, WAApplication.instance.selectedDevice.uuid);
        File image = new File(FirmwareConfig.firmwareDir + "/" + speaker.uuid.substring(0, 8) + speaker.model,
                UpdateServer.imageName(speaker.model, UpdateServer.VERSION));
        String md5 = new String(FirmwareVerifier.readFileBytes(image.getParent() + "/md5.txt"));
        assertEquals(md5.split(" ")[0], Md5Utils.computeMd5(image));
    }

    /** Once the offered upgrade is done and its screen closed, the main screen asks to reset the speaker; Confirm resets it. */
    @Test
    public void afterTheUpgradeTheMainScreenOffersTheResetAndConfirmResetsTheSpeaker() throws Exception {
        Intent offer = offer();
        speaker.part(RebootPart.class).downMillis = 1000;
        main.pause().stop();
        ActivityController<DeviceNewUpgradeActivity> upgrade = Robolectric.buildActivity(DeviceNewUpgradeActivity.class, offer).setup();
        DeviceNewUpgradeActivityTest.waitFor(() -> DeviceNewUpgradeActivityTest.dialogText().contains("Update successful"));
        assertTrue(SendDebugLogFragmentTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Confirm"));
        upgrade.pause();
        main.restart().resume();
        upgrade.stop().destroy();

        Await.until(() -> DeviceNewUpgradeActivityTest.dialogText().contains("Firmware updated"));
        assertTrue(SendDebugLogFragmentTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Confirm"));
        Await.until(() -> speaker.factoryResets == 1);
    }
}

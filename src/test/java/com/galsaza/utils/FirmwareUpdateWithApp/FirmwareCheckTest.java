package com.galsaza.utils.FirmwareUpdateWithApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.galsaza.action.FirstStartStore;
import com.galsaza.action.PrivacyPolicy;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfo;
import com.galsaza.model.DeviceStatus;
import com.galsaza.model.devicelist.DeviceListNotifier;
import com.galsaza.service.UpnpDeviceStore;
import com.galsaza.view.pagesdevconfig.DeviceNewUpgradeActivity;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import standin.StandIns;
import standin.speaker.Speaker;
import standin.update.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class FirmwareCheckTest {

    /** A speaker with older firmware: the main screen starts the checker, the image is fetched to the phone (resuming a cut download), then the main screen opens the upgrade screen. */
    @Test
    public void olderSpeakerGetsImageCachedAndUpgradeOffered() throws Exception {
        StandIns.startAll();
        Speaker speaker = Speaker.start("Kitchen");
        UpdateServer.start().cutNextImageDownload();
        DeviceInfo device = new DeviceInfo();
        device.uuid = speaker.uuid;
        device.name = device.deviceName = speaker.name;
        device.ip = speaker.address();
        device.role = "master";
        device.status = DeviceStatus.parse(speaker.statusJson());
        PrivacyPolicy.setPrivacyAgreed(true);
        FirstStartStore.setFirstStart(false);
        ActivityController<MusicContentPagersActivity> main = Robolectric.buildActivity(MusicContentPagersActivity.class).setup();
        ServiceController<FirmwareDownloadService> service = Robolectric.buildService(FirmwareDownloadService.class,
                shadowOf(main.get()).getNextStartedService()).create();
        UpnpDeviceStore.getInstance().clear();
        UpnpDeviceStore.getInstance().put(device.uuid, device);

        File image = new File(FirmwareConfig.firmwareDir + "/" + speaker.uuid.substring(0, 8) + speaker.model,
                UpdateServer.imageName(speaker.model, UpdateServer.VERSION));
        waitFor(() -> new String(FirmwareVerifier.readFileBytes(image.getParent() + "/productinfo.txt")).contains("YES"));
        DeviceListNotifier.getInstance().refresh();
        waitFor(() -> shadowOf(main.get()).peekNextStartedActivity() != null);
        Intent offer = shadowOf(main.get()).getNextStartedActivity();
        service.destroy();
        main.pause().stop().destroy();
        FirstStartStore.setFirstStart(true);
        UpnpDeviceStore.getInstance().remove(device.uuid);
        speaker.stop();

        assertEquals(DeviceNewUpgradeActivity.class.getName(), offer.getComponent().getClassName());
        assertSame(device, WAApplication.instance.selectedDevice);
        String md5 = new String(FirmwareVerifier.readFileBytes(image.getParent() + "/md5.txt"));
        assertEquals(md5.split(" ")[0], Md5Utils.computeMd5(image));
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}

/*
 * Tests DeviceNewUpgradeActivity, where a speaker installs a firmware image that the phone already
 * holds. cache() copies products.xml, product.xml, md5.txt and the image from UpdateServer into
 * the FirmwareConfig paths. selectedDevice chooses the speaker, and the test polls dialogText()
 * through waitFor until a result message shows. waitFor, dialogText, device and cache are static
 * so that DeviceUpgradeActivityTest and SilenceUpgradeFragmentTest can reuse them.
 */
package com.galsaza.view.pagesdevconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galsaza.app.ServerSettings;
import com.galsaza.app.TestWAApplication;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfo;
import com.galsaza.model.DeviceStatus;
import com.galsaza.service.UpnpDeviceStore;
import com.galsaza.utils.FirmwareUpdateWithApp.FirmwareConfig;
import com.galsaza.utils.FirmwareUpdateWithApp.FirmwareDownloader;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import cn.oeaudio.oeplayer.R;
import standin.StandIns;
import standin.speaker.FirmwarePart;
import standin.speaker.RebootPart;
import standin.speaker.Speaker;
import standin.update.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class DeviceNewUpgradeActivityTest {

    /** The screen sends the speaker to the phone's copy of the image, follows its download and write, and confirms once the speaker the app found comes back on it. */
    @Test
    @Config(application = TestWAApplication.Discovering.class)
    public void speakerUpgradesFromThePhonesCopy() throws Exception {
        StandIns.startAll();
        Speaker speaker = Speaker.start("Den");
        speaker.part(RebootPart.class).downMillis = 1000;
        // The test needs a status as well as discovery, because productId comes from status.model
        // and cache() builds its directory from status.uuid.
        waitFor(() -> UpnpDeviceStore.getInstance().get(speaker.uuid) != null && UpnpDeviceStore.getInstance().get(speaker.uuid).status != null);
        DeviceInfo device = UpnpDeviceStore.getInstance().get(speaker.uuid);
        device.productId = device.status.model;
        cache(device);
        WAApplication.instance.selectedDevice = device;

        ActivityController<DeviceNewUpgradeActivity> screen = Robolectric.buildActivity(DeviceNewUpgradeActivity.class).setup();
        FirmwarePart firmware = speaker.part(FirmwarePart.class);
        // Both progress bars are read after the screen is destroyed, so the view references are
        // taken now.
        ProgressBar upgrade = screen.get().findViewById(R.id.vprogressbar_upgrade);
        waitFor(() -> dialogText().contains("Update successful"));
        screen.pause().stop().destroy();
        speaker.stop();

        // A fetch address ending in the phone's server port shows that the speaker took the image
        // from the phone and not from UpdateServer.
        assertTrue(firmware.fetchedFrom, firmware.fetchedFrom.endsWith(":" + ServerSettings.phoneServerPort()));
        assertEquals(UpdateServer.VERSION, firmware.version);
        assertEquals(100, upgrade.getProgress());
        assertEquals(100, ((ProgressBar) screen.get().findViewById(R.id.vprogressbar_download)).getProgress());
    }

    /** A bad checksum on the phone's copy: the speaker refuses the image, the screen says so, the firmware stays. */
    @Test
    public void badChecksumShowsFailureAndKeepsFirmware() throws Exception {
        StandIns.startAll();
        Speaker speaker = Speaker.start("Attic");
        DeviceInfo device = device(speaker);
        // publish() runs only after cache(), so only the files already copied to the phone come
        // from publishWrongChecksum.
        UpdateServer.start().publishWrongChecksum();
        cache(device);
        UpdateServer.start().publish();
        WAApplication.instance.selectedDevice = device;

        ActivityController<DeviceNewUpgradeActivity> screen = Robolectric.buildActivity(DeviceNewUpgradeActivity.class).setup();
        waitFor(() -> dialogText().contains("upgrade failure"));
        screen.pause().stop().destroy();
        speaker.stop();

        // The refused image leaves the speaker's version at 4.2.8000 rather than
        // UpdateServer.VERSION.
        assertEquals("4.2.8000", speaker.part(FirmwarePart.class).version);
    }

    /** With no speaker to upgrade (it went offline), the screen says so rather than leaving the user stuck on it. */
    @Test
    public void offlineSpeakerShowsTheOfflineMessage() throws Exception {
        // No speaker is started or selected here, so the screen has nothing to upgrade.
        Robolectric.buildActivity(DeviceNewUpgradeActivity.class).setup();
        waitFor(() -> dialogText().contains("offline"));
    }

    /** The texts of the dialogs showing. */
    public static String dialogText() {
        // Collects text from every dialog still showing. Unlike text() in
        // SendDebugLogFragmentTest, it also includes TextViews that are not shown.
        StringBuilder texts = new StringBuilder();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                collect(dialog.getWindow().getDecorView(), texts);
            }
        }
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    static DeviceInfo device(Speaker speaker) {
        DeviceInfo device = new DeviceInfo();
        device.uuid = speaker.uuid;
        device.name = speaker.name;
        device.ip = speaker.address();
        device.role = "master";
        device.status = DeviceStatus.parse(speaker.statusJson());
        device.productId = device.status.model;
        return device;
    }

    /** What the firmware checker leaves on the phone for a speaker. */
    static void cache(DeviceInfo device) throws Exception {
        String base = UpdateServer.start().baseUrl() + "/" + device.productId + "/";
        // The directory name is the first 8 characters of the status uuid followed by productId.
        // substring throws if the uuid is shorter than 8 characters.
        String dir = FirmwareConfig.firmwareDir + "/" + device.status.uuid.substring(0, 8) + device.productId + "/";
        String image = UpdateServer.imageName(device.productId, UpdateServer.VERSION);
        new File(dir).mkdirs();
        FirmwareDownloader.download(FirmwareConfig.productsXmlPath, UpdateServer.start().baseUrl() + "/products.xml", null);
        for (String file : new String[]{"product.xml", "md5.txt", image}) {
            FirmwareDownloader.download(dir + file, base + file, null);
        }
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Makes up to 600 tries. Each try advances the main looper 100 ms and sleeps 50 ms of real
        // time, so the condition gets about 60 s of looper time before the assert fails with
        // "timed out".
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}

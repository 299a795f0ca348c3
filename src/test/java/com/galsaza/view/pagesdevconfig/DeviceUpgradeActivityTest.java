package com.galsaza.view.pagesdevconfig;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.oeaudio.oeplayer.R;

import com.galsaza.Await;
import com.galsaza.action.FirstStartStore;
import com.galsaza.action.PrivacyPolicy;
import com.galsaza.service.UpnpDeviceStore;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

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
        Intent page = fromSettings(speaker, 3);
        assertEquals(DeviceUpgradeActivity.class.getName(), page.getComponent().getClassName());

        ActivityController<DeviceUpgradeActivity> screen = Robolectric.buildActivity(DeviceUpgradeActivity.class, page).setup();
        DeviceNewUpgradeActivityTest.waitFor(() -> DeviceNewUpgradeActivityTest.dialogText().contains("up to date"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        screen.pause().stop().destroy();
        speaker.stop();

        assertEquals(true, dialog.isShowing());
        assertEquals(UpdateServer.VERSION, speaker.part(FirmwarePart.class).version);
    }

    /** From the main screen: the speaker's row, its Settings, the page at row which; the intent it starts. */
    static Intent fromSettings(Speaker speaker, int which) {
        UpnpDeviceStore.getInstance().put(speaker.uuid, DeviceNewUpgradeActivityTest.device(speaker));
        PrivacyPolicy.setPrivacyAgreed(true);
        FirstStartStore.setFirstStart(false);
        ActivityController<MusicContentPagersActivity> main = Robolectric.buildActivity(MusicContentPagersActivity.class).setup().visible();
        try {
            Await.until(() -> row(main.get(), speaker.name) != null);
            row(main.get(), speaker.name).findViewById(R.id.vdevice_setting).performClick();
            shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(which);
            return shadowOf(main.get()).getNextStartedActivity();
        } finally {
            main.pause().stop().destroy();
            UpnpDeviceStore.getInstance().remove(speaker.uuid);
            FirstStartStore.setFirstStart(true);
        }
    }

    private static View row(MusicContentPagersActivity main, String name) {
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = main.findViewById(R.id.vdslv);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.device_name);
            if (t != null && name.contentEquals(t.getText())) return list.getChildAt(i);
        }
        return null;
    }
}

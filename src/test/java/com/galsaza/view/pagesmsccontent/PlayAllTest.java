/*
 * Tests Play All and Pause All on the device list, using speakers that the app's own discovery
 * finds under the Discovering application. The single test starts two speakers and waits until
 * discovery has put both in UpnpDeviceStore before it builds the main screen. It then taps the
 * vpauseall label twice, checking each speaker's reported state after each tap and the label text
 * in between. stop() tears down the screen, restores the first-start flag and stops both speakers.
 */
package com.galsaza.view.pagesmsccontent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import cn.oeaudio.oeplayer.R;

import com.galsaza.Await;
import com.galsaza.action.FirstStartStore;
import com.galsaza.action.PrivacyPolicy;
import com.galsaza.app.TestWAApplication;
import com.galsaza.service.UpnpDeviceStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

import standin.speaker.Speaker;

/** Play All / Pause All on the device list, with the speakers found by the app's discovery. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestWAApplication.Discovering.class)
public class PlayAllTest {

    /**
     * Assigned only inside the test, and stop() uses them without a null check.
     */
    private Speaker kitchen, hall;
    private ActivityController<MusicContentPagersActivity> screen;

    @After
    public void stop() {
        screen.pause().stop().destroy();
        FirstStartStore.setFirstStart(true);
        kitchen.stop();
        hall.stop();
    }

    private static void await(BooleanSupplier done) {
        Await.until(done, 30000);
    }

    @Test
    public void playAllAndPauseAllDriveEverySpeakerFound() {
        PrivacyPolicy.setPrivacyAgreed(true);
        // Privacy agreed and no first start, so the launch lands on the device list.
        FirstStartStore.setFirstStart(false);
        kitchen = Speaker.start("Kitchen");
        hall = Speaker.start("Hall");
        // Discovery is asynchronous; launching before both devices are in the store could build a
        // list that lacks one.
        await(() -> UpnpDeviceStore.getInstance().get(kitchen.uuid) != null && UpnpDeviceStore.getInstance().get(hall.uuid) != null);
        screen = Robolectric.buildActivity(MusicContentPagersActivity.class).setup().visible();
        MusicContentPagersActivity activity = screen.get();
        TextView all = activity.findViewById(R.id.vpauseall);
        all.performClick();
        // Both speakers must report play before the label is checked.
        await(() -> "play".equals(kitchen.state) && "play".equals(hall.state));
        // The label update is posted to the main looper, so idling applies it before the text is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Pause All", all.getText().toString());
        all.performClick();
        await(() -> "pause".equals(kitchen.state) && "pause".equals(hall.state));
    }
}

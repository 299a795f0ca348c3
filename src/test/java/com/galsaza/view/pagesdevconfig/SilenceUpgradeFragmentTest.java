/*
 * Opens Settings row 4 in ContainerActivity for a speaker, presses R.id.silence_done, and waits
 * for the silence window to arrive on the speaker's FirmwarePart. The default time zone is set to
 * UTC+5:30 and restored in finally, so other tests keep the JVM's zone.
 */
package com.galsaza.view.pagesdevconfig;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;

import com.galsaza.view.pagesmsccontent.ContainerActivity;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.oeaudio.oeplayer.R;
import standin.StandIns;
import standin.speaker.FirmwarePart;
import standin.speaker.Speaker;

@RunWith(RobolectricTestRunner.class)
public class SilenceUpgradeFragmentTest {

    /** The window is sent in UTC; a half-hour zone carries its minutes into the hour. */
    @Test
    public void windowIsSetOnTheSpeakerInUtc() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            StandIns.startAll();
            Speaker speaker = Speaker.start("Porch");
            FragmentActivity activity = Robolectric.buildActivity(ContainerActivity.class, DeviceUpgradeActivityTest.fromSettings(speaker, 4)).setup().get();

            activity.findViewById(R.id.silence_done).performClick();
            FirmwarePart firmware = speaker.part(FirmwarePart.class);
            // silenceWindow is empty until the speaker receives the window.
            DeviceNewUpgradeActivityTest.waitFor(() -> firmware.silenceWindow.length() > 0);
            speaker.stop();

            // 20:30-22:30 UTC is 02:00-04:00 at UTC+5:30; the half-hour offset is why both ends
            // have 30 minutes.
            assertEquals("20:30-22:30", firmware.silenceWindow);
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}

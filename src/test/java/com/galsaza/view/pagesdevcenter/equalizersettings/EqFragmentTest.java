/*
 * Opens the equalizer page inside ContainerActivity for a speaker whose MCU part holds bass 7 and
 * treble 1. It checks that the bars show those values and that steps stop at the range ends.
 * Stepped values must be stored per device uuid in EqSettingsStore. Reset must bring both values
 * to 4 on the speaker.
 */
package com.galsaza.view.pagesdevcenter.equalizersettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.content.Intent;
import android.widget.SeekBar;

import cn.oeaudio.oeplayer.R;

import com.galsaza.Await;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfo;
import com.galsaza.model.DeviceStatus;
import com.galsaza.view.pagesmsccontent.ContainerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.speaker.McuPart;
import standin.speaker.Speaker;

@RunWith(RobolectricTestRunner.class)
public class EqFragmentTest {

    /** The page reads the speaker's values over its MCU link, steps them within 0..8 and resets them. */
    @Test
    public void readsStepsAndResetsBassAndTreble() {
        Speaker speaker = Speaker.start("Lounge");
        McuPart mcu = speaker.part(McuPart.class);
        mcu.bass = 7;
        mcu.treble = 1;
        DeviceInfo device = new DeviceInfo();
        device.uuid = speaker.uuid;
        device.ip = speaker.address();
        device.status = DeviceStatus.parse(speaker.statusJson());
        WAApplication.instance.currentDevice = device;

        ContainerActivity host = Robolectric.buildActivity(ContainerActivity.class, new Intent(WAApplication.instance,
                ContainerActivity.class).putExtra("FRAGMENT_TAG", "equalizer_setting")).setup().get();
        // Idles the main looper after setup so the fragment's queued work runs before the bars are
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        SeekBar bass = host.findViewById(R.id.vseekbar1);
        SeekBar treble = host.findViewById(R.id.vseekbar2);
        // The bars must take the values read from the speaker, not defaults.
        Await.until(() -> bass.getProgress() == 7 && treble.getProgress() == 1);

        // vbtn2 and vbtn3 are each pressed twice: from 7 and 1 the first presses give bass 8 and
        // treble 0, and the second presses meet the range ends.
        host.findViewById(R.id.vbtn2).performClick();
        host.findViewById(R.id.vbtn2).performClick();
        host.findViewById(R.id.vbtn3).performClick();
        host.findViewById(R.id.vbtn3).performClick();
        Await.until(() -> mcu.commands.size() >= 6);
        Await.until(() -> mcu.bass == 8 && mcu.treble == 0 && EqSettingsStore.getInstance().load(device.uuid).treble == 0);
        assertEquals(8, bass.getProgress());
        // No command may carry bass 09 or treble -1, so a step past an end is not sent; the
        // command list is the failure message.
        assertFalse(mcu.commands.toString(), mcu.commands.contains("MCU+PAS+EQSETbass+09") || mcu.commands.contains("MCU+PAS+EQSETtreble+-1"));
        // The stored bass matches the speaker's bass after the steps.
        assertEquals(8, EqSettingsStore.getInstance().load(device.uuid).bass);
        assertEquals(0, treble.getProgress());

        // vbtn5 resets both values to 4 on the speaker, and the bass bar follows.
        host.findViewById(R.id.vbtn5).performClick();
        Await.until(() -> mcu.bass == 4 && mcu.treble == 4);
        assertEquals(4, bass.getProgress());
        speaker.stop();
    }
}

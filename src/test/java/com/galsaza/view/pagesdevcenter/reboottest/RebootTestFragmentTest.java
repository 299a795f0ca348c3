/*
 * Tests the reboot-test page that ContainerActivity hosts under FRAGMENT_TAG
 * "device_online_unit_test", with TestWAApplication.Discovering as the application class so real
 * discovery fills UpnpDeviceStore. The test waits for the started speaker to be discovered,
 * selects it, opens the page, and waits for the page to count three timed rounds. Then it checks
 * the reboot count, the list size and the min/average/max labels.
 */
package com.galsaza.view.pagesdevcenter.reboottest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import cn.oeaudio.oeplayer.R;

import com.galsaza.Await;
import com.galsaza.app.TestWAApplication;
import com.galsaza.app.WAApplication;
import com.galsaza.service.UpnpDeviceStore;
import com.galsaza.view.pagesmsccontent.ContainerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

import standin.speaker.RebootPart;
import standin.speaker.Speaker;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestWAApplication.Discovering.class)
public class RebootTestFragmentTest {

    /**
     * Passes 40000 to Await.until as its limit, because each round includes a reboot plus
     * rediscovery.
     */
    static void await(BooleanSupplier done) {
        Await.until(done, 40000);
    }

    /** The found speaker is rebooted again each time discovery sees it come back; the rounds are timed. */
    @Test
    public void rebootsAgainOnEachReturnAndTimesIt() {
        Speaker speaker = Speaker.start("Attic");
        // Shortens each reboot so three rounds fit within the wait.
        speaker.part(RebootPart.class).downMillis = 1200;
        await(() -> UpnpDeviceStore.getInstance().get(speaker.uuid) != null);
        WAApplication.instance.selectedDevice = UpnpDeviceStore.getInstance().get(speaker.uuid);

        ActivityController<ContainerActivity> page = Robolectric.buildActivity(ContainerActivity.class, new Intent(WAApplication.instance,
                ContainerActivity.class).putExtra("FRAGMENT_TAG", "device_online_unit_test")).setup();
        ContainerActivity host = page.get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView count = host.findViewById(R.id.tv_count_lable);
        await(() -> count.getText().toString().equals("3"));

        // Three counted rounds give four reboots, because the page starts a new reboot each time
        // the speaker returns, including after the third round.
        assertEquals(4, speaker.reboots);
        assertEquals(3, ((RecyclerView) host.findViewById(R.id.recycle_view)).getAdapter().getItemCount());
        int min = Integer.parseInt(((TextView) host.findViewById(R.id.tv_min_lable)).getText().toString());
        int max = Integer.parseInt(((TextView) host.findViewById(R.id.tv_max_lable)).getText().toString());
        int avg = Integer.parseInt(((TextView) host.findViewById(R.id.tv_average_lable)).getText().toString());
        // The timing labels must satisfy 1 <= min <= avg <= max.
        assertTrue(min + " " + avg + " " + max, min >= 1 && min <= avg && avg <= max);
        page.pause().stop().destroy(); // no more reboots: the page leaves the event bus
        // Stores the current entry and waits for discovery to replace it with a new object. This
        // lets the fourth reboot finish before the speaker is stopped.
        Object last = UpnpDeviceStore.devices.get(speaker.uuid);
        await(() -> UpnpDeviceStore.devices.get(speaker.uuid) != last); // back from its last reboot
        speaker.stop();
    }
}

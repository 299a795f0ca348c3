/*
 * Runs the WPS step of the add-speaker wizard. Next takes a snapshot of the UUIDs of the masters
 * already in UpnpDeviceStore. It then starts a background thread that polls the store for a master
 * outside that snapshot until a deadline. The first new master is handed to
 * EasyLinkConfigFragment.linked. Passing the deadline counts a failed attempt and shows
 * LINK_FAILED. The known set also acts as the waiting flag: it is non-null from Next until either
 * outcome, so onResume can restart the poller after a pause with the same snapshot and deadline.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.setup.wps;

import android.view.View;

import cn.oeaudio.oeplayer.R;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfo;
import com.galsaza.service.UpnpDeviceStore;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity.LinkStep;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.EasyLinkConfigFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.LinkPageFragment;

import java.util.HashSet;
import java.util.Set;

/**
 * WPS: press the router's WPS button, then the speaker's WPS key, and the speaker joins the router
 * by itself. Next waits (wpsTime, the two minutes WPS lasts) for a speaker that was not on the
 * network before; it becomes the wizard's speaker. None: the failed page.
 */
public class WpsFragment extends LinkPageFragment {

    /** How long to wait for the speaker, in ms. */
    public static int wpsTime = 120000;

    /**
     * The running poller. The thread loops only while this field still points at it, so clearing
     * or replacing the field stops the old thread at its next check.
     */
    private volatile Thread waiter;
    private volatile Set<String> known;
    /**
     * Absolute deadline in ms. It is kept across pauses, so a resumed wait does not get a fresh
     * two minutes.
     */
    private long end;

    @Override
    protected void initPage() {
        setTitle(R.string.adddevice_WPS);
        message.setText(R.string.adddevice_wps_steps);
        setButton(button1, R.string.adddevice_Next, v -> waitForSpeaker());
    }

    private void waitForSpeaker() {
        message.setText(R.string.adddevice_Searching___);
        button1.setVisibility(View.GONE);
        Set<String> seen = new HashSet<>();
        for (DeviceInfo device : UpnpDeviceStore.getInstance().getMasters()) {
            seen.add(device.uuid);
        }
        // E.g. pressing Next at time t gives end = t + 120000.
        end = System.currentTimeMillis() + wpsTime;
        known = seen;
        startWaiter();
    }

    private void startWaiter() {
        final Set<String> known = this.known;
        final LinkDeviceAddActivity activity = link();
        final long end = this.end;
        waiter = new Thread(() -> {
            // At 300 ms per tick, a full wait runs at most about 400 ticks. Ticks 0, 10, 20 and so
            // on ask the app to refresh, roughly every three seconds.
            for (int tick = 0; waiter == Thread.currentThread(); tick++) {
                if (tick % 10 == 0) {
                    WAApplication.instance.refresh();
                }
                for (DeviceInfo device : UpnpDeviceStore.getInstance().getMasters()) {
                    if (!known.contains(device.uuid)) {
                        // Clearing known before either outcome keeps onResume from restarting a
                        // finished wait.
                        this.known = null;
                        EasyLinkConfigFragment.linked(activity, device);
                        return;
                    }
                }
                if (System.currentTimeMillis() > end) {
                    this.known = null;
                    LinkDeviceAddActivity.linkCount++;
                    activity.showStep(LinkStep.LINK_FAILED);
                    return;
                }
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        waiter.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the poller without interrupting it. known stays set, so onResume can pick the wait
        // up again.
        waiter = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (known != null && waiter == null) {
            startWaiter();
        }
    }
}

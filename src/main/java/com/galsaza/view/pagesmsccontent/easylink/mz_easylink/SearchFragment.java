package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import android.view.View;

import cn.oeaudio.oeplayer.R;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfo;
import com.galsaza.service.UpnpDeviceStore;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity.LinkStep;

/**
 * Searches the network for speakers. After a setup it waits for the new speaker (its uuid, or its
 * address after a Bluetooth setup) and opens its settings; opened from the main screen it returns
 * there once any speaker answers. None within searchTime: Search again, or Add a speaker.
 */
public class SearchFragment extends LinkPageFragment {

    /** How long to wait for the speaker, in ms. */
    public static int searchTime = 20000;

    private volatile Thread searcher;

    @Override
    protected void initPage() {
        setTitle(R.string.title_dev_add);
        search();
    }

    private void search() {
        message.setText(R.string.adddevice_Searching___);
        button1.setVisibility(View.GONE);
        button2.setVisibility(View.GONE);
        WAApplication.instance.refresh();
        final LinkDeviceAddActivity activity = link();
        final DeviceInfo target = activity.getCurrentDeviceInfo();
        final long end = System.currentTimeMillis() + searchTime;
        searcher = new Thread(() -> {
            while (searcher == Thread.currentThread()) {
                DeviceInfo found = null;
                for (DeviceInfo device : UpnpDeviceStore.getInstance().getMasters()) {
                    if (target == null || device.uuid.equals(target.uuid) || device.ip.equals(target.ip)) {
                        found = device;
                    }
                }
                if (found != null || System.currentTimeMillis() > end) {
                    final DeviceInfo result = found;
                    activity.runOnUiThread(() -> done(target, result));
                    return;
                }
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        searcher.start();
    }

    private void done(DeviceInfo target, DeviceInfo found) {
        if (!isAdded()) {
            return;
        }
        if (found == null) {
            message.setText(R.string.adddevice_No_device_found);
            setButton(button1, R.string.adddevice_Search_again, v -> search());
            setButton(button2, R.string.adddevice_Add, LinkStep.LINK_INPUT_PWD);
        } else if (target == null) {
            link().openMusicContent();
        } else {
            link().setCurrentDeviceInfo(found);
            link().showStep(LinkStep.LINK_DEVICES_SETTING);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        searcher = null;
    }
}

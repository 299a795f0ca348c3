/*
 * Builds the success text from the application's current speaker and the wizard's network name,
 * and sends both Next and Back to the speaker search, so this page never leads back to earlier
 * setup steps.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import cn.oeaudio.oeplayer.R;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfo;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity.LinkStep;

/** The speaker is on the router, at the address shown: Next (or Back) searches for it. */
public class LinkSuccessFragment extends LinkPageFragment {

    @Override
    protected void initPage() {
        setTitle(R.string.adddevice_Success);
        DeviceInfo device = WAApplication.instance.currentDevice;
        // XXXX and YYYY in the first string become the speaker's name and the network, and XXXX in
        // the second string the speaker's address, with a newline between them; device must not be
        // null here.
        message.setText(getString(R.string.adddevice_XXXX_is_connected_to_YYYY_).replace("XXXX", device.name)
                .replace("YYYY", link().currentSsid) + "\n" + getString(R.string.adddevice_Address_XXXX).replace("XXXX", device.ip));
        setButton(button1, R.string.adddevice_Next, LinkStep.LINK_DEVICES_SEARCH);
    }

    @Override
    public void onBackClicked() {
        link().showStep(LinkStep.LINK_DEVICES_SEARCH);
    }
}

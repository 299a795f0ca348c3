package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.alt;

import cn.oeaudio.oeplayer.R;

import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity.LinkStep;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.EasyLinkConfigFragment;

/** EasyLink in the alternate flow, with Cancel: it stops and says the setup was cancelled. */
public class DeviceConfigFragment extends EasyLinkConfigFragment {

    @Override
    protected void initPage() {
        super.initPage();
        setButton(button1, R.string.adddevice_Cancel, v -> {
            stop();
            link().showStep(LinkStep.LINK_USER_CANCEL);
        });
    }
}

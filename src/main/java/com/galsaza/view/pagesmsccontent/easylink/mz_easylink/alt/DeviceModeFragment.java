package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.alt;

import cn.oeaudio.oeplayer.R;

import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity.LinkStep;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.LinkPageFragment;

/** How to set the speaker up: with the router's password (EasyLink or Bluetooth), or WPS. */
public class DeviceModeFragment extends LinkPageFragment {

    @Override
    protected void initPage() {
        setTitle(R.string.title_dev_add);
        message.setText(R.string.adddevice_Choose_setup);
        setButton(button1, R.string.adddevice_Password, LinkStep.LINK_INPUT_PWD);
        setButton(button2, R.string.adddevice_WPS, LinkStep.LINK_STEP_WPS);
    }
}

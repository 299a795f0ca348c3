package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import cn.oeaudio.oeplayer.R;

import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity.LinkStep;

/** Puts the speaker in setup mode: press its WPS key, then Next asks for the router's password. */
public class WpsStepFragment extends LinkPageFragment {

    @Override
    protected void initPage() {
        setTitle(R.string.adddevice_Setup_mode);
        message.setText(R.string.adddevice_Press_the_WPS_key_on_device_to_put_the_device_into_network_setup_mode__nThen_click_the__Ne);
        setButton(button1, R.string.adddevice_Next, LinkStep.LINK_INPUT_PWD);
    }
}

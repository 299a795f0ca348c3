package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.alt;

import cn.oeaudio.oeplayer.R;

import app.theme.AppConfig;

import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity.LinkStep;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.LinkPageFragment;

/** Which speakers this setup is for; Next goes on to the 2.4 GHz tip (when shown) or the password. */
public class SpeakerCompatibleFragment extends LinkPageFragment {

    @Override
    protected void initPage() {
        setTitle(R.string.title_dev_add);
        message.setText(R.string.adddevice_compatible_tip);
        setButton(button1, R.string.adddevice_Next, AppConfig.show2p4gTip ? LinkStep.LINK_2P4G : LinkStep.LINK_INPUT_PWD);
    }
}

package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import cn.oeaudio.oeplayer.R;

import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity.LinkStep;

/** Power the speaker on first; Next puts it in setup mode. */
public class PowerNoticeFragment extends LinkPageFragment {

    @Override
    protected void initPage() {
        setTitle(R.string.title_dev_add);
        message.setText(R.string.adddevice_Plug_in_the_speaker);
        setButton(button1, R.string.adddevice_Next, LinkStep.LINK_STEP_WPS);
    }
}

package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.alt;

import cn.oeaudio.oeplayer.R;

import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity.LinkStep;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.LinkPageFragment;

/** What to check when the setup fails; Retry goes back to the password. */
public class LinkHelpFragment extends LinkPageFragment {

    @Override
    protected void initPage() {
        setTitle(R.string.adddevice_Help);
        message.setText(R.string.adddevice_link_help);
        setButton(button1, R.string.adddevice_Retry, LinkStep.LINK_INPUT_PWD);
    }
}

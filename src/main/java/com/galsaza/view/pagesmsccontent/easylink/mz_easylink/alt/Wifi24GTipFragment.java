/*
 * Shows a fixed 2.4 GHz tip with one Next button to the password step; it keeps no state and reads
 * nothing from the wizard.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.alt;

import cn.oeaudio.oeplayer.R;

import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity.LinkStep;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.LinkPageFragment;

/** The speaker needs a 2.4 GHz network; Next asks for its password. */
public class Wifi24GTipFragment extends LinkPageFragment {

    @Override
    protected void initPage() {
        setTitle(R.string.title_dev_add);
        message.setText(R.string.adddevice_2_4GHz_tip);
        // Both this tip and the path that skips it lead to LINK_INPUT_PWD.
        setButton(button1, R.string.adddevice_Next, LinkStep.LINK_INPUT_PWD);
    }
}

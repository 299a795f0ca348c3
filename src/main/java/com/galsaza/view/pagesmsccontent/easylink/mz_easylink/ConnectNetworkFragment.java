package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import cn.oeaudio.oeplayer.R;

import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity.LinkStep;

/** Moves the current speaker to another network: Next lists the networks it sees. */
public class ConnectNetworkFragment extends LinkPageFragment {

    @Override
    protected void initPage() {
        setTitle(R.string.adddevice_Connect_to_Network);
        message.setText(getString(R.string.adddevice_Choose_a_network_for_XXXX).replace("XXXX", WAApplication.instance.currentDevice.name));
        setButton(button1, R.string.adddevice_Next, LinkStep.LINK_DIRECT_CHOOSE_NETWORK);
    }
}

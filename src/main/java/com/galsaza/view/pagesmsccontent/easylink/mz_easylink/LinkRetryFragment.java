package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import cn.oeaudio.oeplayer.R;

import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity.LinkStep;

/**
 * The speaker did not join the router: Retry goes back to the password; after the second failure
 * (LinkDeviceAddActivity.linkCount) the page says it failed and offers Help. Back leaves the wizard.
 */
public class LinkRetryFragment extends LinkPageFragment {

    @Override
    protected void initPage() {
        boolean failed = LinkDeviceAddActivity.linkCount >= 2;
        setTitle(failed ? R.string.adddevice_Fail : R.string.adddevice_connection_failed);
        message.setText(R.string.adddevice_The_speaker_did_not_join_the_network);
        setButton(button1, R.string.adddevice_Retry, retryStep());
        if (failed) {
            setButton(button2, R.string.adddevice_Help, LinkStep.LINK_HELP);
        }
    }

    protected LinkStep retryStep() {
        return LinkStep.LINK_INPUT_PWD;
    }

    @Override
    public void onBackClicked() {
        cancelSetup();
    }
}

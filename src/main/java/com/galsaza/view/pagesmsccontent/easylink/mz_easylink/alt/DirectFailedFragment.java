package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.alt;

import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity.LinkStep;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.LinkRetryFragment;

/** The direct setup failed: Retry starts it again at the speaker's hotspot. */
public class DirectFailedFragment extends LinkRetryFragment {

    @Override
    protected LinkStep retryStep() {
        return LinkStep.LINK_DIRECT_SELECT_DEVICE;
    }
}

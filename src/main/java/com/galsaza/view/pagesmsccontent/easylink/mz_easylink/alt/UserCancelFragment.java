/*
 * Shows the page for the cancel step. Retry restarts at the password step, and Back calls
 * cancelSetup rather than LinkPageFragment's back handling.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.alt;

import cn.oeaudio.oeplayer.R;

import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity.LinkStep;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.LinkPageFragment;

/** The user cancelled the setup: Retry goes back to the password, Back leaves. */
public class UserCancelFragment extends LinkPageFragment {

    @Override
    protected void initPage() {
        setTitle(R.string.adddevice_Cancel_setup);
        message.setText(R.string.adddevice_Setup_cancelled);
        setButton(button1, R.string.adddevice_Retry, LinkStep.LINK_INPUT_PWD);
    }

    @Override
    public void onBackClicked() {
        // Back ends the setup through cancelSetup instead of popping back a page.
        cancelSetup();
    }
}

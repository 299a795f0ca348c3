/*
 * Shows a page with no back button and one button that opens the system Wi-Fi settings. On each
 * resume and on each onWifiConnected call it checks the phone's network, and once there is one it
 * moves on to the password step.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.alt;

import android.content.Intent;
import android.provider.Settings;

import cn.oeaudio.oeplayer.R;

import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity.LinkStep;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.LinkPageFragment;

/** The phone has no Wi-Fi: Wi-Fi Settings opens the phone's; once it is on a network, the password page. */
public class NoWifiFragment extends LinkPageFragment {

    @Override
    protected void initPage() {
        setTitle(R.string.title_dev_add);
        // Hides the page's back button, so reaching a network is how this page is left.
        showBackButton(root, false);
        message.setText(R.string.adddevice_Please_connect_the_phone_to_Wi_Fi);
        setButton(button1, R.string.adddevice_Wi_Fi_Settings, v -> startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS)));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checks again on each resume, for example on return from the Wi-Fi settings screen.
        onWifiConnected();
    }

    @Override
    public void onWifiConnected() {
        // isAdded stops a callback that arrives after the page is gone from calling link() with no
        // activity.
        if (isAdded() && phoneSsid() != null) {
            link().showStep(LinkStep.LINK_INPUT_PWD, false);
        }
    }
}

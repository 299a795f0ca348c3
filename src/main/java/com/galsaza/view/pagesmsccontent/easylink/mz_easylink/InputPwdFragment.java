package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.View;

import cn.oeaudio.oeplayer.R;

import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity.LinkStep;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.ble.BleLinkFragment;
import com.wiimusoftapsdklibrary.WifiConfigHelper;

/**
 * The password of the router the phone is on: Next hands the network to the speaker by EasyLink,
 * Bluetooth by Bluetooth LE. Without Wi-Fi the no-Wi-Fi page opens instead.
 */
public class InputPwdFragment extends LinkPageFragment {

    @Override
    protected void initPage() {
        setTitle(R.string.adddevice_Enter_password);
        passwordEdit.setVisibility(View.VISIBLE);
        passwordEdit.setText(link().currentPassword);
        setButton(button1, R.string.adddevice_Next, v -> {
            if (accept()) {
                link().showStep(LinkStep.LINK_STEP_DEVICE_CONFIG);
            }
        });
        setButton(button2, R.string.adddevice_Bluetooth_setup, v -> {
            if (accept()) {
                link().replaceFragment(new BleLinkFragment(), true);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        String ssid = phoneSsid();
        if (ssid == null) {
            link().showStep(LinkStep.LINK_NOWIFI, false);
            return;
        }
        link().currentSsid = ssid;
        message.setText(getString(R.string.adddevice_Network_XXXX).replace("XXXX", ssid));
    }

    /** Keeps the network and password for the next step; an empty password only for an open network. */
    private boolean accept() {
        String password = passwordEdit.getText().toString();
        if (password.isEmpty() && !isOpen(link().currentSsid)) {
            WAApplication.instance.showToast(getActivity(), true, getString(R.string.adddevice_Please_enter_the_password));
            return false;
        }
        link().currentPassword = password;
        return true;
    }

    private boolean isOpen(String ssid) {
        WifiManager wifi = (WifiManager) WAApplication.instance.getSystemService(Context.WIFI_SERVICE);
        for (ScanResult result : wifi.getScanResults()) {
            if (ssid.equals(result.SSID)) {
                return WifiConfigHelper.getSecurity(result) == 0;
            }
        }
        return false;
    }
}

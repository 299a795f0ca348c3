package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.alt.DeviceModeFragment;

/** The setup-method choice (DeviceModeFragment). */
public class DeviceDropModeFragment extends DeviceModeFragment {
}

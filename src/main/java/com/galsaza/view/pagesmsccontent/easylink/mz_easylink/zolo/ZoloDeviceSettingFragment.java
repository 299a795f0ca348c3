package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.zolo;

import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.DeviceSettingFragment;

/** The new speaker's settings in the light look. */
public class ZoloDeviceSettingFragment extends DeviceSettingFragment {
}

package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.alt;

import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.DeviceSettingFragment;

/** The new speaker's settings in the alternate flow. */
public class AltDeviceSettingFragment extends DeviceSettingFragment {
}

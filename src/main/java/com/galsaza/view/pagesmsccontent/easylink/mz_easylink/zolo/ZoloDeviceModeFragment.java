package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.zolo;

import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.alt.DeviceModeFragment;

/** The setup-method choice in the light look. */
public class ZoloDeviceModeFragment extends DeviceModeFragment {
}

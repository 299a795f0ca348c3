package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.alt;

import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.SearchFragment;

/** The speaker search of the alternate flow. */
public class DeviceSearchAltFragment extends SearchFragment {
}

package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.alt;

import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.BaseLinkFragment;

/** A page of the EasyLink, WPS and BLE flows (issue 14): a placeholder until that page is written. */
public class LinkHelpFragment extends BaseLinkFragment {
}

package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq;

import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.BaseLinkFragment;

/** A page of the Fabriq setup flow: the wizard hands it the phone's Wi-Fi events as it does a BaseLinkFragment. */
public class FabriqFragment extends BaseLinkFragment {
}

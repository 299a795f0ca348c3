package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.alt;

import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.LinkSuccessFragment;

/** The success page of the alternate flow. */
public class AltLinkSuccessFragment extends LinkSuccessFragment {
}

package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.alt;

import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.LinkSuccessFragment;

/** Success of the direct setup: Next searches for the speaker. */
public class DirectSuccessFragment extends LinkSuccessFragment {
}

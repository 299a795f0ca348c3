package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.alt;

import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.LinkRetryFragment;

/** The retry and failed page of the alternate flow. */
public class FailedRetryFragment extends LinkRetryFragment {
}

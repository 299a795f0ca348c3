package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

/** The failed page: the retry page after the second failure. */
public class LinkFailedFragment extends LinkRetryFragment {
}

package com.galsaza.view.pagesmsccontent.easylink.directlink;

/** Help for a speaker hotspot the phone cannot find: the direct setup's help page, over the page that opened it. */
public class DirectTroubleshootFragment extends DirectHelpFragment {
}

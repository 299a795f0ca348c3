package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.alt;

import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.WpsStepFragment;

/** The setup-mode tip of the alternate flow. */
public class WpsTipFragment extends WpsStepFragment {
}

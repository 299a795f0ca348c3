package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.alt;

import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.InputPwdFragment;

/** The password page of the alternate flow. */
public class AltInputPwdFragment extends InputPwdFragment {
}

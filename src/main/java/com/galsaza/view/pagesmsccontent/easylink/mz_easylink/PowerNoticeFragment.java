package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

/** A page of the EasyLink, WPS and BLE flows (issue 14): a placeholder until that page is written. */
public class PowerNoticeFragment extends BaseLinkFragment {
}

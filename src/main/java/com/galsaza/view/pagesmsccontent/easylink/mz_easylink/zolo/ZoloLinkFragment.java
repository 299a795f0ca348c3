package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.zolo;

import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.EasyLinkConfigFragment;

/** EasyLink in the light look; Back does not leave it (LinkDeviceAddActivity.onKeyDown). */
public class ZoloLinkFragment extends EasyLinkConfigFragment {
}

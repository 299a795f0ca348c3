package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.alt;

import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.ConnectNetworkFragment;

/** The connect-network page of the alternate flow. */
public class AltConnectNetworkFragment extends ConnectNetworkFragment {
}

package com.galsaza.view.pagesmsccontent.easylink.directlegacy;

import com.galsaza.view.pagesmsccontent.easylink.directlink.DirectSelectDeviceFragment;

/** Joining the speaker's hotspot before Android 8: the same steps as on later versions. */
public class DirectSelectFragment extends DirectSelectDeviceFragment {
}

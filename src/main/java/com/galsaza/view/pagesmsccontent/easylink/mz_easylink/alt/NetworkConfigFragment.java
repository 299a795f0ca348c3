package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.alt;

/** EasyLink opened from the speaker list (fromLoader), with Cancel. */
public class NetworkConfigFragment extends DeviceConfigFragment {

    boolean fromLoader;

    public void setFromLoader(boolean fromLoader) {
        this.fromLoader = fromLoader;
    }
}

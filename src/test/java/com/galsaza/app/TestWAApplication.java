package com.galsaza.app;

import standin.speaker.UpnpPart;

/**
 * WAApplication as Robolectric runs it in tests (it takes Test + the manifest's name), joined to
 * its host: Robolectric binds the app's UPnP service for real, as Android does, the app's search
 * goes to the stand-in speakers' SSDP responder on this machine, and the search stops with the
 * test (Robolectric terminates the application).
 */
public class TestWAApplication extends WAApplication {

    @Override
    public void onCreate() {
        System.setProperty("robolectric.bindRealServices", "true");
        System.setProperty("oeplayer.upnpSearchTarget", UpnpPart.ssdpAddress());
        super.onCreate();
    }

    @Override
    public void onTerminate() {
        if (upnpBinder != null) {
            upnpBinder.stopUpnpSearch();
        }
        super.onTerminate();
    }
}

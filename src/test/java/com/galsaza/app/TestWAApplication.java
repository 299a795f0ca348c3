package com.galsaza.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Looper;

import org.teleal.cling.android.AndroidUpnpServiceImpl;

import standin.speaker.UpnpPart;

/**
 * WAApplication as Robolectric runs it in tests (it takes Test + the manifest's name). Robolectric
 * runs no bound services, so here the app's UPnP service does not connect and no speaker is
 * discovered behind a test's back. A test that runs discovery takes Discovering
 * (@Config(application = TestWAApplication.Discovering.class)).
 */
public class TestWAApplication extends WAApplication {

    @Override
    public void onCreate() {
        shadowOf(this).declareComponentUnbindable(new ComponentName(this, AndroidUpnpServiceImpl.class));
        super.onCreate();
    }

    /**
     * The app joined to its host for discovery: Robolectric binds its UPnP service for real, as
     * Android does, the search goes to the stand-in speakers' SSDP responder on this machine, and
     * it stops with the test (Robolectric terminates the application).
     */
    public static class Discovering extends WAApplication {

        @Override
        public void onCreate() {
            System.setProperty("robolectric.bindRealServices", "true");
            System.setProperty("oeplayer.upnpSearchTarget", UpnpPart.ssdpAddress());
            super.onCreate();
        }

        @Override
        public void onTerminate() {
            upnpBinder.stopUpnpSearch();
            // Robolectric destroys the unbound service (and so the UPnP stack) on the main looper
            shadowOf(Looper.getMainLooper()).idle();
            System.clearProperty("robolectric.bindRealServices");
            super.onTerminate();
        }
    }
}

package org.teleal.cling.android;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceConfiguration;
import org.jupnp.UpnpServiceImpl;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;

import java.lang.annotation.Annotation;

/**
 * Stand-in for the Cling library's AndroidUpnpServiceImpl: the Android service that runs the UPnP
 * stack (org.jupnp's UpnpServiceImpl) while something is bound to it. setConfiguration(cfg) sets the
 * configuration before binding.
 */
public class AndroidUpnpServiceImpl extends Service {

    private static UpnpServiceConfiguration configuration;
    private UpnpService upnpService;

    public static void setConfiguration(UpnpServiceConfiguration cfg) {
        configuration = cfg;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        UpnpServiceImpl service = new UpnpServiceImpl(configuration != null ? configuration : new AndroidUpnpServiceConfiguration(null));
        // No search of its own at start-up: the app searches once its registry listener is attached,
        // else speakers found before that are in the registry and never reported to it.
        service.activate(new UpnpServiceImpl.Config() {
            public boolean initialSearchEnabled() {
                return false;
            }

            public Class<? extends Annotation> annotationType() {
                return UpnpServiceImpl.Config.class;
            }
        });
        upnpService = service;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    @Override
    public void onDestroy() {
        upnpService.shutdown();
        super.onDestroy();
    }

    class LocalBinder extends Binder implements AndroidUpnpService {

        public Registry getRegistry() {
            return new Registry(upnpService.getRegistry());
        }

        public ControlPoint getControlPoint() {
            return new ControlPoint(upnpService.getControlPoint());
        }
    }
}

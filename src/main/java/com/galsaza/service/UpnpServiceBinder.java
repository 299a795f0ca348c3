/*
 * Binds the app to the cling Android UPnP service and, once connected, attaches the registry
 * listener and starts a search. The listener must be set with setRegistryListener before the
 * connection arrives, since onServiceConnected reads it then. Until then, search does nothing and
 * the service, control point and registry getters return null. stopUpnpSearch unbinds while a
 * binding is held.
 */
package com.galsaza.service;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.galsaza.app.WAApplication;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.android.AndroidUpnpServiceImpl;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.registry.RegistryListener;

public class UpnpServiceBinder {
    private RegistryListener registryListener;
    Application application;
    private AndroidUpnpService upnpService;
    private boolean bound = false;

    public UpnpServiceBinder(Application application) {
        this.application = application;
    }

    /**
     * The configuration is set before binding. The return value is bindService's result; bound
     * turns true once bindService succeeds.
     */
    public boolean initUpnpSearch() {
        AndroidUpnpServiceImpl.setConfiguration(((WAApplication) application).getUpnpConfiguration());
        boolean flag = application.bindService(new Intent(application, AndroidUpnpServiceImpl.class),
                serviceConnection, Context.BIND_AUTO_CREATE);
        if (flag)
            bound = true;
        return flag;
    }

    public void search() {
        if (upnpService != null)
            upnpService.getControlPoint().search();
    }

    @Deprecated
    public ControlPoint getControlPoint() {
        return upnpService != null ? upnpService.getControlPoint() : null;
    }

    @Deprecated
    public Registry getRegistry() {
        return upnpService != null ? upnpService.getRegistry() : null;
    }

    public void stopUpnpSearch() {
        // Unbinds only while a binding is held.
        if (bound && serviceConnection != null) {
            application.unbindService(serviceConnection);
            bound = false;
        }
        Log.d("UpnpLog", "<<stopUpnpSearch has executed.");
    }

    public AndroidUpnpService getUpnpService() {
        return upnpService;
    }

    /**
     * Read in onServiceConnected and onServiceDisconnected; a listener set after the connection is
     * not added to the registry.
     */
    public void setRegistryListener(RegistryListener regListener) {
        registryListener = regListener;
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            upnpService = (AndroidUpnpService) service;
            // The service is also published on WAApplication.instance for other code to reach.
            WAApplication.instance.upnpService = upnpService;
            upnpService.getRegistry().addListener(registryListener);
            // A search starts on every connection, so discovery begins without a separate call to
            // search.
            upnpService.getControlPoint().search();
            bound = true;
            Log.d("UpnpLog", "<<initUpnpSearch On Service Creating  Ssuccess...");
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // The listener is removed only when both the service and the listener exist. bound is
            // left as it is, so stopUpnpSearch still unbinds afterwards.
            if (upnpService != null && registryListener != null) {
                upnpService.getRegistry().removeListener(registryListener);
            }
            upnpService = null;
            Log.d("UpnpLog", "<<initUpnpSearch On Service Disconnected Success...");
        }
    };
}

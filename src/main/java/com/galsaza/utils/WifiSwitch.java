/*
 * Moves the phone onto a given Wi-Fi network, then waits for a named device to appear in
 * UpnpDeviceStore, and reports through SwitchListener. start requests the connection, registers a
 * receiver that keeps the connected flag in step with network state, and polls every 3 s for up to
 * 45 s. Once the flag is set and the current SSID equals ssid, it drops the receiver and starts a
 * second poll, every 2 s for up to 45 s more, that looks up deviceName. Listener callbacks run on
 * the Timer threads, not the main thread.
 */
package com.galsaza.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Parcelable;
import android.util.Log;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfo;
import com.galsaza.service.UpnpDeviceStore;
import com.wiimusoftapsdklibrary.WifiConfigHelper;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WifiSwitch {

    private final String logTag = "WiFiSwitch";
    private Context context;
    private SwitchListener listener;
    private WifiManager wifiManager;
    private String deviceName, ssid, password;
    /**
     * Written by the receiver on the main thread and read by the timer thread, hence volatile.
     */
    private volatile boolean connected = false;

    public WifiSwitch(Context context, String deviceName, String ssid, String password, SwitchListener listener) {
        this.context = context;
        this.deviceName = deviceName;
        this.ssid = ssid;
        this.password = password;
        this.listener = listener;
        this.wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * The order is: request the connection, then listen for network state, then start polling. The
     * first poll runs at once.
     */
    public void start() {
        connectWifi();
        registerWifiReceiver(context);
        startWifiTimer();
    }

    /**
     * A saved configuration for ssid is used as is. Otherwise the SSID is looked up in the scan
     * results and a new configuration is built from password and the scanned security type. If the
     * scan does not list the SSID, nothing is requested. The run then ends in onTimeout unless the
     * phone reports a connection to some other network, which triggers a retry.
     */
    private void connectWifi() {
        WifiConnector connector = new WifiConnector(context);
        WifiConfiguration wconfig = WifiConfigHelper.findConfiguration(context, ssid);
        if (wconfig == null) {
            Log.i("DIRECT-LINK", logTag + " connectWiFi--- wconfig == null");
            ScanResult scanResult = findScanResult(ssid);
            if (scanResult != null) {
                Log.i("DIRECT-LINK", logTag + " connectWiFi---  scanResult != null");
                int s = WifiConfigHelper.getSecurity(scanResult);
                WifiConfiguration config = connector.createConfiguration(scanResult.SSID, password, s);
                connector.connect(config);
            } else {
                Log.i("DIRECT-LINK", logTag + " connectWiFi---  scanResult == null");
            }
        } else {
            Log.i("DIRECT-LINK", logTag + " connectWiFi--- wconfig != null");
            connector.connectSaved(wconfig);
        }
    }

    private void startWifiTimer() {
        final long startTime = System.currentTimeMillis();
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Elapsed time is measured from start, so with 3 s ticks the timeout fires on the
                // first tick past 45 s. The receiver is dropped before the timer is cancelled, and
                // because the timer stops, this branch runs at most once.
                if (System.currentTimeMillis() - startTime > 45 * 1000) {
                    unregisterWifiReceiver(context);
                    if (timer != null) timer.cancel();
                    Log.i("DIRECT-LINK", logTag + " startTimer--- wifi connect timeout!");
                    if (listener != null) listener.onTimeout();
                } else if (connected) {
                    Log.i("DIRECT-LINK", logTag + " startTimer--- wifi is connected");
                    WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    if (wifiManager != null) {
                        // getSSID wraps the name in double quotes, which are stripped so that
                        // "\"Home\"" compares equal to Home. The comparison is exact, whereas
                        // findScanResult normalizes both sides.
                        String currentWifi = wifiManager.getConnectionInfo().getSSID().replaceAll("\"", "");
                        Log.i("DIRECT-LINK", logTag + " startTimer--- want to connect to " + ssid + " current wifi is " + currentWifi);
                        if (ssid.equals(currentWifi)) {
                            Log.i("DIRECT-LINK", logTag + " startTimer--- wifi connect successfully");
                            unregisterWifiReceiver(context);
                            timer.cancel();
                            startDeviceTimer();
                        } else {
                            Log.i("DIRECT-LINK", logTag + " startTimer--- not connected to correct wifi, go on...");
                            // Connected, but to another network: request the connection again and
                            // keep polling.
                            connectWifi();
                        }
                    }
                }
            }
        }, 0, 3 * 1000);
    }

    /**
     * Starts a fresh 45 s window. The receiver is already unregistered, so the connected flag no
     * longer changes. On success the device becomes WAApplication.instance.currentDevice before
     * onDeviceOnline is called.
     */
    private void startDeviceTimer() {
        final long startTime = System.currentTimeMillis();
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (System.currentTimeMillis() - startTime > 45 * 1000) {
                    if (timer != null) timer.cancel();
                    if (listener != null) listener.onTimeout();
                    Log.i("DIRECT-LINK", logTag + " " + "startDevTimer--- device online timeout");
                } else {
                    DeviceInfo deviceInfo = UpnpDeviceStore.getInstance().get(deviceName);
                    if (deviceInfo != null) {
                        timer.cancel();
                        Log.i("DIRECT-LINK", logTag + " " + "startDevTimer--- device online success: " + deviceInfo.name);
                        WAApplication.instance.currentDevice = deviceInfo;
                        if (listener != null) listener.onDeviceOnline(deviceInfo);
                    } else {
                        Log.i("DIRECT-LINK", logTag + " " + "startDevTimer--- device not online, go on...");
                    }
                }
            }
        }, 0, 2 * 1000);
    }

    private void registerWifiReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Must be balanced by unregisterWifiReceiver. Of the three actions, only
        // NETWORK_STATE_CHANGED_ACTION changes any state in the receiver.
        context.registerReceiver(receiver, intentFilter);
    }

    private void unregisterWifiReceiver(Context context) {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so each run must unregister exactly once.
        context.unregisterReceiver(receiver);
    }

    private ScanResult findScanResult(String ssid) {
        // startScan only requests a scan, and getScanResults returns the latest finished results,
        // which may predate this request. The first entry whose normalized SSID matches is
        // returned.
        wifiManager.startScan();
        List<ScanResult> wifiScanList = wifiManager.getScanResults();
        if (wifiScanList != null) {
            for (ScanResult scanResult : wifiScanList)
                if (WAApplication.normalizeSsid(scanResult.SSID)
                        .equals(WAApplication.normalizeSsid(ssid)))
                    return scanResult;
        }
        return null;
    }

    public interface SwitchListener {
        void onDeviceOnline(DeviceInfo deviceInfo);

        void onTimeout();
    }


    final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != intent && intent.getAction() != null) {
                if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                    int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                    switch (wifiState) {
                        case WifiManager.WIFI_STATE_DISABLED:
                            break;
                        case WifiManager.WIFI_STATE_DISABLING:
                            break;
                    }
                }
                if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                    Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    if (null != parcelableExtra) {
                        NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                        NetworkInfo.State state = networkInfo.getState();
                        // Only CONNECTED and DISCONNECTED move the flag. Transitional states such
                        // as CONNECTING leave it as it was.
                        boolean isConnected = state == NetworkInfo.State.CONNECTED;//当然，这边可以更精确的确定状态
                        if (isConnected) {
                            Log.i("DIRECT-LINK", logTag + " " + "BroadcastReceiver WIFI CONNECTED");
                            connected = true;
                        } else if (state == NetworkInfo.State.DISCONNECTED) {
                            connected = false;
                            Log.i("DIRECT-LINK", logTag + " " + "BroadcastReceiver WIFI DISCONNECTED");
                        }
                    }

                }
            }
        }
    };

}

/*
 * Moves the phone onto a given Wi-Fi network and reports success or failure through
 * SwitcherListener; static helpers read the phone's own IPv4 address. start requests the
 * connection, registers a receiver that keeps the connected flag in step with network state, and
 * polls every 3 s. The run succeeds when the flag is set and the current SSID equals ssid, and
 * fails after 45 s. Listener calls come from the Timer thread.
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
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;
import android.util.Log;

import com.galsaza.app.WAApplication;
import com.wiimusoftapsdklibrary.WifiConfigHelper;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WifiSwitcher {

    private Context context;
    private SwitcherListener listener;
    private WifiManager wifiManager;
    private String ssid, password;
    /**
     * Set and cleared by the receiver on the main thread and read by the timer task, hence
     * volatile.
     */
    private volatile boolean connected = false;

    public interface SwitcherListener {
        void onSuccess();
        void onFailure();
    }

    public WifiSwitcher(Context context, String ssid, String password, SwitcherListener listener) {
        this.context = context;
        this.ssid = ssid;
        this.password = password;
        this.listener = listener;
        this.wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public void start() {
        connectWifi();
        registerWifiReceiver(context);
        startWifiTimer();
    }

    /**
     * Uses a saved configuration when there is one. Otherwise it builds one from a matching scan
     * result, using password and the scanned security type. If the scan does not list the SSID, no
     * request is made, and it is retried only when the phone reports a connection to some other
     * network.
     */
    private void connectWifi() {
        WifiConnector connector = new WifiConnector(context);
        WifiConfiguration wconfig = WifiConfigHelper.findConfiguration(context, ssid);
        if (wconfig == null) {
            Log.i("DIRECT-LINK", "WiFiSwitcher connectWiFi--- wconfig == null");
            ScanResult scanResult = findScanResult(ssid);
            if (scanResult != null) {
                Log.i("DIRECT-LINK", "WiFiSwitcher connectWiFi--- scanResult != null");
                int s = WifiConfigHelper.getSecurity(scanResult);
                WifiConfiguration config = connector.createConfiguration(scanResult.SSID, password, s);
                connector.connect(config);
            } else {
                Log.i("DIRECT-LINK", "WiFiSwitcher connectWiFi--- scanResult == null");
            }
        } else {
            Log.i("DIRECT-LINK", "WiFiSwitcher connectWiFi--- wconfig != null");
            connector.connectSaved(wconfig);
        }
    }

    private void startWifiTimer() {
        final long startTime = System.currentTimeMillis();
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // On timeout the receiver is dropped and the timer stopped. The method returns
                // only when listener is set; otherwise it goes on to the connected check below.
                if (System.currentTimeMillis() - startTime > 45 * 1000) {
                    unregisterWifiReceiver(context);
                    timer.cancel();
                    Log.i("DIRECT-LINK", "WiFiSwitcher startTimer--- wifi connect timeout!");
                    if (listener != null) { listener.onFailure(); return; }
                }
                if (connected) {
                    Log.i("DIRECT-LINK", "WiFiSwitcher startTimer--- wifi is connected");
                    WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    if (wifiManager != null) {
                        // Quotes from getSSID are stripped before an exact, case-sensitive match
                        // against ssid. A mismatch requests the connection again, and polling
                        // continues.
                        String currentWifi = wifiManager.getConnectionInfo().getSSID().replaceAll("\"", "");
                        Log.i("DIRECT-LINK", "WiFiSwitcher startTimer--- want to connect to [" + ssid + "] current wifi is [" + currentWifi + "]");
                        if (ssid.equals(currentWifi)) {
                            unregisterWifiReceiver(context);
                            timer.cancel();
                            Log.i("DIRECT-LINK", "WiFiSwitcher startTimer--- wifi connect successfully , 当前手机IP = " + getLocalIp(context));
                            // By this point the receiver and timer are already stopped, so
                            // onSuccess is called once.
                            if (listener != null) listener.onSuccess();
                        } else {
                            Log.i("DIRECT-LINK", "WiFiSwitcher startTimer--- not connected to correct wifi, go on...");
                            connectWifi();
                        }
                    }
                }
            }
        }, 0, 3 * 1000);
    }

    /**
     * Returns null when there is no connected active network, when the network is neither mobile
     * nor Wi-Fi, when no address is found, or when listing the interfaces fails.
     */
    public static String getLocalIp(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo != null && mNetworkInfo.isConnected()) {
            if (mNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                try {
                    // Returns the first non-loopback IPv4 address of any interface, in the order
                    // the system lists them, which is not necessarily the mobile interface.
                    for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                        NetworkInterface networkInterface = en.nextElement();
                        for (Enumeration<InetAddress> enIp = networkInterface.getInetAddresses(); enIp.hasMoreElements(); ) {
                            InetAddress inetAddress = enIp.nextElement();
                            if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                                return inetAddress.getHostAddress();
                            }
                        }
                    }
                } catch (SocketException e) { e.printStackTrace(); }
            } else if (mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                // WifiInfo gives the address as an int with the first octet in the low byte, which
                // intToIp unpacks.
                return intToIp(wifiInfo.getIpAddress());
            }
        } else {
            Log.i("DIRECT-LINK", "WiFiSwitcher 当前无网络连接,请在设置中打开网络");
        }
        return null;
    }

    public static String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "."
                + (i >> 24 & 0xFF);
    }


    private void registerWifiReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Paired with unregisterWifiReceiver on success or timeout. Only
        // NETWORK_STATE_CHANGED_ACTION changes any state.
        context.registerReceiver(receiver, intentFilter);
    }

    private void unregisterWifiReceiver(Context context) {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered.
        context.unregisterReceiver(receiver);
    }

    private ScanResult findScanResult(String ssid) {
        // startScan is only a request, and getScanResults returns the last completed scan, so a
        // network that has just appeared may be missing. Both SSIDs go through normalizeSsid, and
        // the first match is returned.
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

    /**
     * Held in a field so that the same instance is passed to both registerReceiver and
     * unregisterReceiver.
     */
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
                        // CONNECTED sets the flag and DISCONNECTED clears it. Other states such as
                        // CONNECTING leave it unchanged, so the timer never acts on a half-made
                        // connection.
                        boolean isConnected = state == NetworkInfo.State.CONNECTED;//当然，这边可以更精确的确定状态
                        if (isConnected) {
                            Log.i("DIRECT-LINK", "WiFiSwitcher BroadcastReceiver WIFI CONNECTED");
                            connected = true;
                        } else if (state == NetworkInfo.State.DISCONNECTED) {
                            connected = false;
                            Log.i("DIRECT-LINK", "WiFiSwitcher BroadcastReceiver WIFI DISCONNECTED");
                        }
                    }

                }
            }
        }
    };

}

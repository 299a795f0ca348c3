package com.galsaza.app;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.galsaza.action.PrivacyPolicy;
import com.galsaza.model.DeviceInfo;
import com.galsaza.service.DeviceDiscoveryListener;
import com.galsaza.utils.FirmwareUpdateWithApp.FirmwareConfig;
import com.galsaza.service.DeviceSession;
import com.galsaza.service.DeviceTaskManager;
import com.galsaza.service.UpnpServiceBinder;

import org.jupnp.UpnpServiceConfiguration;
import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.android.AndroidUpnpServiceConfiguration;

import app.theme.FeatureConfig;
import app.theme.ThemeColors;

/**
 * The application: the singleton every page reads, the app's database, the current speaker and
 * the loading overlay and toasts the pages show.
 */
public class WAApplication extends Application {

    /** Set first in onCreate: ThemeColors, ColorPalette and the preference stores read it as they load. */
    public static WAApplication instance;

    public SQLiteDatabase database;
    public int screenWidth;

    /** The speaker the app controls. */
    public DeviceInfo currentDevice;

    // UPnP discovery and device stores
    public UpnpServiceBinder upnpBinder;
    public AndroidUpnpService upnpService;
    public String currentDeviceName;

    /** The UPnP stack's settings: the search goes where ServerSettings.upnpSearchTarget() says. */
    public UpnpServiceConfiguration getUpnpConfiguration() {
        return new AndroidUpnpServiceConfiguration(ServerSettings.upnpSearchTarget());
    }

    /** Starts finding speakers: binds the UPnP service, which searches once it is connected. */
    void startUpnpSearch() {
        upnpBinder = new UpnpServiceBinder(this);
        upnpBinder.setRegistryListener(deviceManager = new DeviceDiscoveryListener(this));
        upnpBinder.initUpnpSearch();
    }

    /** The session of the current speaker, or null. */
    public DeviceSession getActiveSession() {
        return currentDevice == null ? null : DeviceTaskManager.getInstance().getSession(currentDevice.uuid);
    }

    // Main screen
    /** Multiroom on: each speaker found on the network is a master that others can join. */
    public boolean isMasterMode = true;
    /** The speaker the upgrade and reboot-test screens work on. */
    public DeviceInfo selectedDevice;
    /** Set when Refresh is pressed; while busy the device list is not rebuilt. */
    public static boolean refreshing, busy;
    /** On resume the main screen resets the speakers' sessions when pendingRefresh is set. */
    public static boolean pendingRefresh, resetInProgress;
    /** Set once the main screen has opened. */
    public static boolean musicActive;
    /** Cleared while the device list regroups speakers. */
    public boolean refreshEnabled = true;
    /** When set, the device list closes the app and starts it again. */
    public boolean restartRequired;
    /** Restarted from the device list: each reset searches the network for speakers again. */
    public final SearchTimer progressTimer = new SearchTimer();

    public class SearchTimer {
        public void reset() {
            refresh();
        }
    }

    /** Searches the network for speakers again. */
    public void refresh() {
        if (upnpBinder != null)
            upnpBinder.search();
    }

    /** The app is ready once the privacy policy is agreed. */
    public boolean isAppReady() {
        return PrivacyPolicy.isPrivacyAgreed();
    }

    public void clearSession() {
        currentDevice = null;
    }

    public void restartApp() {
        Intent start = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (start != null)
            startActivity(start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    /** Stops the search for speakers. */
    public void shutdown() {
        if (upnpBinder != null)
            upnpBinder.stopUpnpSearch();
    }

    /** Closes every open page. */
    public void exitApp() {
        Activity top;
        while ((top = ActivityStack.getInstance().getCurrentActivity()) != null)
            ActivityStack.getInstance().pop(top);
    }

    // Speaker settings
    /** The discovery listener startUpnpSearch attaches: the reboot test has it forget a rebooting speaker. */
    public DeviceDiscoveryListener deviceManager;

    // Add-speaker wizard
    /** Set when the wizard is left with a double Back. */
    public boolean exiting;
    /** The uuid of the speaker the wizard set up last. */
    public String deviceId;

    /** Tells the wizard's pages when the phone's Wi-Fi connects or drops ("wifi  connected", "wifi disconnected"). */
    void relayWifiState() {
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
                    sendBroadcast(new Intent("wifi  connected"));
                } else if (info != null && info.getState() == NetworkInfo.State.DISCONNECTED) {
                    sendBroadcast(new Intent("wifi disconnected"));
                }
            }
        }, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
    }

    // Feedback
    public String getAppVersion() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The Wi-Fi network the phone is on. */
    public String getCurrentSsid() {
        WifiManager wifi = (WifiManager) getSystemService(WIFI_SERVICE);
        return normalizeSsid(wifi.getConnectionInfo().getSSID());
    }

    /** The phone's make and model, naming its logs and tickets. */
    public String getPhoneId() {
        return Build.BRAND + " " + Build.MODEL;
    }

    // Firmware
    public static boolean isUpgrading;

    private ProgressDialog loading;

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        database = new AppDatabase(this).getWritableDatabase();
        FeatureConfig.applyDefaults();
        ThemeColors.applyTheme();
        FirmwareConfig.init(this);
        relayWifiState();
        startUpnpSearch();
    }

    /** Shows or hides the loading overlay over the given activity. */
    public void showLoading(final Activity activity, final boolean show, final String text) {
        // Pages call it from their worker threads too: the dialog is handled on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> showLoading(activity, show, text));
            return;
        }
        if (loading != null && (!show || loading.getOwnerActivity() != activity)) {
            if (loading.isShowing() && !loading.getOwnerActivity().isFinishing()) {
                loading.dismiss();
            }
            loading = null;
        }
        if (!show || activity == null || activity.isFinishing()) {
            return;
        }
        if (loading == null) {
            loading = new ProgressDialog(activity);
            loading.setOwnerActivity(activity);
            loading.setCancelable(false);
        }
        loading.setMessage(text);
        loading.show();
    }

    public void showToast(Activity activity, boolean show, String text) {
        showToast(activity, show, text, Gravity.BOTTOM);
    }

    public void showToast(final Activity activity, final boolean show, final String text, final int gravity) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> showToast(activity, show, text, gravity));
            return;
        }
        if (!show || text == null) {
            return;
        }
        Toast toast = Toast.makeText(activity != null ? activity : this, text, Toast.LENGTH_SHORT);
        if (gravity != Gravity.BOTTOM) {
            toast.setGravity(gravity, 0, 0);
        }
        toast.show();
    }

    /** Strips the quotes Android puts around a Wi-Fi SSID. */
    public static String normalizeSsid(String ssid) {
        if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /** The app's SQLite database: favourites and playlists, recently played, search history, speaker aliases. */
    static class AppDatabase extends SQLiteOpenHelper {

        AppDatabase(Context context) {
            super(context, "oeplayer.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE tb_album_info (id INTEGER PRIMARY KEY AUTOINCREMENT, playuri TEXT, title TEXT,"
                    + " album TEXT, creator TEXT, artist TEXT, albumarturi TEXT, duration INTEGER, folder_name TEXT,"
                    + " source_type TEXT, song_id INTEGER)");
            db.execSQL("CREATE TABLE tb_music_folder (id INTEGER PRIMARY KEY AUTOINCREMENT, folder_name TEXT)");
            db.execSQL("CREATE TABLE tb_last_played (id INTEGER PRIMARY KEY AUTOINCREMENT, playuri TEXT, m_id TEXT,"
                    + " title TEXT, album TEXT, creator TEXT, artist TEXT, albumarturi TEXT, duration INTEGER,"
                    + " folder_name TEXT, source_type TEXT, first_played_time INTEGER)");
            db.execSQL("CREATE TABLE tb_search_history (id INTEGER PRIMARY KEY AUTOINCREMENT, search_key TEXT,"
                    + " search_date INTEGER, search_type TEXT)");
            db.execSQL("CREATE TABLE tb_alias_device (id INTEGER PRIMARY KEY AUTOINCREMENT, devssid TEXT, devname TEXT)");
            // The favourites and the TuneIn presets are folders too; the folder lists leave them out.
            for (String folder : new String[]{"@Favorite5_@_2_@_0Default", "@TuneInStation5_@_2_@_0Default"}) {
                db.execSQL("INSERT INTO tb_music_folder(folder_name) VALUES (?)", new Object[]{folder});
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}

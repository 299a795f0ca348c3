/*
 * Runs a multi-step speaker network setup wizard by swapping one fragment at a time into the
 * vlink_add_frame container. onCreate reads launch extras and app config flags to pick the first
 * step. showStep then maps a LinkStep to a fragment through createFragment, which often chooses
 * between variants by AppConfig.altLinkFlow, AppFlags.isLightMode or the SDK level, and
 * replaceFragment commits it on the UI thread. Public static fields hold wizard state that other
 * classes can read and write; being static, they outlive any one instance. A broadcast receiver,
 * registered in onCreate and unregistered in onDestroy, forwards Wi-Fi connect and disconnect
 * events to the fragment currently in the frame, and onKeyDown routes the back key to that
 * fragment or asks for a second press to exit.
 */
package com.galsaza.view.pagesmsccontent.easylink;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import cn.oeaudio.oeplayer.R;

import app.theme.AppConfig;
import app.theme.AppFlags;

import com.skin.ResourceUtils;
import com.galsaza.action.log.catlog.LogCatService;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApInfo;
import com.galsaza.model.DeviceInfo;
import com.galsaza.model.network.NetworkInfo;
import com.galsaza.utils.statusbar.StatusBarHelper;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.easylink.devicelist.DirectAlmostDoneFragment;
import com.galsaza.view.pagesmsccontent.easylink.directlegacy.DirectChooseNetworkFragment;
import com.galsaza.view.pagesmsccontent.easylink.directlegacy.DirectConnectSuccessFragment;
import com.galsaza.view.pagesmsccontent.easylink.directlegacy.DirectNoDeviceFragment;
import com.galsaza.view.pagesmsccontent.easylink.directlegacy.DirectSelectFragment;
import com.galsaza.view.pagesmsccontent.easylink.directlink.DirectConnectFailedFragment;
import com.galsaza.view.pagesmsccontent.easylink.directlink.DirectSelectSpeakerFragment;
import com.galsaza.view.pagesmsccontent.easylink.directlink.DirectResearchFragment;
import com.galsaza.view.pagesmsccontent.easylink.directlink.DirectSelectDeviceFragment;
import com.galsaza.view.pagesmsccontent.easylink.directlink.start.LinkStartFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.BaseLinkFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.ConnectNetworkFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.DeviceDropModeFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.DeviceSettingFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.EasyLinkConfigFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.LinkFailedFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.LinkRetryFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.LinkSuccessFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.WpsStepFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.alt.AltConnectNetworkFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.alt.AltDeviceSettingFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.alt.AltLinkSuccessFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.alt.DeviceModeFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.alt.DirectSuccessFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.alt.LinkHelpFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.alt.UserCancelFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.alt.Wifi24GTipFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.FabriqFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.setup.wps.WpsFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.alt.NetworkConfigFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.alt.DeviceConfigFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.alt.DirectFailedFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.alt.FailedRetryFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.alt.AltInputPwdFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.alt.DeviceSearchAltFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.alt.WpsTipFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.alt.NoWifiFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.alt.SpeakerCompatibleFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.InputPwdFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.SearchFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.PowerNoticeFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.zolo.ZoloDeviceModeFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.zolo.ZoloDeviceSettingFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.zolo.ZoloLinkFragment;

/**
 * The API 19 target covers the KitKat window flags used in setTranslucentFlag and setupWindow; the
 * runtime SDK checks in those methods still guard the calls.
 */
@TargetApi(19)
public class LinkDeviceAddActivity extends FragmentActivity {

    /**
     * These public static fields are process-wide wizard state. onCreate resets only linkCount
     * among them, and sets fromLinkLoader on some launch paths, so the other values carry over
     * from an earlier run until other code changes them.
     */
    public static boolean linkEnabled = true;
    public static String inputPassword = "";
    public static String deviceSsid = "";
    public static String linkParam = "";
    public static String linkExtra = "";
    /**
     * Holds the launch intent only when it carried the "ConnectNetwork" extra; on every other
     * launch path it stays null.
     */
    private Intent connectIntent;
    /**
     * Counts the storage permission requests made by ensureLogService in this instance; it is
     * compared against maxPermissionRequests.
     */
    private int permissionRequestCount;
    /**
     * Set through setCurrentDeviceInfo, which also copies the same reference to
     * WAApplication.instance.currentDevice.
     */
    private DeviceInfo currentDeviceInfo;

    // false for no param, otherwise param mode
    public static boolean paramMode = false;

    /**
     * if param and from available devices:
     */
    public static boolean fromLinkLoader = false;

    /**
     * if param by setting current device network
     */
    public static boolean settingNetwork = false;

    /**
     * for input pwd after connect
     */
    public static String passwordAfterConnect = "";

    public static boolean linkTaskDone = false;

    /** Set once the speaker has the router's password (success), cleared when it failed. */
    public static boolean pwdVisible = false;

    /**
     * These four start as null and are not filled in by this class.
     */
    public static NetworkInfo networkInfo = null;
    public static ApInfo apInfo = null;
    public static ScanResult scanResult = null;
    public static WifiInfo wifiInfo = null;

    public static boolean linkRequested = false;

    /**
     * Reset to 0 on every onCreate, so the count starts over each time the wizard opens.
     */
    public static int linkCount = 0;

    public String currentSsid = "";

    public String currentPassword = "";

    /**
     * ensureLogService returns early only when the count is greater than this value. Trace: counts
     * 0, 1, 2 and 3 each pass the check and trigger a request, and at 4 the method stops, so up to
     * four requests are made.
     */
    private final int maxPermissionRequests = 3;

    /**
     * Time in milliseconds of the last back press that showed the exit toast; 0 means no press is
     * waiting. It is reset to 0 when the activity finishes.
     */
    long lastBackPressTime = 0;
    /**
     * Set by registerWifiReceiver so that a second call does not register the same receiver twice;
     * unregisterWifiReceiver checks it before unregistering.
     */
    private boolean receiverRegistered = false;

    /**
     * The action strings compared here must match the ones added in registerWifiReceiver character
     * for character, spacing included, or the intent filter and this dispatch stop lining up.
     */
    BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        public void onReceive(Context paramContext, Intent paramIntent) {
            String str;
            if ((str = paramIntent.getAction()).equals("wifi  connected"))
                onWifiConnected();
            else if (str.equals("wifi disconnected"))
                onWifiDisconnected();
        }
    };

    private String tempName = "";

    /**
     * Stored and returned through setExitPending and isExitPending for other code; onKeyDown does
     * not read it.
     */
    private boolean exitPending = false;

    /**
     * Names every wizard step; createFragment turns a step into a fragment. Steps with no case
     * there, such as the LINK_YZ_ ones, give a null fragment, so showStep on them changes
     * settingNetwork but leaves the current page in place. Several constants share the same
     * description text.
     */
    public enum LinkStep {
        LINK_ZIP_CODE("choose language of Alexa"),
        LINK_ALEXA_LANGUAGE("choose language of Alexa"),
        LINK_YZ_STEP1("input pwd"),
        LINK_YZ_STEP2("show wps"),
        LINK_YZ_STEP3("link right now"),
        LINK_YZ_STEP4("link failed and retry"),
        LINK_YZ_OK("link successful"),
        LINK_YZ_OK_THEN_DEVICES_STATUS("link ok then access devices status"),
        LINK_YZ_RETRY("link retry"),
        LINK_YZ_FAILED("link failed"),
        LINK_YZ_DEVICES_SEARCH("device search for 2 seconds"),
        LINK_YZ_DEVICES_SETTING("device setting"),
        LINK_YZ_SET_CONNECT_NETWORK("setting connect network"),
        LINK_STEP_WPS("show wps"),
        LINK_POWER_NOTICE("power notice"),
        LINK_DEVICE_MODE("device mode"),
        LINK_DEVICE_DROP_MODE("device mode"),
        LINK_INPUT_PWD("input pwd"),
        LINK_STEP_DEVICE_CONFIG("link config stop"),
        LINK_STEP_NULL("link failed and retry"),
        LINK_SUCCESS("link successful"),
        LINK_RETRY("link retry"),
        LINK_FAILED("link failed"),
        LINK_DIRECT_FAILED("link direct failed"),
        LINK_DIRECT_SUCCESS("link direct success"),
        LINK_DEVICES_SEARCH("device search for 2 seconds"),
        LINK_DEVICES_SELECT_MODE("fabriq select device mode"),
        LINK_DEVICES_ADDED("fabriq device added"),
        LINK_DEVICES_ADD_STEP1("fabriq device add step1"),
        LINK_DEVICES_ADD_STEP2("fabriq device add step2"),
        LINK_DEVICES_ADD_STEP3("fabriq device add step3"),
        LINK_ALEXA_1("fabriq alexa step 1"),
        LINK_ALEXA_2("fabriq alexa step 2"),
        LINK_ALEXA_3("fabriq alexa step 3"),
        LINK_ALEXA_4("fabriq alexa step 4"),
        LINK_DEVICES_HELP("fabriq link help"),
        LINK_DEVICES_SETTING("device setting"),
        LINK_SET_CONNECT_NETWORK("setting connect network"),
        LINK_SPEAKER_COMPATIBLE("device compatible"),
        LINK_2P4G("2.4G"),
        LINK_USER_CANCEL("link user cancel"),
        LINK_NOWIFI("please open wifi"),
        LINK_NETWORK_CONFIG("network config"),
        LINK_HELP("help"),
        LINK_NEW_STEP_PWD("input password"),
        LINK_NEW_STEP_WPS("show wps"),
        LINK_NEW_STEP_DEVICE_CONFIG("link config stop"),
        LINK_NEW_STEP_NULL("link failed and retry"),
        LINK_NEW_SUCCESS("link successful"),
        LINK_NEW_RETRY("link retry"),
        LINK_NEW_FAILED("link failed"),
        LINK_NEW_DEVICES_SEARCH("device search for 2 seconds"),
        LINK_NEW_DEVICES_SETTING("device setting"),
        LINK_NEW_SET_CONNECT_NETWORK("setting connect network"),
        LINK_DIRECT_DEVICE_LIST("direct device list"),
        LINK_DIRECT_SELECT_DEVICE("direct select your device"),
        LINK_DIRECT_CHOOSE_NETWORK("direct choose your network"),
        LINK_DIRECT_ALMOST_DONE("direct almost done"),
        LINK_DIRECT_CONNECT_FAILED("direct connect failed"),
        LINK_DIRECT_RESEARCH("direct research"),
        LINK_DIRECT_CONNECT_SUCCESS("direct connect success"),
        LINK_DIRECT_NO_DEVICE("direct no device")
        ;
        private String description;

        LinkStep(String description) {
            this.description = description;
        }
    }

    /**
     * setContentView must run before any step is shown, because every fragment goes into
     * R.id.vlink_add_frame from that layout. The receiver is registered before the first step, so
     * Wi-Fi events can reach the first fragment.
     */
    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.act_link_add);
        LinkDeviceAddActivity.linkCount = 0;
        setupWindow();
        registerWifiReceiver();

        Intent localIntent = getIntent();
        if (localIntent != null) {
            // A "LinkLoader" extra marks the launch as coming from the loader. When paramMode is
            // false, the value "no wifi" opens the no-Wi-Fi page and any other value opens the
            // device search. When paramMode is true, onCreate shows no fragment at all.
            if (localIntent.hasExtra("LinkLoader")) {
                fromLinkLoader = true;

                if (!LinkDeviceAddActivity.paramMode) {
                    if (localIntent.getStringExtra("LinkLoader").equals("no wifi")) {
                        showStep(LinkStep.LINK_NOWIFI, false);
                    } else {
                        showStep(LinkStep.LINK_DEVICES_SEARCH, false);
                    }
                }

                // Returning here means that "ConnectNetwork", "zipcode" and "isAlexaLanguage" are
                // ignored whenever "LinkLoader" is present.
                return;
            }
            // The connect-network page is shown without a back stack entry. The intent is kept for
            // later, and fromLinkLoader is left as it was.
            if (localIntent.hasExtra("ConnectNetwork")) {
                showStep(LinkStep.LINK_NEW_SET_CONNECT_NETWORK, false);
                connectIntent = localIntent;
                return;
            }
            // The zip code and Alexa language launches leave fromLinkLoader unchanged; only the
            // default branch below clears it.
            if(localIntent.hasExtra("zipcode")){
                showStep(LinkStep.LINK_ZIP_CODE, false);
            }
            else if(localIntent.hasExtra("isAlexaLanguage")){
                showStep(LinkStep.LINK_ALEXA_LANGUAGE, false);
            }
            else {
                // The first flag that is true picks the start page. Example: directLinkEnabled,
                // wpsMode and showWpsStep false with speakerCompatibleStep true opens the
                // compatibility page on the back stack. LinkStartFragment is committed through
                // replaceFragment directly, so showStep's settingNetwork update does not run for
                // it.
                fromLinkLoader = false;
                if (AppConfig.directLinkEnabled) {
                    replaceFragment(new LinkStartFragment(), true);
                } else if (AppFlags.wpsMode) {
                    showStep(LinkStep.LINK_STEP_WPS, false);
                } else if (AppConfig.showWpsStep) {
                    showStep(LinkStep.LINK_STEP_WPS, false);
                } else if (AppConfig.speakerCompatibleStep) {
                    showStep(LinkStep.LINK_SPEAKER_COMPATIBLE, true);
                } else if (AppConfig.show2p4gTip) {
                    showStep(LinkStep.LINK_2P4G, false);
                } else if (AppFlags.isLightMode) {
                    showStep(LinkStep.LINK_DEVICE_MODE, true);
                } else {
                    showStep(LinkStep.LINK_INPUT_PWD, false);
                }
            }
        }
    }

    /**
     * Request code 0x01 matches the one used in ensureLogService. Only the first result, the write
     * permission, is checked. A denial does nothing here, and the next onResume asks again until
     * the request cap is passed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 0x01: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startService(new Intent(this, LogCatService.class));
                }
                break;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Called on each onResume. If write access is already granted, the service is started again,
     * which for an already running started service delivers another start command rather than a
     * second instance.
     */
    private void ensureLogService() {
        if(permissionRequestCount > maxPermissionRequests){
            return;
        }
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            permissionRequestCount++;

            ActivityCompat
                    .requestPermissions(
                            this,
                            new String[]{
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE},
                            0x01);
        } else {
            startService(new Intent(this, LogCatService.class));
        }
    }

    /**
     * Because ensureLogService runs here, a user who returns after a permission dialog gets either
     * the service started or a new request.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ensureLogService();
        WAApplication.instance.refresh();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Pairs with the registration in onCreate so the receiver does not outlive the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterWifiReceiver();
    }

    /**
     * Keys other than back go to the superclass. With a non-empty back stack, a BaseLinkFragment
     * outside the three listed types gets the press itself, unless it is one of the types that use
     * the double-press exit. Any other case falls through to the type-based dispatch further down.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            Fragment f = getSupportFragmentManager().findFragmentById(
                    R.id.vlink_add_frame);
            if ((f instanceof BaseLinkFragment)
                    && !(f instanceof SearchFragment)
                    && !(f instanceof NetworkConfigFragment)
                    && !(f instanceof ZoloLinkFragment)) {
                if (!(f instanceof DirectFailedFragment)
                        && !(f instanceof NoWifiFragment)
                        && !(f instanceof DeviceSearchAltFragment)) {
                    ((BaseLinkFragment) f).onBackPressed();
                    return true;
                }
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // a second back press within 2 seconds exits
                    long tick = System.currentTimeMillis();
                    // Double-press rule: the first press at 10,000 ms with nothing pending gives
                    // 10,000 − 0 > 2,000, so the time is stored and the toast shown. A second
                    // press at 11,500 gives 1,500 ≤ 2,000, so the activity exits.
                    if (tick - lastBackPressTime > 2 * 1000) {
                        lastBackPressTime = tick;
                        WAApplication.instance.showToast(this, true, ResourceUtils.getString("content_Exit_application__please_press_Back_Key_again"));
                        return true;
                    } else {
                        // The application-wide exiting flag is set before finish(), and the stored
                        // time is cleared so a later exit again needs two presses.
                        WAApplication.instance.exiting = true;
                        lastBackPressTime = 0;
                        finish();
                        return true;
                    }
                }
            }
        }


        // This dispatch runs when the block above did not return: with an empty back stack, or for
        // fragments excluded there, such as SearchFragment or ZoloLinkFragment.
        Fragment f = getSupportFragmentManager().findFragmentById(
                R.id.vlink_add_frame);
        if (f instanceof WpsStepFragment) {
            ((WpsStepFragment) f).onBackPressed();
        }
        else if(f instanceof SearchFragment || f instanceof DeviceSearchAltFragment || f instanceof NoWifiFragment){
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                long tick = System.currentTimeMillis();
                if (tick - lastBackPressTime > 2 * 1000) {
                    lastBackPressTime = tick;
                    WAApplication.instance.showToast(this, true, ResourceUtils.getString("content_Exit_application__please_press_Back_Key_again"));
                    return true;
                } else {
                    WAApplication.instance.exiting = true;
                    lastBackPressTime = 0;
                    finish();
                    return true;
                }
            }
        }
        else if(f instanceof InputPwdFragment){
            ((InputPwdFragment) f).onBackPressed();
        }
        else if(f instanceof AltInputPwdFragment){
            ((AltInputPwdFragment) f).onBackPressed();
        }
        else if(f instanceof PowerNoticeFragment){
            ((PowerNoticeFragment) f).onBackPressed();
        }
        else if(f instanceof WpsFragment){
            ((WpsFragment) f).onBackPressed();
        }
        else if(f instanceof DirectSelectDeviceFragment){
            ((DirectSelectDeviceFragment) f).onBackPressed();
        }
        // Presses handed to a fragment in this second dispatch are reported as not consumed,
        // unlike those in the first block. A fragment type not listed here gets no handling from
        // this method.
        return false;
    }

    /**
     * settingNetwork becomes true for exactly four steps, the device-setting and
     * set-connect-network steps with and without NEW, and false for every other step. showStep
     * runs this before creating the fragment, so the flag already matches the step when the new
     * fragment runs.
     */
    private void updateSettingsFlag(LinkStep s) {
        switch (s) {
            case LINK_DEVICES_SETTING:
                LinkDeviceAddActivity.settingNetwork = true;
                break;
            case LINK_SET_CONNECT_NETWORK:
                LinkDeviceAddActivity.settingNetwork = true;
                break;

            case LINK_NEW_DEVICES_SETTING:
                LinkDeviceAddActivity.settingNetwork = true;
                break;
            case LINK_NEW_SET_CONNECT_NETWORK:
                LinkDeviceAddActivity.settingNetwork = true;
                break;

            default:
                LinkDeviceAddActivity.settingNetwork = false;
                break;
        }
    }

    /**
     * Same as the two-argument form with the page added to the back stack.
     */
    public void showStep(LinkStep s) {
        updateSettingsFlag(s);
        Fragment f = getFragment(s);
        replaceFragment(f, true);
    }

    public void showStep(LinkStep s, boolean addToBackStack) {
        updateSettingsFlag(s);
        Fragment f = getFragment(s);
        replaceFragment(f, addToBackStack);
    }


    /**
     * runOnUiThread lets background callers switch pages; on the UI thread it runs at once. A null
     * fragment is skipped, which makes unmapped steps a no-op. commitAllowingStateLoss avoids the
     * exception thrown after onSaveInstanceState, at the cost that such a change may not be
     * restored with the saved state.
     */
    public void replaceFragment(final Fragment f, final boolean addToBackStack) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (f != null) {
                    FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
                    if (trans != null) {
                        trans.replace(R.id.vlink_add_frame, f);
                        if (addToBackStack) {
                            trans.addToBackStack(null);
                        }
                        trans.commitAllowingStateLoss();
                    }
                }
            }
        });
    }

    /**
     * Returns createFragment's result as is, null included.
     */
    private Fragment getFragment(LinkStep step) {
        Fragment f = createFragment(step);
        return (f == null) ? null : f;
    }

    /**
     * Maps a step to a new fragment instance. Example: LINK_STEP_WPS with altLinkFlow true and
     * wpsMode false gives WpsTipFragment, and with wpsMode true gives WpsFragment. Steps not
     * listed fall to default and return null.
     */
    private Fragment createFragment(LinkStep step) {
        Fragment ret = null;
        switch (step) {
            case LINK_DEVICES_SETTING:
            case LINK_DEVICES_SELECT_MODE:
            case LINK_DEVICES_ADDED:
            case LINK_DEVICES_HELP:
            case LINK_DEVICES_ADD_STEP1:
            case LINK_DEVICES_ADD_STEP2:
            case LINK_DEVICES_ADD_STEP3:
            case LINK_ALEXA_1:
            case LINK_ALEXA_2:
            case LINK_ALEXA_3:
            case LINK_ALEXA_4:
            case LINK_ALEXA_LANGUAGE:
                // All twelve grouped steps open the same settings page. Under the alternate flow,
                // light mode picks the Zolo variant.
                if (AppConfig.altLinkFlow) {
                    if (AppFlags.isLightMode) {
                        ret = new ZoloDeviceSettingFragment();
                    } else {
                        ret = new AltDeviceSettingFragment();
                    }
                } else {
                    ret = new DeviceSettingFragment();
                }
                break;
            case LINK_SET_CONNECT_NETWORK:
            case LINK_NEW_SET_CONNECT_NETWORK:
                if (AppConfig.altLinkFlow) {
                    ret = new AltConnectNetworkFragment();
                } else
                    ret = new ConnectNetworkFragment();
                break;
            case LINK_STEP_DEVICE_CONFIG:
                if (AppConfig.altLinkFlow) {
                    ret = new DeviceConfigFragment();
                } else
                    ret = newDeviceConfigFragment();
                break;
            case LINK_STEP_WPS:
                if (AppConfig.altLinkFlow) {
                    if (AppFlags.wpsMode)
                        ret = new WpsFragment();
                    else
                        ret = new WpsTipFragment();
                } else
                    ret = new WpsStepFragment();
                break;
            case LINK_SPEAKER_COMPATIBLE:
                ret = new SpeakerCompatibleFragment();
                break;
            case LINK_2P4G:
                ret = new Wifi24GTipFragment();
                break;
            // Unlike most steps, this choice depends on light mode alone and does not check
            // altLinkFlow.
            case LINK_DEVICE_MODE:
                if (AppFlags.isLightMode) {
                    ret = new ZoloDeviceModeFragment();
                } else {
                    ret = new DeviceModeFragment();
                }
                break;
            case LINK_DEVICE_DROP_MODE:
                ret = new DeviceDropModeFragment();
                break;
            case LINK_INPUT_PWD:
                if (AppConfig.altLinkFlow) {
                    ret = new AltInputPwdFragment();
                } else {
                    ret = new InputPwdFragment();
                }
                break;
            case LINK_POWER_NOTICE:
                ret = new PowerNoticeFragment();
                break;
            case LINK_STEP_NULL:
                // The retry page, as its label says.
                ret = AppConfig.altLinkFlow ? new FailedRetryFragment() : new LinkRetryFragment();
                break;
            case LINK_SUCCESS:
                if (AppConfig.altLinkFlow) {
                    ret = new AltLinkSuccessFragment();
                } else
                    ret = new LinkSuccessFragment();
                break;
            case LINK_RETRY:
                if (AppConfig.altLinkFlow) {
                    ret = new FailedRetryFragment();
                } else
                    ret = new LinkRetryFragment();
                break;
            case LINK_FAILED:
                if (AppConfig.altLinkFlow) {
                    ret = new FailedRetryFragment();
                } else
                    ret = new LinkFailedFragment();
                break;
            case LINK_DIRECT_FAILED:
                ret = new DirectFailedFragment();
                break;
            case LINK_DIRECT_SUCCESS:
                ret = new DirectSuccessFragment();
                break;
            case LINK_DEVICES_SEARCH:
                if (AppConfig.altLinkFlow) {
                    ret = new DeviceSearchAltFragment();
                } else
                    ret = new SearchFragment();
                break;
            case LINK_USER_CANCEL:
                ret = new UserCancelFragment();
                break;
            case LINK_ZIP_CODE:
                ret = new EnterZipFragment();
                break;
            case LINK_NOWIFI:
                ret = new NoWifiFragment();
                break;
            // The page is marked as coming from the loader before it is committed, so the flag is
            // in place when the fragment starts.
            case LINK_NETWORK_CONFIG:
                ret = new NetworkConfigFragment();
                ((NetworkConfigFragment) ret).setFromLoader(true);
                break;
            case LINK_HELP:
                ret = new LinkHelpFragment();
                break;
            case LINK_DIRECT_DEVICE_LIST:
                ret = new DirectSelectSpeakerFragment();
                break;
            case LINK_DIRECT_SELECT_DEVICE:
                // The same step opens a page from the directlink package or the legacy one,
                // depending on isDirectLinkSupported.
                if(isDirectLinkSupported()) {
                    ret = new DirectSelectDeviceFragment();
                } else {
                    ret = new DirectSelectFragment();
                }
                break;
            case LINK_DIRECT_CHOOSE_NETWORK:
                ret = new DirectChooseNetworkFragment();
                break;
            case LINK_DIRECT_ALMOST_DONE:
                if(isDirectLinkSupported()) {
                    // Two classes share the name DirectAlmostDoneFragment; the imported one comes
                    // from the devicelist package, so this one is fully qualified.
                    ret = new com.galsaza.view.pagesmsccontent.easylink.directlink.DirectAlmostDoneFragment();
                } else {
                    ret = new DirectAlmostDoneFragment();
                }
                break;
            case LINK_DIRECT_CONNECT_FAILED:
                ret = new DirectConnectFailedFragment();
                break;
            case LINK_DIRECT_RESEARCH:
                ret = new DirectResearchFragment();
                break;
            case LINK_DIRECT_CONNECT_SUCCESS:
                ret = new DirectConnectSuccessFragment();
                break;
            case LINK_DIRECT_NO_DEVICE:
                ret = new DirectNoDeviceFragment();
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * Returns false only when AppConfig.limitDirectLinkToOreo is set and the device runs below API
     * 26. Example: limit set on API 25 gives false, so the legacy select and almost-done pages are
     * used.
     */
    private boolean isDirectLinkSupported() {
        if (AppConfig.limitDirectLinkToOreo && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false;
        }
        return true;
    }

    private EasyLinkConfigFragment newDeviceConfigFragment() {
        return new EasyLinkConfigFragment();
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing MusicContentPagersActivity
     * in the task, this one included. The transition uses no enter animation and push_right_out on
     * exit.
     */
    public void openMusicContent() {
        Intent intent = new Intent(this, MusicContentPagersActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(0, R.anim.push_right_out);
    }


    /**
     * Registered without a handler, so onReceive and the forwarding methods run on the main
     * thread, where the fragment manager lookups are made.
     */
    private void registerWifiReceiver() {
        if (!receiverRegistered) {
            IntentFilter localIntentFilter = new IntentFilter();
            localIntentFilter.addAction("wifi  connected");
            localIntentFilter.addAction("wifi disconnected");
            registerReceiver(wifiReceiver, localIntentFilter);
            receiverRegistered = true;
        }
    }

    /**
     * The flag check avoids the IllegalArgumentException that unregisterReceiver throws for a
     * receiver that is not registered.
     */
    private void unregisterWifiReceiver() {
        if (receiverRegistered) {
            unregisterReceiver(wifiReceiver);
        }
    }

    /**
     * Checks FabriqFragment first, so that handler wins if a fragment is also a BaseLinkFragment.
     * Any other fragment type, or an empty frame, ignores the event.
     */
    public void onWifiConnected() {
        Fragment f = getSupportFragmentManager().findFragmentById(
                R.id.vlink_add_frame);
        if (f != null) {
            if (f instanceof FabriqFragment) {
                ((FabriqFragment) f).onWifiConnected();
            } else if (f instanceof BaseLinkFragment) {
                ((BaseLinkFragment) f).onWifiConnected();
            }
        }
    }

    /**
     * Uses the same type order as onWifiConnected for the disconnect event.
     */
    public void onWifiDisconnected() {
        Fragment f = getSupportFragmentManager().findFragmentById(
                R.id.vlink_add_frame);
        if (f != null) {
            if (f instanceof FabriqFragment) {
                ((FabriqFragment) f).onWifiDisconnected();
            } else if (f instanceof BaseLinkFragment) {
                ((BaseLinkFragment) f).onWifiDisconnected();
            }
        }
    }

    public void setTempName(String name) {
        tempName = name;
    }

    /**
     * Keeps this activity and the application object pointing at the same DeviceInfo.
     */
    public void setCurrentDeviceInfo(DeviceInfo info) {
        currentDeviceInfo = info;
        WAApplication.instance.currentDevice = info;
    }

    public DeviceInfo getCurrentDeviceInfo() {
        return currentDeviceInfo;
    }

    /**
     * Toggles the translucent status bar flag of the window.
     */
    @TargetApi(19)
    private void setTranslucentFlag(boolean on) {
        // Reads, changes and writes back the window attributes, so only the translucent status bit
        // changes. OR sets it, and AND with its complement clears it, leaving other flags intact.
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;

        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * isTranslucentEnabled returns false, so the first branch is the one that runs.
     * SOFT_INPUT_ADJUST_NOTHING keeps the layout from resizing or panning when the keyboard opens.
     */
    private void setupWindow() {
        if (!isTranslucentEnabled()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        } else {
            if (Build.VERSION.SDK_INT < 19) {
                return;
            }
            if (Build.VERSION.SDK_INT >= 19) {
                setTranslucentFlag(true);
                StatusBarHelper helper = new StatusBarHelper(this);
                helper.setStatusBarTranslucent(true);
                helper.setNavBarTranslucent(true);
                helper.setStatusBarColor(Color.TRANSPARENT);
                helper.setNavBarColor(Color.TRANSPARENT);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
        return;
    }

    /**
     * Returns a constant false; setupWindow and translateHeaderMenu both check it before doing any
     * status bar work.
     */
    public static boolean isTranslucentEnabled() {
        return false;
    }

    /**
     * Offsets the header and the content views by the status bar height.
     */
    public static void translateHeaderMenu(View decorView) {
        if (isTranslucentEnabled()) {
            if (Build.VERSION.SDK_INT >= 19) {
                // The decor view must come from an Activity context and be a ViewGroup with at
                // least two children, because of the cast here and the getChildAt(0) and
                // getChildAt(1) calls below.
                Activity a = (Activity) decorView.getContext();
                int statusBarHeight = new StatusBarHelper(a).getConfig().getStatusBarHeight(false);

                // top menu
                com.actionbarsherlock.internal.nineoldandroids.view.a_2.a(((ViewGroup) decorView).getChildAt(0), statusBarHeight);

                // content bg
                com.actionbarsherlock.internal.nineoldandroids.view.a_2.a(((ViewGroup) decorView).getChildAt(1), statusBarHeight);
            }
        }
    }

    public void setExitPending(boolean flag) {
        exitPending = flag;
    }

    public boolean isExitPending() {
        return exitPending;
    }
}

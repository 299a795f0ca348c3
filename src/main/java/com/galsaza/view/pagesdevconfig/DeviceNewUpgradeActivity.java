/*
 * Runs a speaker firmware upgrade and shows it as three steps: download, write and reboot.
 * onCreate may start a local firmware server, then initViews reads the selected device, works out
 * which kind of change to expect and starts FirmwareUpdater with upgradeListener. If that listener
 * is told to fall back, NoCmdUpgrade is started with nocmdListener instead. Both listeners drive
 * the progress bars through the update methods, which post to uiHandler. When the write completes,
 * RebootCountDownTimer counts down while StatusPollThread polls the device until its reported
 * firmware matches the target. The outcome is shown in confirmDialog, and confirming it closes the
 * page.
 */
package com.galsaza.view.pagesdevconfig;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.oeaudio.oeplayer.R;

import app.theme.AppConfig;
import app.theme.AppFlags;
import app.theme.ThemeColors;

import com.skin.ResourceUtils;
import com.galsaza.action.firmware.FirmwareStatus;
import com.galsaza.action.firmware.FirmwareUpdater;
import com.galsaza.action.firmware.NoCmdUpgrade;
import com.galsaza.action.firmware.NoCmdUpgrade.NoCmdUpgradeListener;
import com.galsaza.action.firmware.UpgradeListener;
import com.galsaza.action.log.printer.Logger;
import com.galsaza.app.ActivityStack;
import com.galsaza.app.ServerSettings;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfo;
import com.galsaza.model.devicelist.DeviceListNotifier;
import com.galsaza.model.DeviceStatus;
import com.galsaza.model.DlnaDeviceRegistry;
import com.galsaza.service.DeviceItemCache;
import com.galsaza.service.DeviceSession;
import com.galsaza.service.UpnpDeviceStore;
import com.galsaza.service.callback.ServiceCallback;
import com.galsaza.utils.FirmwareUpdateWithApp.FirmwareDownloader2;
import com.galsaza.utils.FirmwareUpdateWithApp.FirmwareUtils;
import com.galsaza.utils.FirmwareUpdateWithApp.FirmwareConfig;
import com.galsaza.utils.FirmwareUpdateWithApp.FirmwareXmlUpdater;
import com.galsaza.utils.HtmlHelper;
import com.galsaza.view.page.DefaultPageView;
import com.galsaza.view.page.PageView;
import com.galsaza.view.dialog.ConfirmDialog;
import com.galsaza.view.dialog.LoadingDialog;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.teleal.cling.model.meta.Device;

/**
 * Also a PageView, so it can hand its root view to DefaultPageView. The screen has no working back
 * or more button, and the only exit is confirming a message dialog.
 */
public class DeviceNewUpgradeActivity extends Activity implements PageView {
    private TextView downloadStepView; // 下载进度步骤
    private TextView upgradeStepView; // 升级步骤
    private TextView rebootStepView; // 重启步骤
    private ProgressBar downloadProgressBar; // 下载进度条
    private ProgressBar upgradeProgressBar; // 升级进度条
    private ProgressBar rebootProgressBar; // 重启进度条
    private TextView downloadPercentView; // 进度百分比
    private TextView upgradePercentView; // 升级百分比
    private TextView rebootTimeView; // 重启剩余时间
    private int refreshDelay = 2000;
    private LoadingDialog loadingDialog = null;
    private ConfirmDialog confirmDialog = null;
    View headerView;
    View parentView;
    private String deviceModel = "";
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    private ImageView backgroundImage = null;

    /**
     * Set when the user confirms a message dialog. From then on showMessageDialog shows nothing,
     * so a late result cannot reopen the dialog while the page is closing.
     */
    boolean userConfirmed = false;

    /**
     * Set on success or when the reboot timeout ends. After that, updateRebootProgress ignores
     * queued ticks, so the reboot row keeps its last state.
     */
    boolean rebootFinished = false;
    /** Set once the speaker is back on the new version. */
    boolean upgraded = false;
    /**
     * Created in initViews but started only when the write step reports completion.
     */
    RebootCountDownTimer rebootTimer;
    String downloadStepText = ""; // 下载文字
    String upgradeStepText = ""; // 升级文字
    String rebootStepText = ""; // 重启文字
    String rebootStatusText = ""; // 重启状态文字
    /**
     * Created in initViews and started only on write completion, in the same place as rebootTimer.
     */
    StatusPollThread statusPollThread;

    long downloadedOffset = 0; // 下载到手机进度
    float fakeProgress = 0;
    /**
     * Every UI update from the listener callbacks is posted here, so progress changes run in order
     * on the thread that created this Handler.
     */
    Handler uiHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_device_new_upgrade);
        try {
            // The field initializer has already set this to null, so on a fresh create the check
            // passes. If the IOException is thrown, the downloader stays null and initViews turns
            // proxy mode off.
            if (firmwareDownloader == null) {
                firmwareDownloader = new FirmwareDownloader2(ServerSettings.phoneServerPort(), new File(FirmwareConfig.firmwareDir));
                Log.i(TAG, FirmwareUtils.getLocalIp(DeviceNewUpgradeActivity.this) + ":" + ServerSettings.phoneServerPort());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Must come after the downloader is set up, because initViews reads firmwareDownloader to
        // set FirmwareUpdater.useProxyPort and then starts the upgrade.
        initViews();
        initData();
        initTheme();
        // Pushed onto ActivityStack here. returnToAboutDevice removes it again before finishing.
        ActivityStack.getInstance().push(this);
    }

    /**
     * Serves the firmware from the phone on ServerSettings.phoneServerPort(), using files from
     * FirmwareConfig.firmwareDir. When it exists, the device is told to use the proxy port.
     */
    FirmwareDownloader2 firmwareDownloader = null;
    String targetFirmwareName = "";
    String targetVersion = "";
    /**
     * 0 means no target was found, 1 a new build, 2 a new version, 3 both, and 4 a backup release.
     * StatusPollThread uses it to choose which device fields must match before the upgrade counts
     * as done.
     */
    int upgradeType = 0;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the global upgrade flag, lets the firmware checker run again, and stops the
        // downloader, the reboot count and the status poll even when the page ends without a result.
        WAApplication.isUpgrading = false;
        com.galsaza.utils.FirmwareUpdateWithApp.FirmwareUpdater.stopped = false;
        // Cancelling the timer and clearing the flag are done here as well as in
        // returnToAboutDevice, so the countdown and the polling also stop when the page is
        // destroyed another way.
        rebootTimer.cancel();
        statusPollThread.running = false;
        if (firmwareDownloader != null) {
            firmwareDownloader.stop();
            firmwareDownloader = null;
        }
        // Sent once the screen below is back in front: it offers the speaker's factory reset.
        if (upgraded)
            sendBroadcast(new Intent("firmware upgrade success").putExtra("uuid", deviceUdn));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Built only once, on the first resume. Until then showMessageDialog drops every message,
        // because it needs a non-null dialog.
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(this);
            confirmDialog.setTitleText("");
            confirmDialog.setMessage("");
            confirmDialog.setCancelVisible(false);
            confirmDialog.setTwoButton(true);
            confirmDialog.setConfirmText(ResourceUtils.getString("devicelist_Confirm"));
            // The cancel button is hidden, so in practice onConfirm is the only way out. It marks
            // the user's choice first, so no further message can appear, and then leaves the page.
            confirmDialog.setListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm(Dialog dialog) {
                    dialog.dismiss();
                    userConfirmed = true;
                    returnToAboutDevice();
                }

                @Override
                public void onCancel(Dialog dialog) {
                    confirmDialog.cancel();
                    if (dialog != null)
                        dialog.dismiss();
                }
            });
        }
    }

    @Override
    public void initPageView(View pageView) {
        // Page setup is delegated to a new DefaultPageView on each call. This activity keeps no
        // reference to it.
        PageView view = new DefaultPageView();
        if (view != null) {
            view.initPageView(pageView);
        }
    }

    public void initViews() {
        backgroundImage = (ImageView) findViewById(R.id.vbg);
        headerView = findViewById(R.id.vheader);
        backButton = (Button) findViewById(R.id.vback);
        titleView = (TextView) findViewById(R.id.vtitle);
        moreButton = (Button) findViewById(R.id.vmore);
        parentView = (View) findViewById(R.id.vparentview);

        downloadStepView = (TextView) findViewById(R.id.vdownload_step);
        upgradeStepView = (TextView) findViewById(R.id.vupgrade_step);
        rebootStepView = (TextView) findViewById(R.id.vreboat_step);
        downloadProgressBar = (ProgressBar) findViewById(R.id.vprogressbar_download);
        upgradeProgressBar = (ProgressBar) findViewById(R.id.vprogressbar_upgrade);
        rebootProgressBar = (ProgressBar) findViewById(R.id.vprogressbar_reboat);
        downloadPercentView = (TextView) findViewById(R.id.vdownload_percent);
        upgradePercentView = (TextView) findViewById(R.id.vupgrade_percent);
        rebootTimeView = (TextView) findViewById(R.id.vreboat_time);

        // Back and more are hidden, which together with the key overrides leaves no on-screen way
        // to leave mid-upgrade.
        titleView.setText(ResourceUtils.getString("devicelist_Device_update").toUpperCase());
        backButton.setVisibility(View.INVISIBLE);
        moreButton.setVisibility(View.INVISIBLE);

        initPageView(parentView);

        // These localized templates each hold one %s. The update methods fill it with a colored
        // status fragment in HTML, which Html.fromHtml renders.
        downloadStepText = ResourceUtils.getString("1.Download the firmware %s");
        upgradeStepText = ResourceUtils.getString("2.Firmware upgrade %s");
        rebootStepText = ResourceUtils.getString("3.Reboot device %s");
        // 130 seconds in 1-second ticks. Each tick passes the remaining whole seconds to
        // updateRebootProgress.
        rebootTimer = new RebootCountDownTimer(REBOOT_TIMEOUT * 1000, 1000);
        statusPollThread = new StatusPollThread();
        // Light mode is checked first, so it wins even if Alexa mode is also set. Otherwise
        // non-Alexa uses red and Alexa uses selectedTextColor. The same choice is repeated in each
        // update method.
        String color;
        if (AppFlags.isLightMode) {
            color = HtmlHelper.colorToHex(ThemeColors.textPrimaryColor);
        } else if (!AppFlags.isAlexaMode) {
            color = HtmlHelper.colorToHex(getResources().getColor(R.color.red));
        } else {
            color = HtmlHelper.colorToHex(ThemeColors.selectedTextColor);
        }

        String content2 = downloadStepText;
        content2 = String.format(content2, "<font color=" + color + ">" + ResourceUtils.getString("(Not started)") + "</font>");
        downloadStepView.setText(Html.fromHtml(content2));
        content2 = upgradeStepText;
        content2 = String.format(content2, "<font color=" + color + ">" + ResourceUtils.getString("(Not started)") + "</font>");
        upgradeStepView.setText(Html.fromHtml(content2));
        content2 = rebootStepText;
        content2 = String.format(content2, "<font color=" + color + ">" + ResourceUtils.getString("(Not started)") + "</font>");
        rebootStepView.setText(Html.fromHtml(content2));

        // Neither outside touches nor Back can dismiss it.
        loadingDialog = new LoadingDialog(this);

        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);

        // The upgrade targets whatever device the application has marked as selected. If there is
        // none, nothing is started and only the offline message appears.
        DeviceInfo deviceInfo = WAApplication.instance.selectedDevice;

        if (deviceInfo != null) {
            deviceModel = deviceInfo.status.model;
            // Proxy mode is on only when the local firmware server was created in onCreate.
            FirmwareUpdater.useProxyPort = firmwareDownloader != null;
            // Example: a newBuild of "Wiimu.ABC" gives a target of "abc". The poll compares it
            // with firmwareName after the same lowercasing and stripping.
            if (deviceInfo.status.isBuildAvailable()) {
                upgradeType = 1;
                targetFirmwareName = deviceInfo.status.newBuild.toLowerCase().replace("wiimu.", "");
            }
            // A new version (not "0...") is checked too: type 2 alone, 3 with the build.
            if (!deviceInfo.status.newVersion.startsWith("0")) {
                upgradeType = upgradeType == 1 ? 3 : 2;
                targetVersion = deviceInfo.status.newVersion;
            }
            // A backup release overrides any earlier type, so success then only means the device
            // reports the "release" type again. It never uses the phone proxy.
            if (deviceInfo.status.releaseType.equals("backup")) {
                upgradeType = 4;
                FirmwareUpdater.useProxyPort = false;
            }

            Logger.log("FIRMWARE-UPDATE", "upgradeType = " + upgradeType);
            // deviceUdn is what StatusPollThread later uses to find the device again after its
            // cache entries have been removed.
            deviceUdn = deviceInfo.uuid;
            deviceName = deviceInfo.name;
            // Falls back from name to displayName to "UNKNOWN", skipping values that are only
            // whitespace.
            if (deviceName.trim().length() == 0) {
                deviceName = deviceInfo.displayName;
                if (deviceName.trim().length() == 0) {
                    deviceName = "UNKNOWN";
                }
            }

            // The loading indicator stays up until the first listener callback hides it.
            showLoading(true);
            // Points the cached XML at this phone, which the speaker is sent to in proxy mode.
            FirmwareXmlUpdater.replaceProductXml(deviceInfo);
            // Progress and results come back through upgradeListener. That listener may later hand
            // over to NoCmdUpgrade through onFallbackToNoCmd.
            FirmwareUpdater.startUpdate(deviceInfo.ip, upgradeListener);
        } else {
            showLoading(false);
            deviceName = "";
            final String msg = ResourceUtils.getString("Device is offline,please connect");
            // Posted so it runs after this call returns. showMessageDialog drops the message while
            // confirmDialog, which is created in onResume, is still null.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    showMessageDialog(msg);
                }
            });
        }

    }

    /**
     * Every final outcome, whether success, failure or timeout, goes through here. The first
     * message shown stays, because the dialog is not updated while it is showing.
     */
    private void showMessageDialog(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (confirmDialog != null && !confirmDialog.isShowing() && !userConfirmed) {
                    confirmDialog.setMessage(msg);
                    confirmDialog.show();
                }
            }
        });
    }

    public void initData() {

    }

    public void initTheme() {
        applyTheme();
    }

    /**
     * Three themes exist: Alexa colors only the header and page, light mode also recolors every
     * step and percent text, and the default tints the back icon and uses a white page.
     */
    private void applyTheme() {
        if (AppFlags.isAlexaMode) {
            if (headerView != null) {
                headerView.setBackgroundColor(ThemeColors.accentColor);
            }
            parentView.setBackgroundColor(ThemeColors.subItemBgColor);
        } else if (AppFlags.isLightMode) {
            parentView.setBackgroundColor(ThemeColors.contentBgColor);

            if (headerView != null) {
                headerView.setBackgroundColor(ThemeColors.headerBgColor);
            }

            downloadPercentView.setTextColor(ThemeColors.textPrimaryColor);
            upgradePercentView.setTextColor(ThemeColors.textPrimaryColor);
            rebootTimeView.setTextColor(ThemeColors.textPrimaryColor);
            downloadStepView.setTextColor(ThemeColors.textPrimaryColor);
            upgradeStepView.setTextColor(ThemeColors.textPrimaryColor);
            rebootStepView.setTextColor(ThemeColors.textPrimaryColor);
        } else {
            if (headerView != null) {
                headerView.setBackgroundColor(ThemeColors.switchColor);
            }
            if (titleView != null)
                titleView.setTextColor(ThemeColors.toastTextColor);

            Drawable normal = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_back);
            normal = ResourceUtils.wrapDrawable(normal);
            Drawable tintDraw = ResourceUtils.tintDrawable(normal, ResourceUtils.createColorStateList(ThemeColors.toastTextColor, ThemeColors.textGrayColor));
            if (tintDraw != null && backButton != null) {
                backButton.setBackground(tintDraw);
            }
            parentView.setBackgroundColor(WAApplication.instance.getResources().getColor(R.color.white));
        }
    }

    /**
     * Stops the reboot countdown and the status poll before closing, so neither can post further
     * dialogs to a finishing page.
     */
    private void returnToAboutDevice() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WAApplication.isUpgrading = false;
                rebootTimer.cancel();
                statusPollThread.running = false;
                // Removed from the stack, then closed: back to the page that opened it.
                ActivityStack.getInstance().remove(DeviceNewUpgradeActivity.this);
                finish();
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A Home key event that reaches this dispatch is consumed here and not passed on.
        if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false without calling super, so the Activity's own key-down handling, including
        // the start of Back handling, is skipped.
        return false;
    }

    /**
     * Both branches run on the UI thread, so listener callbacks from other threads can call this
     * directly.
     */
    private void showLoading(final boolean show) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (show) {
                    WAApplication.instance.showLoading(DeviceNewUpgradeActivity.this, true, ResourceUtils.getString("devicelist_Please_wait"));
                } else {
                    WAApplication.instance.showLoading(DeviceNewUpgradeActivity.this, false, null);
                }
            }
        });
    }

    /**
     * Removes the selected device from the item cache and the UPnP store, then refreshes the list.
     * StatusPollThread's lookup by deviceUdn therefore only succeeds once the device has been
     * found again, for example after it reboots.
     */
    private void resetDeviceState() {
        DeviceInfo deviceInfo = WAApplication.instance.selectedDevice;
        if (deviceInfo != null) {
            String udn = deviceInfo.uuid;
            DeviceItemCache.getInstance().remove(udn);
            UpnpDeviceStore.getInstance().remove(udn);
            DeviceListNotifier.getInstance().refresh();
        }
    }

    /**
     * The status text always updates. The bar only moves forward within 1–100.
     */
    private void updateDownloadProgress(final int progress, final String statusText) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                String content2 = downloadStepText;
                // Example: with the bar at 40, a report of 30 or 0 is ignored, while 55 moves it
                // to 55. Values above 100, such as those from a bad total size, are dropped.
                if (progress > 0 && downloadProgressBar.getProgress() <= progress && progress <= 100) {
                    downloadProgressBar.setProgress(progress);
                    downloadPercentView.setText(progress + "%");
                }
                String color;
                if (AppFlags.isLightMode) {
                    color = HtmlHelper.colorToHex(ThemeColors.textPrimaryColor);
                } else if (!AppFlags.isAlexaMode) {
                    color = HtmlHelper.colorToHex(getResources().getColor(R.color.red));
                } else {
                    color = HtmlHelper.colorToHex(ThemeColors.selectedTextColor);
                }

                // Once the bar is at 100, whether from now or from an earlier call, the success
                // text replaces whatever status was passed in.
                if (downloadProgressBar.getProgress() == 100) {
                    content2 = String.format(content2, "<font color=" + color + ">" + "(" + ResourceUtils.getString("content_Success") + ")</font>");
                } else {
                    content2 = String.format(content2, "<font color=" + color + ">" + statusText + "</font>");
                }


                downloadStepView.setText(Html.fromHtml(content2));
            }
        });
    }

    /**
     * Unlike the download row, the status text is set before the progress check. A call with 0, as
     * onPercentStart makes, changes only the text.
     */
    private void updateUpgradeProgress(final int progress, final String statusText) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                String color;
                if (AppFlags.isLightMode) {
                    color = HtmlHelper.colorToHex(ThemeColors.textPrimaryColor);
                } else if (!AppFlags.isAlexaMode) {
                    color = HtmlHelper.colorToHex(getResources().getColor(R.color.red));
                } else {
                    color = HtmlHelper.colorToHex(ThemeColors.selectedTextColor);
                }

                String content2 = upgradeStepText;
                content2 = String.format(content2, "<font color=" + color + ">" + statusText + "</font>");
                upgradeStepView.setText(Html.fromHtml(content2));
                if (progress > 0 && upgradeProgressBar.getProgress() <= progress && progress <= 100) {

                    // Any accepted write progress means the download has finished, so a download
                    // bar left short of 100 is filled.
                    if (downloadProgressBar.getProgress() < 100) {
                        downloadProgressBar.setProgress(100);
                        downloadPercentView.setText("100%");
                    }

                    upgradeProgressBar.setProgress(progress);
                    upgradePercentView.setText(progress + "%");
                }
            }
        });
    }

    /**
     * Takes the remaining whole seconds from the timer. rebootStatusText is never assigned here,
     * so the status slot shows whatever text that field holds.
     */
    private void updateRebootProgress(final int second) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (rebootFinished)
                    return;
                Logger.log("FIRMWARE-UPDATE", " updateRebootStatus " + second);
                String color;
                if (AppFlags.isLightMode) {
                    color = HtmlHelper.colorToHex(ThemeColors.textPrimaryColor);
                } else if (!AppFlags.isAlexaMode) {
                    color = HtmlHelper.colorToHex(getResources().getColor(R.color.red));
                } else {
                    color = HtmlHelper.colorToHex(ThemeColors.selectedTextColor);
                }
                String content2 = rebootStepText;
                content2 = String.format(content2, "<font color=" + color + ">" + rebootStatusText + "</font>");
                rebootStepView.setText(Html.fromHtml(content2));
                // Example: 65 seconds left gives round(100 × 65 / 130) = 50%. 130 left gives 0%,
                // and 0 left gives 100%.
                rebootProgressBar.setProgress(Math.round(100 * (REBOOT_TIMEOUT - second) / (float) REBOOT_TIMEOUT));
                rebootTimeView.setText(second + " " + ResourceUtils.getString("S"));

            }
        });
    }

    /**
     * The reboot window in seconds. The timer length and the progress formula both depend on it,
     * so changing it here rescales both.
     */
    private static final int REBOOT_TIMEOUT = 130;
    private static final String TAG = "DeviceUpgradeActivity";
    private static final String TAG_CMD = "SPEAKER-UI";
    private static final String TAG_FIRMWARE = "FIRMWARE-UPDATE";

    /**
     * A normal end means the device never reported the target firmware within the window. That
     * stops polling and shows the timeout message.
     */
    class RebootCountDownTimer extends CountDownTimer {

        public RebootCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            rebootFinished = true;
            statusPollThread.running = false;
            String msg = ResourceUtils.getString("Reboot timeout");
            showMessageDialog(msg);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Truncates to whole seconds. With a 1-second interval, the first tick shows 129 or
            // 130, depending on how quickly it fires.
            updateRebootProgress((int) (millisUntilFinished / 1000));
        }
    }

    /**
     * Polls every 5 seconds until running is cleared by success, the timeout, returnToAboutDevice
     * or onDestroy. The flag is read once per pass, so one more request may still go out after it
     * is cleared.
     */
    class StatusPollThread extends Thread {

        boolean running = true;

        @Override
        public void run() {
            super.run();
            while (running) {
                // Null until the rebooted device has been rediscovered, because resetDeviceState
                // removed it from this store.
                DeviceInfo deviceInfo = UpnpDeviceStore.getInstance().get(deviceUdn);
                if (deviceInfo != null) {
                    Logger.log(TAG_FIRMWARE, "isSearching ... deviceItem != null");
                    // Both the store entry and a DLNA device are needed before the status request
                    // is sent. If either is missing, this pass only sleeps.
                    Device dev = DlnaDeviceRegistry.getInstance().getDevice(deviceInfo.uuid);
                    if (dev != null) {
                        DeviceSession.requestDeviceInfo(dev, new ServiceCallback() {
                            @Override
                            public void onSuccess(Map pDataObj) {
                                Logger.log(TAG_FIRMWARE, "isSearching  makeDlnaGetControlDeviceInfo  onSuccess");
                                // Replies without a Status key, and failed requests, are ignored.
                                // The next pass simply asks again.
                                if (pDataObj.containsKey("Status")) {

                                    DeviceStatus status = DeviceStatus.parse(pDataObj.get("Status").toString());
                                    deviceInfo.status = status;
                                    boolean success = false;
                                    Logger.log(TAG_FIRMWARE,
                                            "TimerThread    "
                                                    + upgradeType
                                                    + "     "
                                                    + deviceInfo.displayName
                                                    + "     "
                                                    + deviceInfo.status.hwVersion
                                                    + "     "
                                                    + deviceInfo.status.releaseType
                                                    + "         "
                                                    + deviceInfo.status.version
                                                    + "          " +
                                                    targetVersion
                                                    + "          "
                                                    + deviceInfo.status.firmwareName.toLowerCase().replace("wiimu.", "")
                                                    + "          " +
                                                    targetFirmwareName
                                    );
                                    // Names are lowercased and stripped of "wiimu." just as
                                    // targetFirmwareName was, so a reply of "WiiMu.ABC" matches a
                                    // target of "abc".
                                    if (upgradeType == 1 && deviceInfo.status.firmwareName.toLowerCase().replace("wiimu.", "").equals(targetFirmwareName)) {
                                        success = true;
                                    }
                                    if (upgradeType == 2 && deviceInfo.status.version.equals(targetVersion)) {
                                        success = true;
                                    }
                                    if (upgradeType == 3 && deviceInfo.status.version.equals(targetVersion) && deviceInfo.status.firmwareName.toLowerCase().replace("wiimu.", "").equals(targetFirmwareName)) {
                                        success = true;
                                    }
                                    // Type 4 ignores version and name, and succeeds once the
                                    // release type reads "release".
                                    if (upgradeType == 4 && deviceInfo.status.releaseType.equals("release")) {
                                        success = true;
                                    }
                                    // On a match it refreshes the list and shows the success
                                    // message. It also sets upgraded, so onDestroy sends the
                                    // success broadcast, and stops both the reboot row and the
                                    // poll.
                                    if (success) {
                                        Logger.log(TAG_FIRMWARE, "device got: " + success);
                                        DeviceListNotifier.getInstance().refresh();
                                        String msg = ResourceUtils.getString("devicelist_Update_successful");
                                        showMessageDialog(msg);
                                        rebootFinished = true;
                                        upgraded = true;
                                        StatusPollThread.this.running = false;
                                        rebootTimer.cancel();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Throwable error) {

                            }
                        });
                    }
                }

                // An interrupt is only printed, and the loop then goes on to check running.
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Callbacks from FirmwareUpdater for the path driven by commands. Download and write
     * percentages come from the FirmwareStatus fields, and the write step's completion starts the
     * reboot phase.
     */
    final UpgradeListener upgradeListener = new UpgradeListener() {
        @Override
        public void onStart() {
            Log.i(TAG_CMD, "update cmd onStart");
            String loading = ResourceUtils.getString("upgrade preparing...");
            WAApplication.instance.showLoading(DeviceNewUpgradeActivity.this, true, loading);
        }

        @Override
        public void onTimeout() {
            Log.i(TAG_CMD, "update cmd onTimeout");
            showLoading(false);
            String msg = ResourceUtils.getString("request timeout...");
            showMessageDialog(msg);
        }

        @Override
        public void onCompleted() {
            Log.i(TAG_CMD, "update cmd onCompleted");
            showLoading(false);
            String text = "(" + ResourceUtils.getString("content_Success") + ")";
            updateUpgradeProgress(100, text);
            resetDeviceState();
            rebootTimer.start();
            statusPollThread.start();
            // 开始设备重启计时
        }

        @Override
        public void onStartFailed() {
            Log.i(TAG_CMD, "update cmd onStartFailed");
            showLoading(false);
            String msg = ResourceUtils.getString("start checking failure , please keep network usable...");
            showMessageDialog(msg);
        }

        @Override
        public void onStatusChanged(FirmwareStatus status, String messge) {
            long tmp = 0;
            // The status codes follow the comments in each branch: 1 download, 2 download failed,
            // 3 write, 4 write done, 5 write failed and 6 update complete. Code 0 and unknown
            // codes only log.
            if (status.status == 0) {
                //未知状态
                Log.i(TAG_CMD, "update cmd unkown");
            } else if (status.status == 1) {
                //下载开始
                Log.i(TAG, "update cmd download start");
                showLoading(false);
                // Records how much of checkSize the download step has already counted, so the
                // write step can subtract it and not count it twice.
                downloadedOffset = (long) (status.checkSize * status.progress * 1.0 / 100);
                String text = ResourceUtils.getString("(Downloading)");
                // Example: downloadSize 2,000,000, checkSize 4,000,000, progress 50 and totalSize
                // 8,000,000 give (2,000,000 + 2,000,000) / 8,000,000 × 100 = 50%.
                int percent = (int) ((int) (status.downloadSize + status.checkSize * status.progress * 1.0 / 100) * 1.0 / (status.totalSize) * 100);
                updateDownloadProgress(percent, text);
            } else if (status.status == 2) {
                //下载失败
                Log.i(TAG_CMD, "update cmd download failed");
                String text = ResourceUtils.getString("devicelist_Download_failed");
                showLoading(false);
                resetDeviceState();
                showMessageDialog(text);
            } else if (status.status == 3) {
                //写入开始
                Log.i(TAG, "update cmd write start");
                showLoading(false);
                String text = ResourceUtils.getString("(Upgrading)");
                // Only the bytes downloaded beyond the part already counted in step 1 go toward
                // the write percentage. A negative result is treated as 0.
                tmp = status.downloadSize - downloadedOffset;
                if (tmp <= 0) {
                    tmp = 0;
                }
                // Example: downloadSize 3,000,000, downloadedOffset 1,000,000, writeSize 1,000,000
                // and totalSize 6,000,000 give 100 × (2,000,000 + 1,000,000) / 6,000,000 = 50%.
                int percent = (int) ((100 * (tmp + status.writeSize)) * 1.0 / status.totalSize);
                updateUpgradeProgress(percent, text);
            } else if (status.status == 4) {
                //写入完成
                Log.i(TAG_CMD, "update cmd write finish");
                showLoading(false);
            } else if (status.status == 5) {
                //写入失败
                Log.i(TAG_CMD, "update cmd write failed");
                showLoading(false);
                String text = ResourceUtils.getString("upgrade failure...");
                resetDeviceState();
                showMessageDialog(text);

            } else if (status.status == 6) {
                //更新完成
                Log.i(TAG_CMD, "update cmd complete");
                // Shows success straight away. Unlike onCompleted, it starts neither the reboot
                // countdown nor the status polling.
                showLoading(false);
                String text = "(" + ResourceUtils.getString("content_Success") + ")";
                updateUpgradeProgress(100, text);
                resetDeviceState();
                showMessageDialog(text);
            }

        }

        @Override
        public void onUpdateFailed(FirmwareStatus status, String message) {
            Log.i(TAG_CMD, "update cmd unpdateFailed");
            showLoading(false);
            String text = ResourceUtils.getString("upgrade failure...");
            resetDeviceState();
            showMessageDialog(text);
        }

        @Override
        public void onFallbackToNoCmd() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DeviceInfo deviceInfo = WAApplication.instance.selectedDevice;
                    if (deviceInfo != null) {
                        deviceUdn = deviceInfo.uuid;
                        deviceName = deviceInfo.name;
                        if (deviceName.trim().length() == 0) {
                            deviceName = deviceInfo.displayName;
                            if (deviceName.trim().length() == 0) {
                                deviceName = "UNKNOWN";
                            }
                        }

                        NoCmdUpgrade.start(deviceInfo.ip, nocmdListener);
                    } else {
                        showLoading(false);
                        deviceName = "";
                        String msg = ResourceUtils.getString("Device is offline,please connect");
                        showMessageDialog(msg);
                    }
                }
            });
        }
    };
    String deviceName = "";
    String deviceUdn = "";

    /**
     * Callbacks from NoCmdUpgrade. That path reports no download size, so download progress is
     * simulated, while the write step sends real percentages through onPercent.
     */
    final NoCmdUpgradeListener nocmdListener = new NoCmdUpgradeListener() {

        final Activity activity = DeviceNewUpgradeActivity.this;

        @Override
        public void onStart() {
            Log.i(TAG_CMD, "update nocmd onStart");
            //开始升级
            onChecking();
        }

        @Override
        public void onChecking() {
            Log.i(TAG_CMD, "update nocmd on10");
            //检查固件版本中

        }

        @Override
        public void onNewest() {
            Log.i(TAG_CMD, "update nocmd on20");
            //检查固件版本完成 最新版本
            showLoading(false);
            String text = ResourceUtils.getString("This is the newest version");
            showMessageDialog(text);
        }

        @Override
        public void onDownloadFailed() {
            Log.i(TAG_CMD, "update nocmd on22");
            //下载固件失败
            showLoading(false);
            String text = ResourceUtils.getString("devicelist_Download_failed");
            resetDeviceState();
            showMessageDialog(text);

        }

        @Override
        public void onDownloadProgress() {
            Log.i(TAG_CMD, "update nocmd on25");
            //正在下载固件  由开发者自己根据情况 提示接口无返回下载百分比
            showLoading(false);
            String text = ResourceUtils.getString("(Downloading)");
            fakeProgress = fakeProgress + 2;
            if (fakeProgress > 80) {
                fakeProgress = 80;
            }
            int percent = (int) fakeProgress;
            updateDownloadProgress(percent, text);
        }

        @Override
        public void onDownloadDone() {
            Log.i(TAG_CMD, "update nocmd on32");
            //下载固件完成
            showLoading(false);
            String text = ResourceUtils.getString("(Downloading)");
            int percent = 100;
            updateDownloadProgress(percent, text);
        }

        @Override
        public void onDownloadError() {
            Log.i(TAG_CMD, "update nocmd on31");
            //下载固件错误
            showLoading(false);
            String text = ResourceUtils.getString("Download firmware with errors,device will restart");
            resetDeviceState();
            showMessageDialog(text);

        }

        @Override
        public void onStartFailed() {
            Log.i(TAG_CMD, "update nocmd onStartFailed");
            showLoading(false);
            onDownloadFailed();
            //开始升级失败
        }

        @Override
        public void onPercentStart() {
            Log.i(TAG_CMD, "update nocmd onPercentStart");
            showLoading(false);
            //开始升级固件
            String text = ResourceUtils.getString("(Upgrading)");
            // Passing 0 fails the progress check in updateUpgradeProgress, so only the
            // "(Upgrading)" text appears and the bar stays where it is.
            updateUpgradeProgress(0, text);
        }

        @Override
        public void onPercent(int percent) {
            Log.i(TAG_CMD, "update nocmd onPercent");
            showLoading(false);
            //正在升级固件  percent：0~100 升级百分比值
            //				percent：-100  下载固件丢弃
            if (percent == 100) {
                String text = "(" + ResourceUtils.getString("content_Success") + ")";
                updateUpgradeProgress(100, text);
                resetDeviceState();
                rebootTimer.start();
                statusPollThread.start();
            } else if (percent == -100) {
                String text = ResourceUtils.getString("devicelist_Download_failed");
                resetDeviceState();
                showMessageDialog(text);
            } else {
                String text = ResourceUtils.getString("(Upgrading)");
                updateUpgradeProgress(percent, text);
            }

        }

        @Override
        public void onPercentFailed() {
            Log.i(TAG_CMD, "update nocmd onPercentFailed");
            //升级固件失败
            showLoading(false);
            String text = ResourceUtils.getString("upgrade failure...");
            showMessageDialog(text);

        }

        @Override
        public void onAbortUpgrade() {
            Log.i(TAG_CMD, "update nocmd onAbortUpgrade");
            //终止升级
            showLoading(false);
            String text = ResourceUtils.getString("upgrade failure...");
            showMessageDialog(text);

        }

        @Override
        public void onDone() {
            Log.i(TAG_CMD, "update nocmd on40");
            //全部流程完成
            showLoading(false);
            // Sets only the download row to 100 with the success text. Success of the upgrade
            // itself is left to the status poll.
            String text = "(" + ResourceUtils.getString("content_Success") + ")";
            int percent = 100;
            updateDownloadProgress(percent, text);
        }
    };
}

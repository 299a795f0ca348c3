/*
 * Main three-tab screen built on DeviceLoserFragmentActivity: a left page, the content pager and
 * the right-side menu, opening on the menu. onCreate registers the activity with ActivityStack and
 * as an observer of PlayerModel and DeviceListNotifier, and onDestroy removes all three. update()
 * switches to the menu tab on a slide event, and opens the firmware upgrade screen for a device
 * update titled "Update Firmware". Back walks a fixed chain of closing steps before a second press
 * exits. onResume stops the active session and resets device refresh flags when
 * WAApplication.pendingRefresh is set.
 */
package com.galsaza.view.pagesmsccontent;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;

import cn.oeaudio.oeplayer.R;

import com.skin.ResourceUtils;
import com.galsaza.app.ActivityStack;
import com.galsaza.app.WAApplication;
import com.galsaza.cache.CacheLoader;
import com.galsaza.model.DeviceInfo;
import com.galsaza.model.player.PlayerEvent;
import com.galsaza.model.player.PlayerEventType;
import com.galsaza.model.player.PlayerModel;
import com.galsaza.model.devicelist.DeviceListNotifier;
import com.galsaza.model.devicelist.DeviceUpdateEvent;
import com.galsaza.service.UpnpDeviceStore;
import com.galsaza.utils.FirmwareUpdateWithApp.FirmwareDownloadService;
import com.galsaza.utils.FirmwareUpdateWithApp.FirmwareUpdater;
import com.galsaza.utils.NetworkUtil;
import com.galsaza.view.pagesdevconfig.DeviceNewUpgradeActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.mymusic.cache.ImageCache;
import com.galsaza.action.log.printer.Logger;
import app.theme.AppConfig;
import app.theme.ThemeColors;

import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

public class MusicContentPagersActivity extends DeviceLoserFragmentActivity implements Observer {
    /**
     * Static flag set in onPause and cleared in onResume.
     */
    public static boolean isPaused = false;
    /**
     * Also set by FeedbackActivity. While true, the firmware upgrade screen is not opened from
     * update(); cleared when this screen shows again.
     */
    public static boolean feedbackShowing = false;
    /**
     * Static handler whose handleMessage ignores every message.
     */
    public static Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    /**
     * Step on the 0..100 volume scale; handleVolumeKey uses it for the keys, and
     * DeviceLoserFragmentActivity.adjustVolume uses it to move each slave.
     */
    public static int volumeStep = 10;

    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        WAApplication.musicActive = true;
        this.initUi();
        ActivityStack.getInstance().push(this);
        PlayerModel.getInstance().addObserver(this);
        DeviceListNotifier.getInstance().addObserver(this);

        Intent intent = getIntent();
        // With this extra, its value is the loading title and the indicator is hidden after 1000
        // ms; a null value falls back to a stock wait text. Only a start without the extra
        // launches the firmware download service, and only when AppConfig.firmwareCheckEnabled is
        // set.
        if (intent != null && intent.hasExtra("FROM_GBMAIN_MUSIC")) {
            String loadingTile = intent.getStringExtra("FROM_GBMAIN_MUSIC");
            WAApplication.instance.showLoading(this, true, loadingTile);
            if (loadingTile == null)
                WAApplication.instance.showLoading(this, true, ResourceUtils.getString("content_Please_wait"));
            handler.postDelayed(new Runnable() {
                public void run() {
                    WAApplication.instance.showLoading(MusicContentPagersActivity.this, false, "");
                }
            }, 1000);
        } else {
            if(AppConfig.firmwareCheckEnabled)
                startService(new Intent(this, FirmwareDownloadService.class));
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
        // Back from the feedback or upgrade screen: later firmware prompts may open again.
        feedbackShowing = false;
        LinkDeviceAddActivity.settingNetwork = false;
        ((WAApplication) getApplication()).refresh();
        // Both branches enable the guide and the menu; only wifiOnly follows connectivity.
        if (NetworkUtil.isConnected()) {
            AppConfig.wifiOnly = false;
            AppConfig.guideEnabled = true;
            AppConfig.menuEnabled = true;
        } else {
            AppConfig.wifiOnly = true;
            AppConfig.guideEnabled = true;
            AppConfig.menuEnabled = true;
        }

        // pendingRefresh is cleared by clearDeviceSession only 500 ms later, so another onResume
        // within that time repeats this work.
        if (WAApplication.pendingRefresh) {
            selectRightPage(true);
            clearDeviceSession();
        }
    }

    @Override
    protected void onPause() {
        isPaused = true;
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void initPagerState() {
        ContentPagerState.initState(this);
    }

    @Override
    protected void onDestroy() {
        PlayerModel.getInstance().deleteObserver(this);
        DeviceListNotifier.getInstance().deleteObserver(this);
        ActivityStack.getInstance().remove(this);
        super.onDestroy();
    }

    /**
     * Adds the tabs in index order to the list the base class passes in, and returns 2 so the menu
     * page is shown first.
     */
    @Override
    protected int getDefaultTabIndex(List<TabInfo> tabs) {
        tabs.add(new TabInfo(0, "left_page", LeftPageFragment.class));
        tabs.add(new TabInfo(1, "middle_page", ContentPagerState.class));
        tabs.add(new TabInfo(2, "right_page", MenuContentRightFragment.class));
        return 2; // 默认选中右边页面
    }

    long lastBackPressTime = 0; // 上次点击Back键的时间

    /**
     * The image cache preload starts here on its own thread, so onCreate does not wait for it.
     */
    public void initUi() {
        mainView.setBackgroundColor(ThemeColors.contentBgColor);
        this.preloadCache();
    }

    /**
     * Order: volume keys first, then pop the fragment back stack, then close a page over the pager,
     * then return to tab 2. Only then does a second Back within 2000 ms exit.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {// 监听手机上静音键，音量加减键
        // Volume keys are tried first with volumeStep; only a key they leave unconsumed reaches
        // the Back chain.
        boolean handled = handleVolumeKey(keyCode, volumeStep, event);
        if (!handled) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (!ContentPagerState.menuOpen) {
                    }
                    Fragment page = getSupportFragmentManager().findFragmentById(R.id.vfrag);
                    // Popping the back stack and switching tabs return false, while closing a page
                    // and both exit steps return true.
                    if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        getSupportFragmentManager().popBackStack();
                        handled = false;
                    } else if (page != null) {
                        // a page put in place with no back-stack entry closes: the menu under it shows
                        getSupportFragmentManager().beginTransaction().remove(page).commitAllowingStateLoss();
                        handled = true;
                    } else {
                        if (currentTab != 2) {
                            selectTab(2);
                            handled = false;
                        } else {
                            // Example: Back at 10000 ms shows the toast and stores 10000. Back at
                            // 11500 is within 2000 ms and exits, resetting the time to 0; Back at
                            // 13000 instead would show the toast again and store 13000.
                            long currTime = System.currentTimeMillis();
                            if (currTime - lastBackPressTime <= 2 * 1000) {
                                lastBackPressTime = 0;
                                WAApplication.instance.shutdown();
                                WAApplication.instance.exitApp();
                                handled = true;
                            } else {
                                lastBackPressTime = currTime;
                                WAApplication.instance.showToast(this, true, ResourceUtils.getString("content_Exit_application__please_press_Back_Key_again"));
                                handled = true;
                            }
                        }
                    }

                    break;
            }
        }
        return handled;
    }

    /** A page's own Back (FragmentHelper.goBack) goes back as the Back key does. */
    @Override
    public void onBackPressed() {
        // The synthetic ACTION_DOWN goes through handleVolumeKey first, just like a real key
        // press.
        onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    public void selectLeftPage(boolean animated) {
        selectTab(0);
    }

    public void selectMiddlePage(boolean animated) {
        selectTab(1);
    }

    public void selectRightPage(boolean animated) {
        selectTab(2);
    }

    public void showMenuAnimated(boolean show) {
        ContentPagerState.showMenu(this, show);
    }

    /**
     * Shows the menu tab when there is no current device, or when the current device is gone from
     * UpnpDeviceStore and the store is empty.
     */
    @Override
    protected void onDeviceLost() {
        super.onDeviceLost();
        DeviceInfo item = WAApplication.instance.currentDevice;
        if (item == null) {
            selectRightPage(true);
            return;
        }
        if (!UpnpDeviceStore.getInstance().containsDevice(item) && UpnpDeviceStore.getInstance().size() <= 0) {
            selectRightPage(true);
        }
    }

    /**
     * Sets resetInProgress and stops the active session. 500 ms later it clears the refreshing
     * flags, then empties pendingFetches, clears both WAApplication flags and refreshes the device
     * list. resetDeviceStates must run before the clear because it walks the keys of
     * pendingFetches.
     */
    private void clearDeviceSession() {
        WAApplication.resetInProgress = true;
        WAApplication app = (WAApplication) getApplication();
        if (app.getActiveSession() != null) {
            app.getActiveSession().stop();
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                resetDeviceStates();
                WAApplication.resetInProgress = false;
                UpnpDeviceStore.pendingFetches.clear();
                WAApplication.pendingRefresh = false;
                DeviceListNotifier.getInstance().refresh();
            }
        }, 500);
    }

    /**
     * Only uuids that still have a device in UpnpDeviceStore get their flag cleared; the others
     * are skipped.
     */
    private void resetDeviceStates() {
        for (String uuid : UpnpDeviceStore.pendingFetches.keySet()) {
            DeviceInfo d = UpnpDeviceStore.getInstance().get(uuid);
            if (d != null) {
                d.refreshing = false;
            }
        }
    }

    public void openMenu() {
        showMenuAnimated(true);
    }

    /**
     * One-shot Timer: after 8000 ms, if the current device's track has a known source type that
     * does not contain "TuneIn", a loading indicator with a failure text is shown. A null play
     * status or source type skips it, and the check runs on the timer's thread.
     */
    public void startTuneInTimeout() {
        Timer timeOut = new Timer();
        timeOut.schedule(new TimerTask() {
            @Override
            public void run() {
                DeviceInfo curDev = WAApplication.instance.currentDevice;
                if (curDev != null) {
                    if (curDev.playStatus != null && curDev.playStatus.currentTrack.sourceType != null) {
                        if (!curDev.playStatus.currentTrack.sourceType.contains("TuneIn")) {
                            WAApplication.instance.showLoading(MusicContentPagersActivity.this, true, ResourceUtils.getString("content_Fail"));
                        }
                    }
                }
            }
        }, 8000);
    }

    /**
     * Pops synchronously first. If that throws, the remaining entries are queued with
     * one inclusive popBackStack call.
     */
    public synchronized void popAllBackStack() {
        FragmentManager m = getSupportFragmentManager();
        if (m != null) {
            while (m != null && m.getBackStackEntryCount() > 0) {
                try {
                    m.popBackStackImmediate();
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }

            if (m != null && m.getBackStackEntryCount() > 0) {
                try {
                    m.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }

        }
    }

    /**
     * Loads up to 300 more entries, starting at the current cache size. Example: with 120 entries
     * cached it calls CacheLoader.load(120, 420) and merges the result into the cache.
     */
    private void preloadCache() {
        new Thread() {
            @Override
            public void run() {
                int idx = ImageCache.cache.size();
                Map<String, String> data = CacheLoader.load(idx, idx + 300);
                ImageCache.cache.putAll(data);
            }
        }.start();
    }

    @Override
    public void update(Observable o, Object data) {
        if (data instanceof PlayerEvent) {
            if (((PlayerEvent) data).getType() == PlayerEventType.TYPE_SLIDE_TO_DEVICELIST) {
                // Posting to the handler runs the tab switch on the activity's main looper,
                // whichever thread notified the observers.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        selectTab(2);
                    }
                });
            }
        } else if (data instanceof DeviceUpdateEvent) {
            DeviceUpdateEvent e = (DeviceUpdateEvent) data;
            // Returns early while FirmwareUpdater.stopped or feedbackShowing is set. Setting
            // feedbackShowing before the screen starts makes later events skip until onResume or
            // FeedbackActivity clears it, so two events in a row open one upgrade screen.
            if("Update Firmware".equalsIgnoreCase(e.getInfo().title)) {
                Logger.print("got MessageMenuRightFragType.Action_Update_Firmware");
                if(FirmwareUpdater.stopped)
                    return;
                if(feedbackShowing)
                    return;
                feedbackShowing = true;
                if (handler != null) {
                    DeviceInfo device = (DeviceInfo) e.getData();
                    // The device reaches the upgrade screen through WAApplication.selectedDevice,
                    // not through the intent.
                    WAApplication.instance.selectedDevice = device;
                    Intent intent = new Intent(MusicContentPagersActivity.this, DeviceNewUpgradeActivity.class);
                    intent.putExtra("from", "music");
                    startActivity(intent);
                }
            }
        }
    }


}

/*
 * Base activity that listens for device and Wi-Fi broadcasts from onResume until onStop, and owns
 * a volume controller that sends volume changes to the current device and its multiroom group. The
 * receiver turns three actions into empty hooks for subclasses. A fourth action, a firmware
 * upgrade of a device known to UpnpDeviceStore, becomes a confirm dialog that restores factory
 * settings. Subclasses pass hardware volume keys to handleVolumeKey, which loads the device's
 * stored volume into the controller. The controller's listener then calls adjustVolume, which
 * picks its targets from the multiroom mode and the device's master or slave role.
 */
package com.galsaza.view.pagesmsccontent;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;

import cn.oeaudio.oeplayer.R;

import com.skin.ResourceUtils;
import com.views.view.progress.VolumeController;
import com.galsaza.action.DeviceCommands;
import com.galsaza.action.MultiroomApi2;
import com.galsaza.action.log.printer.Logger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfo;
import com.galsaza.model.menu.MenuManager;
import com.galsaza.service.DeviceItemCache;
import com.galsaza.service.DeviceSession;
import com.galsaza.service.DeviceTaskManager;
import com.galsaza.service.UpnpDeviceStore;
import com.galsaza.utils.http.EmptyCallback;
import com.galsaza.view.dialog.ConfirmDialog2;
import app.theme.AppFlags;

import java.util.List;

public class DeviceLoserFragmentActivity extends RUDY_IndicatorFragmentActivity {

    /**
     * Delays the cache removal and loading-indicator hide that follow a successful reset.
     */
    Handler handler = new Handler();

    /**
     * Registered in onResume and unregistered in onStop, so it still receives while the activity
     * is paused but visible.
     */
    BroadcastReceiver deviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Each action string must match one added to the filter in onResume exactly, or it
            // never reaches this receiver.
            if (action.equals("device losed")) {
                DeviceLoserFragmentActivity.this.onDeviceLost();
            } else if (action.equals("wifi disconnected")) {
                DeviceLoserFragmentActivity.this.onWifiDisconnected();
            } else if (action.equals("wifi  connected")) {
                DeviceLoserFragmentActivity.this.onWifiConnected();
            } else if (action.equals("firmware upgrade success")) {
                // The dialog needs a device that UpnpDeviceStore knows; an intent without "uuid",
                // or with an unknown one, is ignored.
                if (intent.hasExtra("uuid")) {
                    String uuid = intent.getStringExtra("uuid");
                    DeviceInfo item = UpnpDeviceStore.getInstance().get(uuid);
                    if (item != null) {
                        Log.i("aaaaaaaaaaaaaaaaaaa", "showForceRefactory");
                        showForceResetDialog(item);
                    }
                }
            }
        }

    };

    /**
     * The dialog cannot be dismissed by touching outside it. Confirm dismisses it and starts the
     * reset; cancel runs only a log call with the device description.
     */
    private void showForceResetDialog(final DeviceInfo device) {
        ConfirmDialog2 dlg = new ConfirmDialog2(this);
        dlg.reset();
        dlg.setTitleText(ResourceUtils.getString("firmware_force_reset"));
        dlg.setIcon(R.drawable.shape_alexalanguage_dlg_frame);
        dlg.setCancelVisible(true);
        dlg.setDismissOnTouchOutside(false);
        dlg.setMessage(ResourceUtils.getString("reset_firmware"));
        dlg.setButtonListener(new ConfirmDialog2.ButtonListener() {
            @Override
            public void onConfirm(Dialog dlg) {
                dlg.dismiss();
                resetFirmware(device);
            }

            @Override
            public void onCancel(Dialog dlg) {
                Logger.log("ACME-UI", device.description);
            }
        });

        dlg.show();
    }


    /**
     * Shows a loading indicator, then asks the device to restore defaults. On success the
     * indicator stays up for another 5000 ms before the device is removed from DeviceItemCache and
     * the indicator is hidden. On failure the indicator is hidden at once and the cache is left as
     * it was.
     */
    private void resetFirmware(final DeviceInfo device) {
        WAApplication.instance.showLoading(this, true, ResourceUtils.getString("devicelist_Please_wait"));
        DeviceCommands.restoreToDefault(device, new EmptyCallback() {
            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DeviceItemCache.getInstance().remove(device.uuid);
                        WAApplication.instance.showLoading(DeviceLoserFragmentActivity.this, false, null);
                    }
                }, 5000);
            }

            @Override
            public void onFailure(Exception exception) {
                super.onFailure(exception);
                WAApplication.instance.showLoading(DeviceLoserFragmentActivity.this, false, null);
            }
        });
    }

    /**
     * The receiver calls these hooks; they are empty here so a subclass overrides only the ones it
     * needs.
     */
    protected void onDeviceLost() {

    }

    protected void onWifiDisconnected() {

    }

    protected void onWifiConnected() {

    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        this.setupVolumeController();
    }

    /**
     * Stops a second registration when onResume runs again without an onStop in between, and stops
     * unregistering a receiver that is not registered, which throws IllegalArgumentException.
     */
    private boolean registered = false;

    @Override
    protected void onResume() {
        super.onResume();
        if (!registered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("device losed");
            filter.addAction("wifi disconnected");
            filter.addAction("wifi  connected");
            filter.addAction("firmware upgrade success");
            registerReceiver(deviceReceiver, filter);
            registered = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (registered) {
            unregisterReceiver(deviceReceiver);
            registered = false;
        }
    }

    /**
     * Created in onCreate; handleVolumeKey still checks it for null before use.
     */
    protected VolumeController volumeController;

    /**
     * The two listener callbacks differ only in the isDown flag they pass to adjustVolume, and
     * both return true to mark the key as consumed.
     */
    private void setupVolumeController() {
        volumeController = new VolumeController(this);
        volumeController.init(R.layout.volume_controller, R.id.volumeView);
        volumeController.getView().setProgressColor(WAApplication.instance.getResources().getColor(R.color.white));
        if (AppFlags.isLightMode) {
            volumeController.getView().setTextLing(ResourceUtils.getString("content_Volume"));
        }
        volumeController.getView().setImageResource(R.drawable.icon_ling);
        volumeController.setListener(new VolumeController.Listener() {
            @Override
            public boolean onVolumeUp(int newVolume, int key) {
                adjustVolume(newVolume, false);
                return true;
            }

            @Override
            public boolean onVolumeDown(int newVolume, int key) {
                adjustVolume(newVolume, true);
                return true;
            }
        });
    }

    /**
     * Does nothing when there is no current device. When the MenuManager mode is active, a master
     * gets newVolume through its session, while each slave moves one volumeStep from its own last
     * volume. A slave device in that mode gets newVolume through its own session or through its
     * master. When the mode is inactive, a master sets every slave to the same newVolume.
     */
    private void adjustVolume(int newVolume, boolean isDown) {
        //multiroom master client volumecontrol
        if (MenuManager.getInstance().getModeState().isActive()) {
            //seek vol
            DeviceInfo deviceInfom = WAApplication.instance.currentDevice;
            if (deviceInfom != null) {
                String tempUuid = deviceInfom.uuid;
                Log.v("slaveVolume", "seekvol entry:" + deviceInfom);

                // Roles are matched by exact string; a device whose role is neither "master" nor
                // "slave" gets no change on this path.
                if (deviceInfom.role.equals("master")) {
                    DeviceSession s = DeviceTaskManager.getInstance().getSession(tempUuid);
                    // With no session for the master, nothing is sent and neither the master nor
                    // its slaves are updated.
                    if (s != null) {
                        s.setVolume(newVolume);
                        deviceInfom.playStatus.syncVolume();
                        deviceInfom.playStatus.setVolume(newVolume);

                        List<DeviceInfo> deviceInfos = DeviceItemCache.getInstance().getSlavesOf(tempUuid);

                        for (int i = 0; i < deviceInfos.size(); i++) {
                            DeviceInfo slaveDev = deviceInfos.get(i);
                            if (slaveDev != null) {
                                // Worked example with volumeStep 10: a slave at 95 going up
                                // becomes 100, one at 5 going down becomes 0, and one at 40 going
                                // down becomes 30.
                                int ponitVal = slaveDev.playStatus.getVolume();
                                int seekVal = 0;
                                if (isDown == true) {
                                    if (ponitVal - MusicContentPagersActivity.volumeStep < 0) {
                                        seekVal = 0;
                                    } else {
                                        seekVal = ponitVal - MusicContentPagersActivity.volumeStep;
                                    }
                                } else {
                                    if (ponitVal + MusicContentPagersActivity.volumeStep > 100) {
                                        seekVal = 100;
                                    } else {
                                        seekVal = ponitVal + MusicContentPagersActivity.volumeStep;
                                    }
                                }

                                // In master mode each slave is set through the master with
                                // MultiroomApi2. Otherwise it is set through the slave's own
                                // session, and a slave with no session is skipped.
                                if (WAApplication.instance.isMasterMode) {
                                    slaveDev.playStatus.syncVolume();
                                    //seek
                                    MultiroomApi2.setSlaveVolume(deviceInfom, slaveDev, seekVal);
                                    slaveDev.playStatus.syncVolume();
                                    slaveDev.playStatus.setVolume(seekVal);
                                } else {
                                    DeviceSession bu = DeviceTaskManager.getInstance().getSession(slaveDev.uuid);

                                    if (bu != null) {
                                        slaveDev.playStatus.syncVolume();
                                        bu.setVolume(seekVal);
                                        slaveDev.playStatus.setVolume(seekVal);
                                        slaveDev.playStatus.syncVolume();
                                    }
                                }
                            }
                        }
                    }

                } else if (deviceInfom.role.equals("slave")) {
                    // Outside master mode a slave is set directly through its own session.
                    if (!WAApplication.instance.isMasterMode) {
                        DeviceSession s = DeviceTaskManager.getInstance().getSession(tempUuid);

                        if (s != null) {
                            s.setVolume(newVolume);
                            deviceInfom.playStatus.syncVolume();
                            deviceInfom.playStatus.setVolume(newVolume);
                            deviceInfom.playStatus.syncVolume();
                        }
                    } else {
                        // In multiroom, a slave's volume is sent via its master, looked up by
                        // masterUuid. Nothing is sent if the master is not in the store.
                        String masterUuid = deviceInfom.masterUuid;
                        DeviceInfo mDevice = UpnpDeviceStore.getInstance().get(masterUuid);
                        Log.v("slaveVolume", ("masterDev=" + mDevice));
                        if (mDevice != null) {
                            MultiroomApi2.setSlaveVolume(mDevice, deviceInfom, newVolume);
                        }
                    }

                    // The DeviceItemCache entry for this uuid gets newVolume as well, whichever of
                    // the two paths above ran.
                    DeviceInfo q = DeviceItemCache.getInstance().get(deviceInfom.uuid);

                    if (q != null) {
                        //slaveDevice
                        q.playStatus.syncVolume();
                        q.playStatus.setVolume(newVolume);
                    }

                }
            }

        } else {
            DeviceInfo item = WAApplication.instance.currentDevice;
            if (item == null)
                return;
            // Fetched once for this call; when it is null, only the local play status of the
            // current device changes.
            DeviceSession session = WAApplication.instance.getActiveSession();
            // 设备为Master
            if (item.role.equals("master")) {
                // Every slave is set through MultiroomApi2 and its local status updated before the
                // master's own session call.
                List<DeviceInfo> slaves = DeviceItemCache.getInstance().getSlavesOf(item.uuid);
                for (DeviceInfo info : slaves) {
                    MultiroomApi2.setSlaveVolume(item, info, newVolume);
                    info.playStatus.setVolume(newVolume);
                    info.playStatus.syncVolume();
                }

                if (session != null) {
                    session.setVolume(newVolume);
                }
                item.playStatus.syncVolume();
                item.playStatus.setVolume(newVolume);

            } else {
                // In master mode a current device that is not a master is left unchanged on this
                // path.
                if (!WAApplication.instance.isMasterMode) {
                    if (session != null) {
                        session.setVolume(newVolume);
                    }
                    item.playStatus.syncVolume();
                    item.playStatus.setVolume(newVolume);
                }
            }
        }
    }

    /**
     * Returns false without touching the controller when there is no current device or no
     * controller, so the caller can fall back to its own key handling. Otherwise it loads the
     * device's stored volume into the controller first, so the step is applied from that value.
     */
    protected boolean handleVolumeKey(int keycode, int step, KeyEvent event) {
        boolean handled = false;
        DeviceInfo deviceInfo = WAApplication.instance.currentDevice;
        if (deviceInfo != null) {
            int vol = deviceInfo.playStatus.getVolume();
            if (volumeController != null) {
                volumeController.setProgress(vol);
                handled = volumeController.dispatchKey(keycode, step, event);
            }
        }
        return handled;
    }

    /**
     * Selects the first tab; a subclass that builds its own tabs overrides this.
     */
    @Override
    protected int getDefaultTabIndex(List<TabInfo> tabs) {
        return 0;
    }
}

/*
 * Drives a firmware upgrade of the current speaker and shows it as three steps, download, update
 * and reboot, each filling a third of one progress wheel. initViews reads
 * WAApplication.instance.currentDevice, decides how success will be recognized and starts
 * FirmwareUpdater, whose listener reports download and write status; if that updater falls back,
 * NoCmdUpgrade reports through a second listener instead. Once the update reaches 95 %, a polling
 * thread asks the device for its status every second while a 130 s timer fills the reboot third. A
 * matching status starts a 350 ms ramp of the wheel to 100 %. View changes are posted to the main
 * thread through progressHandler or runOnUiThread, and releaseResources or onDestroy stop the
 * timers, poller, downloader and handler.
 */
package com.galsaza.view.pagesdevconfig;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.oeaudio.oeplayer.R;
import com.views.view.progress.ProgressWheel;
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
import com.galsaza.model.DeviceStatus;
import com.galsaza.model.DlnaDeviceRegistry;
import com.galsaza.model.devicelist.DeviceListNotifier;
import com.galsaza.service.DeviceItemCache;
import com.galsaza.service.DeviceSession;
import com.galsaza.service.callback.ServiceCallback;
import com.galsaza.service.UpnpDeviceStore;
import com.galsaza.utils.FirmwareUpdateWithApp.FirmwareConfig;
import com.galsaza.utils.FirmwareUpdateWithApp.FirmwareDownloader2;
import com.galsaza.utils.FirmwareUpdateWithApp.FirmwareXmlUpdater;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.dialog.ConfirmDialog2;
import com.skin.ResourceUtils;
import app.theme.AppConfig;
import app.theme.AppFlags;
import app.theme.ThemeColors;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.teleal.cling.model.meta.Device;

public class DeviceUpgradeActivity extends Activity {

	private Resources resources;
	private ConfirmDialog2 confirmDialog;

	private RelativeLayout rootLayout;
	private LinearLayout contentLayout;
	private TextView titleView, hintView;
	private ImageView backgroundView;
	private Button backButton;

	private ProgressWheel progressWheel;
	private LinearLayout progressLayout;

	private TextView downloadLabel, updateLabel, rebootLabel;
	private ImageView downloadIcon, updateIcon, rebootIcon;
	private TextView downloadPercent, updatePercent, rebootPercent;

	private ProgressBar downloadBar, updateBar, rebootBar;

	private Button finishButton;

	/**
	 * Local server built in onCreate on the phone server port over the firmware directory. While
	 * it exists, initViews turns FirmwareUpdater.useProxyPort on; both teardown paths stop it and
	 * drop it.
	 */
	private FirmwareDownloader2 firmwareDownloader;

	/**
	 * Runs for 130 s from the moment the update reaches 95 %. Each tick feeds the seconds left to
	 * updateRebootProgress, and its end gives up waiting for the device.
	 */
	private UpgradeTimeoutTimer upgradeTimer;
	/**
	 * Restarted by each update report below 95 %, so it only fires after 30 s pass without such a
	 * report.
	 */
	private RebootCountdownTimer rebootTimer;
	/**
	 * Created once in initViews and started at most once, behind finishStarted, since a Thread can
	 * only be started one time.
	 */
	private StatusPollThread statusPoller;

	/**
	 * Set when the wheel ramp begins or the 130 s timer ends; from then on updateRebootProgress
	 * stops writing the reboot percent.
	 */
	private boolean rebootPhase;
	/**
	 * Set by either teardown path so that dialogs and loading changes queued afterwards are not
	 * shown.
	 */
	private boolean destroyed;
	private boolean confirmShown;

	private String deviceModel = "";
	private String deviceIp = "";
	private String deviceUdn = "";
	/**
	 * Firmware name and version the device must report after reboot; filled in by initViews
	 * according to updateMode and compared by StatusPollThread.
	 */
	private String expectedBuildTag = "";
	private String expectedBuild = "";

	/**
	 * 更新模式: 1 是build_tag 2 ，build名 3 固件Build名和buildTag同时满足 4 是backup模式
	 */
	private int updateMode = 0;

	/**
	 * Guards the one-time start of the poller and the 130 s timer; whichever of
	 * updateUpgradeProgress or the completion callbacks gets there first sets it.
	 */
	private boolean finishStarted = false;

	/**
	 * Bytes counted by the last download report, as checkSize times progress / 100; the write
	 * branch adds the rest of downloadSize beyond this figure.
	 */
	private long downloadedBytes = 0;

	/**
	 * Made-up download percent for the fallback path, whose download callback carries no figure.
	 */
	private float fakeProgress = 0.0f;

	private Drawable downloadIconPending;
	private Drawable updateIconPending;
	private Drawable rebootIconPending;

	private Drawable downloadIconActive;
	private Drawable updateIconActive;
	private Drawable rebootIconActive;

	private Drawable downloadIconDone;
	private Drawable updateIconDone;
	private Drawable rebootIconDone;

	// Advances the reboot progress by one step every 350 ms until it reaches 100%.
	private Handler progressHandler = new Handler() {

		// msg.what carries the percent to show. StatusPollThread sends the first message as the
		// wheel's current value plus one, and each handled message schedules the next. Starting
		// from 82 %, the wheel needs 18 steps, about 6.3 s, to reach 100.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (DeviceUpgradeActivity.this != null) {
				int pro = msg.what;
				progressWheel.setProgressStardard(pro);
				progressWheel.setText(pro + "%");
				rebootPercent.setText(pro + "%");

				if (rebootBar != null) {
					rebootBar.setProgress(pro);
				}

				// At 100 the chain stops, the reboot icon turns done and the success dialog
				// appears; its single confirm button runs releaseResources.
				if (progressWheel.currentProgress() < 100) {
					sendEmptyMessageDelayed(progressWheel.currentProgress() + 1, 350);

				} else {

					progressWheel.setProgressStardard(100);

					rebootIcon.setImageDrawable(rebootIconDone);
					rebootPercent.setText("");
					showConfirmDialog(ResourceUtils.getString("devicelist_Update_successful"));

				}

			}
		}
	};

	/**
	 * The downloader is built before initViews because initViews sets useProxyPort from whether it
	 * exists. If its constructor throws IOException, the field stays null and the update runs
	 * without the proxy. initViews must also run before setListeners and applyTheme, which use the
	 * views it looks up.
	 */
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.act_device_upgrade);

		try {
			if (firmwareDownloader == null) {
				firmwareDownloader = new FirmwareDownloader2(ServerSettings.phoneServerPort(), new File(FirmwareConfig.firmwareDir));
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

		initViews();
		setListeners();
		applyTheme();

		// Pushed here and popped only in releaseResources, not in onDestroy.
		ActivityStack.getInstance().push(this);

	}

	/**
	 * Ends the screen from the back button or a dialog confirm. It clears the global upgrading
	 * flag, cancels both timers and tells the poller loop to stop after its current sleep. It also
	 * resets the two FirmwareUpdater static flags and stops the local downloader. Nulling
	 * progressHandler makes every later post guard in this class skip its work.
	 */
	private void releaseResources() {
		destroyed = true;
		WAApplication.isUpgrading = false;
		if (upgradeTimer != null) {
			upgradeTimer.cancel();
		}
		if (rebootTimer != null) {
			rebootTimer.cancel();
		}
		statusPoller.running = false;

		FirmwareUpdater.useProxyPort = false;
		com.galsaza.utils.FirmwareUpdateWithApp.FirmwareUpdater.stopped = false;

		if (firmwareDownloader != null) {
			firmwareDownloader.stop();
			firmwareDownloader = null;
		}

		if (progressHandler != null) {
			// Every pending reboot step and posted runnable is removed.
			progressHandler.removeCallbacksAndMessages(null);
			progressHandler = null;
		}
		ActivityStack.getInstance().pop(this);
	}

	/**
	 * Keeps the display awake only while this screen is in front, so the phone does not sleep
	 * during a long write.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (getWindow() != null) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (getWindow() != null) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

	}

	/**
	 * Repeats the teardown of releaseResources for when the system destroys the screen. The null
	 * checks let it run after releaseResources has already cleared the downloader and handler, and
	 * cancelling a timer a second time has no further effect.
	 */
	@Override
	protected void onDestroy() {
		destroyed = true;
		WAApplication.isUpgrading = false;
		if (upgradeTimer != null) {
			upgradeTimer.cancel();
		}
		if (rebootTimer != null) {
			rebootTimer.cancel();
		}
		statusPoller.running = false;

		FirmwareUpdater.useProxyPort = false;
		com.galsaza.utils.FirmwareUpdateWithApp.FirmwareUpdater.stopped = false;

		if (firmwareDownloader != null) {
			firmwareDownloader.stop();
			firmwareDownloader = null;
		}

		if (progressHandler != null) {
			progressHandler.removeCallbacksAndMessages(null);
			progressHandler = null;
		}

		super.onDestroy();
	}

	public void initViews() {
		// Set first because setupProgressBars, called below, reads its colors from it.
		resources = WAApplication.instance.getResources();

		// Both timers are only created here; the progress callbacks start them later.
		upgradeTimer = new UpgradeTimeoutTimer(130000, 1000);
		rebootTimer = new RebootCountdownTimer(30000, 1000);
		statusPoller = new StatusPollThread();

		titleView = (TextView) findViewById(R.id.vtxt1);
		backButton = (Button) findViewById(R.id.btn_back);

		rootLayout = (RelativeLayout) findViewById(R.id.vlayout1);
		contentLayout = (LinearLayout) findViewById(R.id.context);
		backgroundView = (ImageView) findViewById(R.id.vbg);
		hintView = (TextView) findViewById(R.id.hint);
		hintView.setText(ResourceUtils.getString("devicelist_Please_do_not_disconnect_device_from_power_source"));

		progressWheel = (ProgressWheel) findViewById(R.id.id_progresswheel);
		progressLayout = (LinearLayout) findViewById(R.id.vlayout4_1);

		downloadLabel = (TextView) findViewById(R.id.id_txt_download);
		updateLabel = (TextView) findViewById(R.id.id_txt_update);
		rebootLabel = (TextView) findViewById(R.id.id_txt_reboot);

		downloadIcon = (ImageView) findViewById(R.id.id_img_download);
		updateIcon = (ImageView) findViewById(R.id.id_img_update);
		rebootIcon = (ImageView) findViewById(R.id.id_img_reboot);

		downloadPercent = (TextView) findViewById(R.id.id_txt_download_precent);
		updatePercent = (TextView) findViewById(R.id.id_txt_update_precent);
		rebootPercent = (TextView) findViewById(R.id.id_txt_reboot_precent);

		downloadBar = (ProgressBar) findViewById(R.id.pg_download);
		updateBar = (ProgressBar) findViewById(R.id.pg_update);
		rebootBar = (ProgressBar) findViewById(R.id.pg_reboot);
		setupProgressBars();

		finishButton = (Button) findViewById(R.id.id_btn_finish);

		// Not cancelable, so a dialog can only be left through its buttons.
		confirmDialog = new ConfirmDialog2(DeviceUpgradeActivity.this);
		confirmDialog.setCancelable(false);
		confirmDialog.reset();
		confirmDialog.setMessage("");

		downloadLabel.setText(ResourceUtils.getString("devicelist_Download"));
		updateLabel.setText(ResourceUtils.getString("devicelist_Update"));
		rebootLabel.setText(ResourceUtils.getString("devicelist_Device_Reboot"));
		rebootLabel.setText(ResourceUtils.getString("devicelist_Device_Reboot"));

		finishButton.setText(ResourceUtils.getString("devicelist_Finished"));
		updateLabel.setText(ResourceUtils.getString("devicelist_Update"));

		DeviceInfo currentDeviceInfo = WAApplication.instance.currentDevice;
		if (currentDeviceInfo != null) {
			deviceModel = currentDeviceInfo.status.model;

			// Proxy mode is on only when the local downloader was created in onCreate.
			FirmwareUpdater.useProxyPort = firmwareDownloader != null;

			// Later checks overwrite earlier ones. An available build alone gives mode 1, a
			// newVersion not starting with "0" gives mode 2, and both together give mode 3. A
			// backup release gives mode 4 whatever the others say. With none of these, updateMode
			// stays 0 and StatusPollThread accepts any status reply. Example: an available build
			// with newVersion "0" gives mode 1.
			if (currentDeviceInfo.status.isBuildAvailable()) {
				updateMode = 1;
				expectedBuildTag = currentDeviceInfo.status.newBuild;
			}

			if (!currentDeviceInfo.status.newVersion.startsWith("0")) {
				updateMode = 2;
				expectedBuild = currentDeviceInfo.status.newVersion;
			}

			if (currentDeviceInfo.status.isBuildAvailable() && !currentDeviceInfo.status.newVersion.startsWith("0")) {
				updateMode = 3;
				expectedBuildTag = currentDeviceInfo.status.newBuild;
				expectedBuild = currentDeviceInfo.status.newVersion;
			}

			// Backup releases never use the proxy, even when the downloader exists.
			if (currentDeviceInfo.status.releaseType.equals("backup")) {
				updateMode = 4;
				FirmwareUpdater.useProxyPort = false;
			}

			deviceUdn = currentDeviceInfo.uuid;

			// Uses the display name first, then the name; a name made only of whitespace ends up
			// as the empty string.
			deviceIp = currentDeviceInfo.displayName;
			if (deviceIp.trim().length() == 0) {
				deviceIp = currentDeviceInfo.name;
				if (deviceIp.trim().length() == 0) {
					deviceIp = "";
				}
			}

			// The loading indicator stays up until the first listener callback hides it.
			setLoading(true);
			// Points the cached XML at this phone, which the speaker is sent to in proxy mode.
			FirmwareXmlUpdater.replaceProductXml(currentDeviceInfo);
			// Reports go to firmwareListener, which may hand over to NoCmdUpgrade through
			// onFallbackToNoCmd.
			FirmwareUpdater.startUpdate(currentDeviceInfo.ip, firmwareListener);

		} else {
			setLoading(false);
			deviceIp = "";
			String deviceOffline = ResourceUtils.getString("devicelist_Device_aren_t_online");
			showErrorDialog(deviceOffline);
		}
	}

	/**
	 * Shows a two-button dialog from any thread. Confirm ends the screen through releaseResources;
	 * Cancel only closes the dialog and leaves the screen and any running timers as they are.
	 * While a dialog is already showing, a new message is dropped, so the first one wins.
	 */
	private void showErrorDialog(final String message) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (message != null && confirmDialog != null && !confirmDialog.isShowing() && !destroyed) {
					confirmDialog.setMessage(message);
					confirmDialog.setButtonTexts(ResourceUtils.getString("devicelist_Confirm"), ResourceUtils.getString("devicelist_Cancel"));
					confirmDialog.setCancelVisible(true);
					confirmDialog.setButtonListener(new ConfirmDialog2.ButtonListener() {
						@Override
						public void onConfirm(Dialog dialog) {
							dialog.dismiss();
							releaseResources();
						}

						@Override
						public void onCancel(Dialog dialog) {
							dialog.dismiss();
						}
					});
					confirmDialog.show();
				}
			}
		});
	}

	/**
	 * Dialog with only a confirm button, which ends the screen. Like showErrorDialog, it is
	 * skipped while another dialog is up or after teardown.
	 */
	private void showConfirmDialog(final String message) {
		confirmShown = true;

		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (message != null && confirmDialog != null && !confirmDialog.isShowing() && !destroyed) {
					confirmDialog.setMessage(message);
					confirmDialog.setCancelVisible(false);
					confirmDialog.setButtonTexts(ResourceUtils.getString("devicelist_Confirm"), null);
					confirmDialog.setButtonListener(new ConfirmDialog2.ButtonListener() {
						@Override
						public void onConfirm(Dialog dialog) {
							dialog.dismiss();
							releaseResources();
						}

						@Override
						public void onCancel(Dialog dialog) {
							dialog.dismiss();
						}
					});
					confirmDialog.show();
				}
			}
		});
	}

	/**
	 * Called from listener threads; the change is posted to the main thread and skipped once
	 * destroyed is set.
	 */
	private void setLoading(final boolean loading) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!destroyed) {
					if (loading) {
						WAApplication.instance.showLoading(DeviceUpgradeActivity.this, true, ResourceUtils.getString("devicelist_Please_wait"));
					} else {
						WAApplication.instance.showLoading(DeviceUpgradeActivity.this, false, null);
					}
				}
			}
		});
	}

	/**
	 * Removes the current device from both caches by its uuid and refreshes the device list, so
	 * the list is rebuilt from a fresh lookup after the update ends or fails.
	 */
	private void clearDeviceCache() {
		DeviceInfo dev = WAApplication.instance.currentDevice;
		if (dev != null) {
			String deviceId = dev.uuid;
			DeviceItemCache.getInstance().remove(deviceId);
			UpnpDeviceStore.getInstance().remove(deviceId);
			DeviceListNotifier.getInstance().refresh();
		}
	}

	/**
	 * Moves the wheel forward only: values of 0 or less, values above 100 and values below the one
	 * shown are ignored. The change is posted through progressHandler, so it runs on the main
	 * thread even when a callback thread calls it.
	 */
	private void setProgressStandard(final int progress) {
		if (progressHandler != null && DeviceUpgradeActivity.this != null) {
			progressHandler.post(new Runnable() {
				@Override
				public void run() {
					if (progress > 0 && progressWheel.currentProgress() <= progress && progress <= 100) {
						progressWheel.setProgressStardard(progress);
						progressWheel.setText(progress + "%");
					}
				}
			});
		}
	}

	/**
	 * Maps the download percent to the first third of the wheel. The last shown percent is parsed
	 * back from the label, and the label is only ever raised. Below 100 the wheel gets progress /
	 * 3, so 60 % gives 20. At 100 the icon turns done, the label clears and the wheel gets 33.
	 */
	private void updateDownloadProgress(final int progress, final String tips) {
		if (progressHandler != null && DeviceUpgradeActivity.this != null) {
			progressHandler.post(new Runnable() {
				@Override
				public void run() {
					int pro = 0;
					String p = downloadPercent.getText().toString();
					if (!StringUtils.isEmpty(p)) {
						// An empty label, as left after the step is done, counts as 0.
						pro = Integer.parseInt(p.replace("%", ""));
					}

					if (progress > 0 && pro <= progress && progress <= 100) {
						downloadPercent.setText(progress + "%");
					}

					int standardProgress = 0;

					if (pro < 100 && progress < 100) {
						standardProgress = progress / 3;
						downloadIcon.setImageDrawable(downloadIconActive);

					} else {
						standardProgress = 33;
						downloadIcon.setImageDrawable(downloadIconDone);
						downloadPercent.setText("");
					}

					setProgressStandard(standardProgress);

				}
			});
		}
	}

	/**
	 * Maps the update percent to the middle third. Each report below 95 restarts the 30 s timer.
	 * The first report at 95 or more starts the poller and the 130 s timer instead. It also sets
	 * finishStarted before the posted runnable runs, so that report already shows the step as done
	 * at 66.
	 */
	private void updateUpgradeProgress(final int progress, final String tips) {
		if (DeviceUpgradeActivity.this != null) {
			if (progress < 95 && rebootTimer != null) {
				rebootTimer.cancel();
				rebootTimer.start();
			} else if (progress >= 95) {
				if (!finishStarted) {
					statusPoller.start();
					if (upgradeTimer != null) {
						upgradeTimer.start();
					}
					if (rebootTimer != null) {
						rebootTimer.cancel();
					}
					finishStarted = true;
				}
			}

			if (progressHandler != null) {
				progressHandler.post(new Runnable() {
					@Override
					public void run() {
						downloadIcon.setImageDrawable(downloadIconDone);
						downloadPercent.setText("");

						int pro = 0;
						String p = updatePercent.getText().toString();
						if (!StringUtils.isEmpty(p)) {
							pro = Integer.parseInt(p.replace("%", ""));
						}

						// Example: 60 % with finishStarted unset gives 33 + 20 = 53 on the wheel.
						if (progress > 0 && pro <= progress && progress <= 100) {
							updatePercent.setText(progress + "%");

							int standardProgress = 0;

							if (progress < 100 && !finishStarted) {
								standardProgress = 33 + progress / 3;
								updateIcon.setImageDrawable(updateIconActive);
							} else {
								standardProgress = 66;
								updateIcon.setImageDrawable(updateIconDone);
								updatePercent.setText("");
							}
							setProgressStandard(standardProgress);
						} else if (progress == 0 && pro < 33) {
							// Reached by a zero report, such as the one onPercentStart sends,
							// while the update label reads below 33; the wheel moves to the end of
							// the download third.
							downloadIcon.setImageDrawable(downloadIconActive);
							downloadPercent.setText("");
							setProgressStandard(33);
						}
					}
				});
			}
		}

	}

	/**
	 * Maps the seconds left on the 130 s timer to the last third. With 65 s left, the reboot label
	 * reads round(100 × 65 / 130) = 50 % and the wheel gets 66 + 50 / 3 = 82. Once rebootPhase is
	 * set, only the first two step icons are refreshed, and the ramp from progressHandler drives
	 * the wheel.
	 */
	private void updateRebootProgress(final int counter) {
		if (progressHandler != null && DeviceUpgradeActivity.this != null) {
			progressHandler.post(new Runnable() {
				@Override
				public void run() {
					downloadIcon.setImageDrawable(downloadIconDone);
					downloadPercent.setText("");

					updateIcon.setImageDrawable(updateIconDone);
					updatePercent.setText("");

					if (!rebootPhase) {
						rebootIcon.setImageDrawable(rebootIconActive);

						rebootPercent.setText(Math.round(100.0f * (130 - counter) / 130.0f) + "%");

						String p = rebootPercent.getText().toString();
						if (StringUtils.isEmpty(p)) {
							setProgressStandard(66);
						} else {
							int pg = Integer.parseInt(p.replace("%", ""));
							int standardProgress = 66 + pg / 3;
							setProgressStandard(standardProgress);
						}
					}
				}
			});
		}
	}

	/**
	 * The home key is consumed here; every other key goes through the usual dispatch.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_HOME)
			return true;
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Returns false for every key without calling the superclass, so Activity's own key-down
	 * handling never runs.
	 */
	@Override
	public boolean onKeyDown(int arg0, KeyEvent event) {
		return false;
	}

	/**
	 * The back button closes the screen directly through releaseResources, without a dialog.
	 */
	public void setListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				releaseResources();
			}
		});
	}

	/**
	 * Must run after initViews, since it colors the views found there. loadDrawables sets the base
	 * colors and the pending icons, and the flag branches below then override some of those text
	 * colors.
	 */
	public void applyTheme() {
		progressLayout.setVisibility(View.VISIBLE);
		progressWheel.setMaxProgressStandard(100.0f);
		titleView.setText(ResourceUtils.getString("devicelist_Device_update").toUpperCase());
        loadDrawables();

        // With animated icons, this branch reloads the background image and tints it gray,
        // replacing the one loadDrawables tinted. The step labels and percents take the badge text
        // color, or gray without animated icons.
        if (AppFlags.isAlexaMode) {
            int textColor2;
            if (AppFlags.isAnimatedIcons) {
                textColor2 = ThemeColors.badgeTextColor;
                Drawable drawable = ResourceUtils.getDrawable(WAApplication.instance, 0, "fwupdateflow_updateprocess_001_an");
                drawable = ResourceUtils.tintDrawable(WAApplication.instance, drawable, ThemeColors.footerGrayColor);
                if (null != drawable && null != backgroundView) {
                    backgroundView.setImageDrawable(drawable);
                }
            } else {
                textColor2 = ThemeColors.footerGrayColor;
            }

            hintView.setTextColor(ThemeColors.footerGrayColor);
            progressWheel.setTextColor(ThemeColors.badgeColor);
            progressWheel.setRimColor(ThemeColors.badgeTextColor);
            downloadPercent.setTextColor(textColor2);
            updatePercent.setTextColor(textColor2);
            rebootPercent.setTextColor(textColor2);
            downloadLabel.setTextColor(textColor2);
            updateLabel.setTextColor(textColor2);
            rebootLabel.setTextColor(textColor2);
        } else if (AppFlags.isLightMode) {
            int textColor2 = ThemeColors.badgeTextColor;
            downloadPercent.setTextColor(textColor2);
            updatePercent.setTextColor(textColor2);
            rebootPercent.setTextColor(textColor2);
            downloadLabel.setTextColor(textColor2);
            updateLabel.setTextColor(textColor2);
            rebootLabel.setTextColor(textColor2);
        }
    }

    /**
     * Makes three tinted copies of each step icon: gray for pending, badge text color for active
     * and badge color for done. The progress methods swap these in as steps advance. If a base
     * icon is missing, its three copies stay null, and setImageDrawable with null then clears that
     * icon.
     */
    private void loadDrawables() {
        Drawable ddStep1 = getResources().getDrawable(R.drawable.fwupdateflow_updateprocess_002);
        Drawable ddStep2 = getResources().getDrawable(R.drawable.fwupdateflow_updateprocess_005);
        Drawable ddStep3 = getResources().getDrawable(R.drawable.fwupdateflow_updateprocess_008);
        Drawable ddBackground = getResources().getDrawable(R.drawable.fwupdateflow_updateprocess_001_an);

        int borderColor = ThemeColors.footerGrayColor;
        int borderColorSelected = ThemeColors.badgeTextColor;
        int colorActive = ThemeColors.badgeColor;

        //设置背景图颜色
        ddBackground = ResourceUtils.tintDrawable(WAApplication.instance, ddBackground, ThemeColors.badgeColor);
        // Tint the step icons
        if (null != ddStep1) {
            downloadIconPending = ResourceUtils.tintDrawable(WAApplication.instance, ddStep1, borderColor);
            downloadIconActive = ResourceUtils.tintDrawable(WAApplication.instance, ddStep1, borderColorSelected);
            downloadIconDone = ResourceUtils.tintDrawable(WAApplication.instance, ddStep1, colorActive);
        }
        if (null != ddStep2) {
            updateIconPending = ResourceUtils.tintDrawable(WAApplication.instance, ddStep2, borderColor);
            updateIconActive = ResourceUtils.tintDrawable(WAApplication.instance, ddStep2, borderColorSelected);
            updateIconDone = ResourceUtils.tintDrawable(WAApplication.instance, ddStep2, colorActive);
        }
        if (null != ddStep3) {
            rebootIconPending = ResourceUtils.tintDrawable(WAApplication.instance, ddStep3, borderColor);
            rebootIconActive = ResourceUtils.tintDrawable(WAApplication.instance, ddStep3, borderColorSelected);
            rebootIconDone = ResourceUtils.tintDrawable(WAApplication.instance, ddStep3, colorActive);
        }

        // 设置内容布局的背景
        Drawable drawableBg = null;
        // Uses a solid panel color when the config asks for it, otherwise the launch image.
        if (AppConfig.useSolidBackground) {
            drawableBg = new ColorDrawable(ThemeColors.panelTextColor);
        } else {
            drawableBg = WAApplication.instance.getResources().getDrawable(R.drawable.launchflow_launchimage_001_an);
        }

        contentLayout.setBackground(drawableBg);

        rootLayout.setBackgroundColor(ThemeColors.panelBgColor);
        // 设置顶部标题色
        titleView.setTextColor(ThemeColors.panelAccentColor);
        // 设置提示色
        hintView.setTextColor(ThemeColors.badgeColor);
        // 设置升级图标
        if (null != ddBackground && null != backgroundView) {
            backgroundView.setImageDrawable(ddBackground);
        }

        // 设置进度条的环型颜色
        progressWheel.setNotShowCircle(true);
        progressWheel.setBarColor(ThemeColors.badgeColor);
        progressWheel.setRimColor(ThemeColors.footerGrayColor);
        progressWheel.setTextColor(ThemeColors.badgeTextColor);

        downloadPercent.setTextColor(ThemeColors.badgeColor);
        updatePercent.setTextColor(ThemeColors.badgeColor);
        rebootPercent.setTextColor(ThemeColors.badgeColor);

        downloadLabel.setTextColor(ThemeColors.badgeColor);
        updateLabel.setTextColor(ThemeColors.badgeColor);
        rebootLabel.setTextColor(ThemeColors.badgeColor);

        // set bottom icons color
        if (null != downloadIconPending && null != downloadIcon) {
            downloadIcon.setImageDrawable(downloadIconPending);
        }
        if (null != updateIconPending && null != updateIcon) {
            updateIcon.setImageDrawable(updateIconPending);
        }
        if (null != rebootIconPending && null != rebootIcon) {
            rebootIcon.setImageDrawable(rebootIconPending);
        }
    }

    /**
     * Gives each of the three bars a layered drawable: a background, a secondary layer in the same
     * gray and a white ScaleDrawable. The bar clips the ScaleDrawable from the left according to
     * its level. Width scale 1 lets level 0 shrink it to nothing, and height scale -1 leaves its
     * height unscaled. The old drawable's bounds are copied over because a new drawable has none
     * until the next layout.
     */
    private void setupProgressBars() {
        int colorEnd = resources.getColor(R.color.dark_gray);
        int colorStart = resources.getColor(R.color.dark_gray);
        int barColor = resources.getColor(R.color.white);

        if (downloadBar != null) {
            downloadBar.setMax(100);
            downloadBar.setProgress(0);
            Drawable d = new ColorDrawable(colorEnd);
            Drawable progress = new ColorDrawable(colorStart);
            ScaleDrawable progressClip = new ScaleDrawable(new ColorDrawable(barColor), Gravity.LEFT, 1, -1);
            LayerDrawable progressDrawable = new LayerDrawable(new Drawable[]{d, progress, progressClip});
            progressDrawable.setId(0, android.R.id.background);
            progressDrawable.setId(1, android.R.id.secondaryProgress);
            progressDrawable.setId(2, android.R.id.progress);
            Rect now = downloadBar.getProgressDrawable().getBounds();
            downloadBar.setProgressDrawable(progressDrawable);
            downloadBar.getProgressDrawable().setBounds(now);
        }

        if (updateBar != null) {
            updateBar.setMax(100);
            updateBar.setProgress(0);
            Drawable d = new ColorDrawable(colorEnd);
            Drawable progress = new ColorDrawable(colorStart);
            ScaleDrawable progressClip = new ScaleDrawable(new ColorDrawable(barColor), Gravity.LEFT, 1, -1);
            LayerDrawable progressDrawable = new LayerDrawable(new Drawable[]{d, progress, progressClip});
            progressDrawable.setId(0, android.R.id.background);
            progressDrawable.setId(1, android.R.id.secondaryProgress);
            progressDrawable.setId(2, android.R.id.progress);
            Rect now = updateBar.getProgressDrawable().getBounds();
            updateBar.setProgressDrawable(progressDrawable);
            updateBar.getProgressDrawable().setBounds(now);
        }

        if (rebootBar != null) {
            rebootBar.setMax(100);
            rebootBar.setProgress(0);
            Drawable d = new ColorDrawable(colorEnd);
            Drawable progress = new ColorDrawable(colorStart);
            ScaleDrawable progressClip = new ScaleDrawable(new ColorDrawable(barColor), Gravity.LEFT, 1, -1);
            LayerDrawable progressDrawable = new LayerDrawable(new Drawable[]{d, progress, progressClip});
            progressDrawable.setId(0, android.R.id.background);
            progressDrawable.setId(1, android.R.id.secondaryProgress);
            progressDrawable.setId(2, android.R.id.progress);
            Rect now = rebootBar.getProgressDrawable().getBounds();
            rebootBar.setProgressDrawable(progressDrawable);
            rebootBar.getProgressDrawable().setBounds(now);
        }
    }

    /**
     * Listener for the fallback path started by onFallbackToNoCmd. It reports percents without
     * byte counts, so onDownloadProgress has to estimate the download step. From onPercent, 100
     * means success and -100 means failure.
     */
    final NoCmdUpgradeListener nocmdListener = new NoCmdUpgradeListener() {
		@Override
		public void onPercent(int percent) {
			Logger.log("MUZO-UI firmware", "upnocmd onPercent " + percent);
			setLoading(false);

			// Runs the same finish steps as onCompleted on the command path. updateUpgradeProgress
			// already starts the poller at 100, so the guarded block below finds finishStarted
			// set.
			if (percent == 100) {
				String success = "(" + ResourceUtils.getString("content_Success") + ")";
				updateUpgradeProgress(100, success);
				clearDeviceCache();

				if (!finishStarted) {
					statusPoller.start();
					if (upgradeTimer != null) {
						upgradeTimer.start();
					}
					finishStarted = true;
				}
			} else if (percent == -100) {
				// -100 is shown with the download-failed text.
				String failed = ResourceUtils.getString("devicelist_Download_failed");
				clearDeviceCache();
				showErrorDialog(failed);
			} else {
				String update = "(" + ResourceUtils.getString("devicelist_Upgrade") + ")";
				updateUpgradeProgress(percent, update);
			}
		}

		@Override
		public void onChecking() {
			Logger.log("MUZO-UI firmware", "upnocmd on10");
		}

		@Override
		public void onNewest() {
			Logger.log("MUZO-UI firmware", "upnocmd on20");
			setLoading(false);
			String latest = ResourceUtils.getString("devicelist_Current_version_is_up_to_date");
			showErrorDialog(latest);
		}

		@Override
		public void onDownloadProgress() {
			Logger.log("MUZO-UI firmware", "upnocmd on25");
			setLoading(false);
			String down = "(" + ResourceUtils.getString("devicelist_Downloading____") + ")";
			// Adds 2 per callback and caps at 80, so the bar never reads done before onDone or onDownloadDone
			// reports it. After 10 callbacks it shows 20 %.
			fakeProgress += 2.0f;
			if (fakeProgress > 80.0f) {
				fakeProgress = 80.0f;
			}

			int v = (int) fakeProgress;
			updateDownloadProgress(v, down);
		}

		@Override
		public void onDone() {
			Logger.log("MUZO-UI firmware", "upnocmd on40");
			setLoading(false);
			String success = "(" + ResourceUtils.getString("content_Success") + ")";
			updateDownloadProgress(100, success);
		}

		@Override
		public void onDownloadFailed() {
			Logger.log("MUZO-UI firmware", "upnocmd on22");
			setLoading(false);
			String deviceOffline = ResourceUtils.getString("devicelist_Download_failed");
			clearDeviceCache();
			showErrorDialog(deviceOffline);
		}

		@Override
		public void onDownloadError() {
			Logger.log("MUZO-UI firmware", "upnocmd on31");
			setLoading(false);
			String deviceOffline = ResourceUtils.getString("devicelist_Upgrade_failed__device_will_restart");
			clearDeviceCache();
			showErrorDialog(deviceOffline);
		}

		@Override
		public void onDownloadDone() {
			Logger.log("MUZO-UI firmware", "upnocmd on32");
			setLoading(false);
			String success = "(" + ResourceUtils.getString("devicelist_Downloading____") + ")";
			updateDownloadProgress(100, success);
		}

		@Override
		public void onStart() {
			Logger.log("MUZO-UI firmware", "upnocmd onStart");
			onChecking();
		}

		// A failed start is shown as a download failure.
		@Override
		public void onStartFailed() {
			Logger.log("MUZO-UI firmware", "upnocmd onStartFailed");
			setLoading(false);
			onDownloadFailed();
		}

		// Sends a zero update percent; updateUpgradeProgress turns it into a wheel value of 33.
		@Override
		public void onPercentStart() {
			Logger.log("MUZO-UI firmware", "upnocmd onPercentStart");
			setLoading(false);
			String startUpgrading = "(" + ResourceUtils.getString("devicelist_Upgrade") + ")";
			updateUpgradeProgress(0, startUpgrading);
		}

		@Override
		public void onPercentFailed() {
			Logger.log("MUZO-UI firmware", "upnocmd onPercentFailed");
			setLoading(false);
			String deviceOffline = ResourceUtils.getString("devicelist_Upgrade_failed");
			showErrorDialog(deviceOffline);
		}

		@Override
		public void onAbortUpgrade() {
			Logger.log("MUZO-UI firmware", "upnocmd onAbortUprade");
			setLoading(false);
			String deviceOffline = ResourceUtils.getString("devicelist_Upgrade_failed");
			showErrorDialog(deviceOffline);
		}

    };


    /**
     * Listener for the command-based updater started in initViews. onStatusChanged carries
     * numbered phases: 1 download in progress, 2 download failed, 3 writing, 4 write finished, 5
     * write failed and 6 complete. The byte counts in phases 1 and 3 drive the first two thirds of
     * the wheel.
     */
    final UpgradeListener firmwareListener = new UpgradeListener() {
		// Switches to NoCmdUpgrade for the same device. It first reads the uuid and name again
		// from the current device; the poller later uses that uuid.
		@Override
		public void onFallbackToNoCmd() {
			DeviceInfo currentDeviceInfo = WAApplication.instance.currentDevice;

			if (currentDeviceInfo != null) {
				deviceUdn = currentDeviceInfo.uuid;
				deviceIp = currentDeviceInfo.displayName;
				if (deviceIp.trim().length() == 0) {
					deviceIp = currentDeviceInfo.name;
					if (deviceIp.trim().length() == 0) {
						deviceIp = "";
					}
				}
				NoCmdUpgrade.start(currentDeviceInfo.ip, nocmdListener);

			} else {
				setLoading(false);
				deviceIp = "";
				String deviceOffline = ResourceUtils.getString("devicelist_Device_aren_t_online");
				showErrorDialog(deviceOffline);
			}
		}

		// Same finish sequence as a 100 report on the fallback path.
		@Override
		public void onCompleted() {
			Logger.log("MUZO-UI firmware", "upcmd onCompleted");
			setLoading(false);

			String suc = "(" + ResourceUtils.getString("content_Success") + ")";
			updateUpgradeProgress(100, suc);
			clearDeviceCache();

			if (!finishStarted) {
				statusPoller.start();
				if (upgradeTimer != null) {
					upgradeTimer.start();
				}
				finishStarted = true;
			}

		}

		@Override
		public void onStart() {

			Logger.log("MUZO-UI firmware", "upcmd onstart");

		}

		// The failure text asks the user to check the internet connection.
		@Override
		public void onStartFailed() {
			Logger.log("MUZO-UI firmware", "upcmd start failed");
			setLoading(false);
			String failText = ResourceUtils.getString("devicelist_Please_make_sure_you_are_connected_to_the_internet");
			showErrorDialog(failText);
		}

		@Override
		public void onUpdateFailed(FirmwareStatus status, String resp) {
			Logger.log("MUZO-UI firmware", "upcmd onupdatefailed");
			setLoading(false);
			String failText = ResourceUtils.getString("devicelist_Upgrade_failed");
			clearDeviceCache();
			showErrorDialog(failText);

		}

		@Override
		public void onTimeout() {
			Logger.log("MUZO-UI firmware", "update onTimeout");
			setLoading(false);
			String failText = ResourceUtils.getString("devicelist_Upgrade_failed");
			showErrorDialog(failText);
		}

		@Override
		public void onStatusChanged(FirmwareStatus status, String resp) {
			if (status.status == 0) {
				Logger.log("MUZO-UI firmware", "upcmd unknown");
			} else if (status.status == 1) {
				Logger.log("MUZO-UI firmware", "upcmd download start");
				setLoading(false);

				// Records how many bytes this report counts, checkSize × progress / 100, for use
				// by the write phase.
				downloadedBytes = (long) (status.checkSize * status.progress * 1.0 / 100);

				String progress = "(" + ResourceUtils.getString("devicelist_Downloading____") + ")";
				// Download percent is downloadSize plus the checked share, over totalSize.
				// Example: downloadSize 2 000 000, checkSize 4 000 000 at progress 50 and
				// totalSize 8 000 000 give (2 000 000 + 2 000 000) / 8 000 000 × 100 = 50.
				int v = (int) ((int) (status.downloadSize + status.checkSize * status.progress * 1.0 / 100) * 1.0 / status.totalSize * 100);
				updateDownloadProgress(v, progress);
			} else if (status.status == 2) {
				Logger.log("MUZO-UI firmware", "upcmd download failed");

				String downloadFaild = ResourceUtils.getString("devicelist_Download_failed");
				setLoading(false);
				clearDeviceCache();
				showErrorDialog(downloadFaild);
			} else if (status.status == 3) {
				Logger.log("MUZO-UI firmware", "upcmd write start");

				setLoading(false);

				String progress = "(" + ResourceUtils.getString("devicelist_Upgrade") + ")";

				// Bytes of downloadSize beyond those counted at the last download report, floored
				// at 0. They count toward the write only when a download report was seen.
				long rest = status.downloadSize - downloadedBytes;
				if (rest <= 0) {
					rest = 0;
				}

				long extra = 0;

				if (downloadedBytes != 0) {
					extra = rest;
				}

				// Example: downloadSize 5 000 000 with 2 000 000 already counted leaves 3 000 000.
				// With writeSize 1 000 000 and totalSize 8 000 000, that gives (1 000 000 + 3 000
				// 000) × 100 / 8 000 000 = 50.
				int v = (int) ((status.writeSize + extra) * 100L * 1.0 / status.totalSize);
				updateUpgradeProgress(v, progress);
			} else if (status.status == 4) {
				// A finished write only hides the loading indicator; the wheel waits for phase 6
				// or a report at 95 or more.
				Logger.log("MUZO-UI firmware", "upcmd write finish");
				setLoading(false);
			} else if (status.status == 5) {
				Logger.log("MUZO-UI firmware", "upcmd write failed");
				setLoading(false);

				// 升级失败
				String writeFaild = ResourceUtils.getString("devicelist_Upgrade_failed");
				clearDeviceCache();
				showErrorDialog(writeFaild);
            } else if (status.status == 6) {
                Logger.log("MUZO-UI firmware", "upcmd complete");
                setLoading(false);

                String suc = "(" + ResourceUtils.getString("content_Success") + ")";
                updateUpgradeProgress(100, suc);
                clearDeviceCache();
                showErrorDialog(suc);
            }

		}
    };

	/**
	 * Waits for the device after the update passes 95 %; each tick passes the whole seconds left
	 * to updateRebootProgress.
	 */
	class UpgradeTimeoutTimer extends CountDownTimer {
		public UpgradeTimeoutTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		/**
		 * When the 130 s pass without a matching status, the poller stops. A device still listed
		 * in UpnpDeviceStore gets the keep-powered warning; one no longer listed is reported as
		 * failed.
		 */
		@Override
		public void onFinish() {
			rebootPhase = true;
			statusPoller.running = false;

			if (UpnpDeviceStore.getInstance().get(deviceUdn) != null) {
				String warn = ResourceUtils.getString("devicelist_Please_do_not_disconnect_device_from_power_source");
				showErrorDialog(warn);
			} else {
				String failText = ResourceUtils.getString("devicelist_Upgrade_failed");
				showErrorDialog(failText);
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			updateRebootProgress((int) (millisUntilFinished / 1000));
		}
	}

	/**
	 * Its ticks do nothing. Only its end matters: a keep-powered warning after 30 s in which
	 * updateUpgradeProgress did not restart it.
	 */
	class RebootCountdownTimer extends CountDownTimer {
		public RebootCountdownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}

		@Override
		public void onFinish() {
			String warn = ResourceUtils.getString("devicelist_Please_do_not_disconnect_device_from_power_source");
			showErrorDialog(warn);
		}

	}

	/**
	 * Runs once per second until running is cleared. It looks up the device by deviceUdn, then its
	 * DLNA Device by uuid, and asks for its status. The reply arrives on a callback thread and is
	 * checked against updateMode. Missed lookups and failed requests are passed over until the
	 * next round.
	 */
	class StatusPollThread extends Thread {
		public volatile boolean running = true;
		/**
		 * Lets only the first matching reply start the ramp, since replies from several rounds can
		 * be in flight at once.
		 */
		private final AtomicBoolean rampStarted = new AtomicBoolean(false);

		@Override
		public void run() {
			super.run();

			while (running) {

				final DeviceInfo dc = UpnpDeviceStore.getInstance().get(deviceUdn);
				if (dc != null) {
					String devUdn = dc.uuid;
					Device dev = DlnaDeviceRegistry.getInstance().getDevice(devUdn);
					if (dev != null) {
						DeviceSession.requestDeviceInfo(dev, new ServiceCallback() {
							@Override
							public void onSuccess(Map resp) {
								Logger.log("FIRMWARE-UPDATE", "isSearching  makeDlnaGetControlDeviceInfo  onSuccess");
								if (resp.containsKey("Status")) {
									// The parsed status replaces the one held by the stored
									// DeviceInfo, so later readers of UpnpDeviceStore see the new
									// values.
									DeviceStatus deviceStatus = DeviceStatus.parse(resp.get("Status").toString());
									dc.status = deviceStatus;
								}

								Logger.log("FIRMWARE-UPDATE", "TimerThread    " + updateMode + "     " + dc.name + "     " + dc.status.firmwareName + "     " + dc.status.releaseType);

								boolean flag = true;

								// Mode 1 checks the firmware name, mode 2 the version, mode 3
								// both, and mode 4 that the release is no longer backup. Any other
								// mode accepts the reply.
								if (updateMode == 1) {
									if (!dc.status.firmwareName.equals(expectedBuildTag)) {
										flag = false;
									}
								} else if (updateMode == 2) {
									if (!dc.status.version.equals(expectedBuild)) {
										flag = false;
									}
								} else if (updateMode == 3) {
									if (!dc.status.version.equals(expectedBuild) || !dc.status.firmwareName.equals(expectedBuildTag)) {
										flag = false;
									}
								} else if (updateMode == 4) {
									if (dc.status.releaseType.equals("backup")) {
										flag = false;
									}
								} else {
									flag = true;
								}

								// On a match, the loop and the 130 s timer stop and the ramp
								// starts one point above the wheel's value.
								// sendEmptyMessageDelayed hands each step to the main thread that
								// created progressHandler.
								if (flag && rampStarted.compareAndSet(false, true)) {
									rebootPhase = true;
									running = false;
									if (upgradeTimer != null) {
										upgradeTimer.cancel();
									}

									if (progressHandler != null) {
										progressHandler.sendEmptyMessageDelayed(progressWheel.currentProgress() + 1, 350);
									}
								}

							}

							@Override
							public void onFailure(Throwable t) {
							}
						});
					}

				}

				// Poll once per second, also while the device is not yet listed.
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

}

/*
 * Shows the speaker list on a drag-sort list, where dropping one row on another asks the devices
 * to group for multiroom play, and dropping on an "end release" row asks them to split into single
 * rooms. onCreate registers the fragment with three observable singletons, and update() turns
 * their events into posted list refreshes or in-place row updates. A drag starts by copying the
 * adapter's devices into the devices array. processDragOp (master mode) or handleDragUi
 * (otherwise) index that array with the target position: first to show a hint, and on drop to send
 * a device command. A Timer then polls until the devices report the new layout or a timeout
 * passes. All view work goes through the shared handler, and the isOperating, isPolling and static
 * isRoomModeBusy flags stop refreshes from redrawing the list mid-operation.
 */
package com.galsaza.view.pagesmsccontent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.oeaudio.oeplayer.R;

import app.theme.AppConfig;
import app.theme.AppFlags;
import app.theme.ThemeColors;

import com.skin.ResourceUtils;
import com.views.view.dslv.DragLineView;
import com.views.view.dslv.DragSortListView;
import com.views.view.dslv.a_2;
import com.galsaza.action.DeviceCommands;
import com.galsaza.action.DeviceConnector;
import com.galsaza.action.FirstStartStore;
import com.galsaza.action.MultiroomApi;
import com.galsaza.action.MultiroomApi2;
import com.galsaza.action.PrivacyPolicy;
import com.galsaza.action.event.EventTypes;
import com.galsaza.action.log.printer.Logger;
import com.galsaza.menu.DeviceListAdapter;
import com.galsaza.app.ServerSettings;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfo;
import com.galsaza.model.DeviceStatus;
import com.galsaza.model.DlnaDeviceRegistry;
import com.galsaza.model.devicelist.DeviceListNotifier;
import com.galsaza.model.devicelist.DeviceUpdateEvent;
import com.galsaza.model.devicelist.DragUpdateEvent;
import com.galsaza.model.devicelist.UpdateInfo;
import com.galsaza.model.menu.MenuManager;
import com.galsaza.model.player.PlayerEvent;
import com.galsaza.model.player.PlayerEventType;
import com.galsaza.model.player.PlayerModel;
import com.galsaza.model.playback.PlaybackEvent;
import com.galsaza.model.playback.PlaybackMonitor;
import com.galsaza.service.DeviceItemCache;
import com.galsaza.service.DeviceSession;
import com.galsaza.service.DeviceTaskManager;
import com.galsaza.service.UpnpDeviceStore;
import com.galsaza.utils.DebugConfig;
import com.galsaza.utils.FirmwareUpdateWithApp.FirmwareUpdater;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class MenuContentRightFragment extends BaseContentFragment implements Observer {
	private static String TAG = "FragMenuContentRT";
	
	private TextView gotItButton = null;
	private RelativeLayout firstStartLayout = null;
	private RelativeLayout newUpdateLayout = null;
	/**
	 * Filled lazily by loadIcons the first time a volume bar is updated, and kept for the
	 * fragment's lifetime.
	 */
	Drawable fabriqIcon, fabrIcon;
	/**
	 * Application-level Resources, set in onCreate. applyTheme and buildTextColors read it, so
	 * they rely on onCreate having run first.
	 */
	private Resources resources = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resources = WAApplication.instance.getResources();
		// The three hint texts are loaded once here. processDragOp, showDragHint and
		// updateDragLines compare against them with equals, so they must be set before any drag
		// happens.
		dragCancelText = ResourceUtils.getString("devicelist_Drag_and_drop_to_cancel");
		syncText = ResourceUtils.getString("devicelist_Release_to_synchronous_play_with");
		singleModeText = ResourceUtils.getString("devicelist_Drag_and_drop_to_enter_single_mode");
		// Registering with all three singletons routes their notifications to update(). onDestroy
		// removes the same three registrations.
		PlaybackMonitor.getInstance().addObserver(this);
		DeviceListNotifier.getInstance().addObserver(this);
		PlayerModel.getInstance().addObserver(this);
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.frag_menu_content_right;
	}

	/**
	 * Inflated only on the first onCreateView and kept afterwards. A later call first detaches it
	 * from its old parent, because a view can have only one parent before it is returned again.
	 */
	View rootView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(getLayoutId(), null);
		} else if (rootView.getParent() != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		// Runs on every onCreateView, including reuse of rootView, so views are looked up again, a
		// new adapter is built and all listeners are bound again each time.
		initViews();
		bindListeners();
		refreshTheme();
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		//check current play mode
		boolean playing = MenuManager.getInstance().getModeState().getPlayState();
		setPlayAllText(!playing);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// When the application asks for a restart, the hosting activity is finished, the session
		// cleared and the app restarted instead of refreshing the list.
		if (WAApplication.instance.restartRequired) {
			if (getActivity() != null) 
				getActivity().finish();
			WAApplication.instance.clearSession();
			WAApplication.instance.restartApp();
		} else {
			refreshList();
		}
	}
	
	/**
	 * Created on the thread that builds the fragment. Every list swap, label change and Timer tick
	 * in this class is posted here, so view work stays on that thread. onDestroy drops anything
	 * still queued.
	 */
	Handler handler = new Handler();
	
	@Override
	public void onDestroy() {
		// Leaving the screen ends first-start mode. The observers are removed because the
		// singletons would otherwise keep notifying a destroyed fragment; refreshes already posted
		// are dropped, as they need the fragment attached.
		FirstStartStore.setFirstStart(false);
		handler.removeCallbacksAndMessages(null);
		PlaybackMonitor.getInstance().deleteObserver(this);
		DeviceListNotifier.getInstance().deleteObserver(this);
		PlayerModel.getInstance().deleteObserver(this);
		super.onDestroy();
	}

	TextView titleView;
	Button backButton, refreshButton;
	DeviceListAdapter deviceAdapter;
	
	View headerView;
	Button addButton;
	TextView playAllView;
	
	@Override
	public void initViews() {
		titleView = (TextView) rootView.findViewById(R.id.vtitle);
		backButton = (Button) rootView.findViewById(R.id.vback);
		headerView = rootView.findViewById(R.id.vheader);
		newUpdateLayout = (RelativeLayout) rootView.findViewById(R.id.new_update);
		if (newUpdateLayout != null) {
			newUpdateLayout.setVisibility(View.GONE);
		}
		refreshButton = (Button) rootView.findViewById(R.id.vmore);
		addButton = (Button) rootView.findViewById(R.id.vadd);
		playAllView = (TextView) rootView.findViewById(R.id.vpauseall);
		gotItButton = (TextView) rootView.findViewById(R.id.vimg_know);
		firstStartLayout = (RelativeLayout) rootView.findViewById(R.id.vfirst_start_layout);
		
		playAllView.setText(ResourceUtils.getString("devicelist_Play_All"));
		playAllView.setVisibility(View.VISIBLE);
		// Default colour for the play-all bar. applyTheme may replace it right after, depending on
		// the theme flags.
		playAllView.setBackgroundColor(ThemeColors.accentColor);
		titleView.setText(ResourceUtils.getString("devicelist_DEVICE_LIST").toUpperCase());
		refreshButton.setVisibility(View.VISIBLE);
		
		// Must run before setAdapter, because it is what assigns dragListView and dragLineView.
		initDragViews();
		deviceAdapter = new DeviceListAdapter(getActivity(), this);
		dragListView.setAdapter(deviceAdapter);
		
		// Applies the first-start state to the controls just found, before the user can touch
		// them.
		setControlsEnabled();
		// Runs on each onCreateView, so the privacy screen opens again until the policy is agreed.
		checkLinkState();
		if (deviceAdapter != null) {
			if (AppFlags.isLightMode) {
				deviceAdapter.setLightMode(true);
			}
		}
	}
	
	/**
	 * Snapshot of copied DeviceInfo records, taken when a drag starts, in adapter order. Drag
	 * positions index straight into it. It stays null until the first drag, and joinGroup,
	 * pollMasterJoin and pollJoinState edit these copies to redraw the expected result.
	 */
	DeviceInfo[] devices = null;
	
	private void checkLinkState() {
		if (!PrivacyPolicy.isPrivacyAgreed()) {
			startActivity(new Intent(getActivity(), PrivacyPolicyActivity.class));
		}
	}
	
	/**
	 * While first start is set, all header controls are disabled, the list is hidden and only the
	 * got-it button works. The else branch restores the opposite state, so calling it again after
	 * the flag changes fully toggles the screen.
	 */
	private void setControlsEnabled() {
		boolean isFirstStart = FirstStartStore.isFirstStart();
		if (isFirstStart) {
			if (backButton != null) backButton.setEnabled(false);
			if (refreshButton != null) refreshButton.setEnabled(false);
			if (addButton != null) addButton.setEnabled(false);
			if (playAllView != null) playAllView.setEnabled(false);
			if (gotItButton != null) gotItButton.setEnabled(true);
			// Clears the static scroll flag of RUDY_ViewPagerCompat while first start lasts. The
			// else branch sets it back.
			RUDY_ViewPagerCompat.bScrollLeftRight = false;
			if (dragListView != null) dragListView.setVisibility(View.GONE);
			if (firstStartLayout != null) firstStartLayout.setVisibility(View.VISIBLE);
		} else {
			if (backButton != null) backButton.setEnabled(true);
			if (refreshButton != null) refreshButton.setEnabled(true);
			if (addButton != null) addButton.setEnabled(true);
			if (playAllView != null) playAllView.setEnabled(true);
			if (gotItButton != null) gotItButton.setEnabled(false);
			RUDY_ViewPagerCompat.bScrollLeftRight = true;
			if (dragListView != null) dragListView.setVisibility(View.VISIBLE);
			if (firstStartLayout != null) firstStartLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Posts to the handler, so observer callbacks on any thread can call it. allPaused true shows
	 * "Play All", false shows "Pause All". playAllView must already exist when the post runs.
	 */
	private void setPlayAllText(final boolean allPaused) {
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (allPaused) {
						playAllView.setText(ResourceUtils.getString("devicelist_Play_All"));
					} else {
						playAllView.setText(ResourceUtils.getString("devicelist_Pause_All"));
					}
				}
			});
		}
	}
	
	/**
	 * Adapter position where the current drag began, recorded by the float view manager.
	 */
	int dragPosition = -1;
	
	@Override
	public void bindListeners() {
		gotItButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clearing the stored flag and then re-running setControlsEnabled enables the
				// controls, shows the list and hides the tutorial layout in one step.
				FirstStartStore.setFirstStart(false);
				setControlsEnabled();
			}
		});
		
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing happens without a current device. The cast needs the host activity to be
				// MusicContentPagersActivity. An active player goes to the middle page with the
				// menu shown, any other state to the left page.
				DeviceInfo device = WAApplication.instance.currentDevice;
				if (device != null) {
					MusicContentPagersActivity scroller = (MusicContentPagersActivity) getActivity();
					if (device.playStatus.isPlaybackActive()) {
						scroller.selectMiddlePage(true);
						scroller.showMenuAnimated(true);
					} else {
						scroller.selectLeftPage(true);
					}
				}
			}
		});
		
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Refresh is disabled for 5 s. Then the device cache is cleared and filled again
				// from the masters' slave lists, the list reloaded and the button enabled again.
				refreshButton.setEnabled(false);
				// Sets the app-wide refreshing flag and restarts the progress timer before the
				// delayed reload.
				WAApplication.refreshing = true;
				WAApplication.instance.progressTimer.reset();
				WAApplication.instance.showToast(getActivity(), true, ResourceUtils.getString("devicelist_Please_wait"));
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						DeviceItemCache.getInstance().clear();
						// The cache is refilled only through each master's slave-list callback.
						// Errors from a master are ignored, so its slaves are simply missing from
						// the cache.
						for (DeviceInfo master : UpnpDeviceStore.getInstance().getMasters()) {
							MultiroomApi2.getSlaveList(master, new MultiroomApi2.SlaveListCallback() {
								@Override
								public void onSlavesLoaded(List<DeviceInfo> slaves) {
									for (DeviceInfo slave : slaves)
										DeviceItemCache.getInstance().put(slave.uuid, slave);
								}

								@Override
								public void onError(Throwable error) {
								}
							});
						}
						// refreshList only posts a rebuild, and the button is enabled again in the
						// same delayed run.
						refreshList();
						refreshButton.setEnabled(true);
					}
				}, 5000);
			}
		});
		
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), LinkDeviceAddActivity.class);
				startActivity(intent);
			}
		});
		
		playAllView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The mode state is true while playing, despite the variable name. Example: state
				// true, so each session is paused, local states become PAUSED_PLAYBACK, the label
				// becomes "Play All" and the stored state flips to false.
				boolean allPaused = MenuManager.getInstance().getModeState().getPlayState();
				DeviceInfo[] devices = null;
				// In master mode only group masters receive the command. Otherwise every device in
				// the store does.
				if (WAApplication.instance.isMasterMode)
					devices = UpnpDeviceStore.getInstance().getMasters().toArray(new DeviceInfo[0]);
				else
					devices = UpnpDeviceStore.getInstance().list().toArray(new DeviceInfo[0]);
				if (devices != null) {
					for (DeviceInfo device : devices) {
						// A device is included when it has no play status or is PLAYING, STOPPED
						// or PAUSED_PLAYBACK. Devices in any other state, and those without a
						// session, are skipped.
						if (device != null && (device.playStatus == null || device.playStatus.getPlayState().equals("PLAYING") || device.playStatus.getPlayState().equals("STOPPED") || device.playStatus.getPlayState().equals("PAUSED_PLAYBACK"))) {
							String uuid = device.uuid;
							DeviceSession session = DeviceTaskManager.getInstance().getSession(uuid);
							if (session != null) {
								if (allPaused) {
									session.pause();
									// The local state is set right after the command, so the list
									// shows the new state before the device reports it.
									if (device.playStatus != null)
										device.playStatus.setPlayState("PAUSED_PLAYBACK");
								} else {
									session.play();
									if (device.playStatus != null)
										device.playStatus.setPlayState("PLAYING");
								}
							}
						}
					}
				}
				// Passing the pre-toggle value gives the label for the next press: after pausing
				// everything it offers "Play All".
				setPlayAllText(allPaused);
				MenuManager.getInstance().getModeState().setPlayState(!allPaused);
			}
		});
		
		// Called while hovering, with drop false, so only the hint and guide line change. Master
		// mode uses the master/slave grouping rules of processDragOp, and any other mode uses the
		// mask rules of handleDragUi.
		dragListView.setDragListener(new DragSortListView.b_2() {
			@Override
			public void a(int from, int to) {
				Logger.log("drag from to = " + from + "   "+to);
				if (WAApplication.instance.isMasterMode)
					processDragOp(from, to, false);
				else
					handleDragUi(from, to, false);
			}
		});
		
		// Same dispatch as the drag callback but with drop true, which is the only path that sends
		// grouping commands to devices.
		dragListView.setDropListener(new DragSortListView.DropListener() {
			@Override
			public void drop(int from, int to) {
				if (WAApplication.instance.isMasterMode)
					processDragOp(from, to, true);
				else
					handleDragUi(from, to, true);
			}
		});
	}
	
	@Override
	public void refreshTheme() {
		applyTheme();
	}
	
	/**
	 * Three exclusive branches: light mode, Alexa mode, and a default that also checks
	 * AppConfig.useDarkTheme. The light and Alexa branches both lift the got-it button by width_60
	 * as its bottom margin.
	 */
	private void applyTheme() {
		if (AppFlags.isLightMode) {
			gotItButton.setText(ResourceUtils.getString("devicelist_I_got_it_"));
			gotItButton.setTextColor(ThemeColors.iconTintColor);
			gotItButton.setGravity(Gravity.CENTER);
			gotItButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_18));
			
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_20));
			// The cast assumes the got-it button sits in a RelativeLayout.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) gotItButton.getLayoutParams();
			int bottom = resources.getDimensionPixelOffset(R.dimen.width_60); 
			lp.bottomMargin = bottom;
			gotItButton.setLayoutParams(lp);
			playAllView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_18));
			rootView.setBackgroundColor(ThemeColors.contentBgColor);
			rootView.findViewById(R.id.vpauseall).setBackgroundColor(ThemeColors.headerBgColor);
			if (headerView != null) {
				headerView.setBackgroundColor(ThemeColors.headerBgColor);
			}
		} else if (AppFlags.isAlexaMode) {
			if (headerView != null) {
				headerView.setBackgroundColor(ThemeColors.headerBgColor);
			}
			rootView.setBackgroundColor(ThemeColors.subItemBgColor);
			if (AppFlags.isHighContrast)
				playAllView.setBackgroundColor(ThemeColors.textSecondaryColor);
			else 
				playAllView.setBackgroundColor(ThemeColors.accentColor);
			
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) gotItButton.getLayoutParams();
			int bottom = resources.getDimensionPixelOffset(R.dimen.width_60); 
			lp.bottomMargin = bottom;
			gotItButton.setLayoutParams(lp);
			
			if (gotItButton != null) {
				int backColor = ThemeColors.dividerColor; 
				int backPressedColor = ThemeColors.progressColor; 
				
				// The default wizard drawable supplies only a size here, so the rounded
				// backgrounds match its minimum width and height.
				Drawable bgNormal = getResources().getDrawable(R.drawable.devicemanage_devicewizard_002_default);
				GradientDrawable gd_normal = new GradientDrawable();
				GradientDrawable gd_pressed = new GradientDrawable();
				gd_normal.setCornerRadius(getResources().getDimension(R.dimen.width_25));
				gd_pressed.setCornerRadius(getResources().getDimension(R.dimen.width_25));
				gd_normal.setSize(bgNormal.getMinimumWidth(), bgNormal.getMinimumHeight());
				gd_pressed.setSize(bgNormal.getMinimumWidth(), bgNormal.getMinimumHeight());
				gd_normal.setColor(backColor);
				gd_pressed.setColor(backPressedColor);
				// States are tried in order and the first match wins, so pressed comes first and
				// the empty state set, which matches anything, comes last as the fallback.
				StateListDrawable bg = new StateListDrawable();
				bg.addState(new int[]{android.R.attr.state_pressed}, gd_pressed);
				bg.addState(new int[]{android.R.attr.state_focused}, gd_normal);
				bg.addState(new int[]{}, gd_normal);
				if (bg != null) {
					gotItButton.setBackground(bg);
				}
				gotItButton.setTextColor(ThemeColors.iconTintColor);
				gotItButton.setText(ResourceUtils.getString("devicelist_I_got_it_"));
				gotItButton.setGravity(Gravity.CENTER);
				gotItButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_20));
			}
		} else {
			if (backButton != null) {
				// Each header button gets its icon wrapped and tinted with a two-colour state list
				// built from listBgColor and textGrayColor. The text uses the same list, and
				// nothing changes when either part is null.
				Drawable selectIcon = ResourceUtils.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_back));
				ColorStateList selectColor = ResourceUtils.createColorStateList(ThemeColors.listBgColor, ThemeColors.textGrayColor);
				if (selectColor != null && selectIcon != null) {
					backButton.setTextColor(selectColor);
					Drawable icon = ResourceUtils.tintDrawable(selectIcon, selectColor);
					backButton.setBackground(icon);
				}
			}
			if (refreshButton != null) {
				Drawable selectIcon = ResourceUtils.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_refresh_dev));
				ColorStateList selectColor = ResourceUtils.createColorStateList(ThemeColors.listBgColor, ThemeColors.textGrayColor);
				if (selectColor != null && selectIcon != null) {
					Drawable icon = ResourceUtils.tintDrawable(selectIcon, selectColor);
					refreshButton.setTextColor(selectColor);
					refreshButton.setBackground(icon);
				}
			}
			if (addButton != null) {
				Drawable selectIcon = ResourceUtils.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_link_add));
				ColorStateList selectColor = ResourceUtils.createColorStateList(ThemeColors.listBgColor, ThemeColors.textGrayColor);
				if (selectColor != null && selectIcon != null) {
					Drawable icon = ResourceUtils.tintDrawable(selectIcon, selectColor);
					addButton.setTextColor(selectColor);
					addButton.setBackground(icon);
				}
			}
			if (titleView != null) {
				titleView.setTextColor(ThemeColors.listBgColor);
			}
			
			if (headerView != null) {
				if (AppConfig.useDarkTheme) {
					headerView.setBackgroundColor(ThemeColors.headerBgColor);
				} else {
					headerView.setBackgroundColor(ThemeColors.itemBgColor);
				}
			}
			Drawable bg;
			// The dark theme uses a flat content colour as the page background. Otherwise the
			// launch image drawable is used.
			if (AppConfig.useDarkTheme) {
				bg = new ColorDrawable(ThemeColors.contentBgColor);
			} else {
				bg = resources.getDrawable(R.drawable.launchflow_launchimage_001_an);
			}
			if (bg != null) {
				rootView.setBackground(bg);
			}
			if (playAllView != null) {
				playAllView.setBackgroundColor(ThemeColors.accentColor);
				playAllView.setTextColor(ThemeColors.iconTintColor);
			}
		}
		if (DebugConfig.enabled) {
		}
	}
	
	/**
	 * Copy of the row being dragged, taken from the snapshot when the drag starts and cleared when
	 * the float view is removed. processDragOp and handleDragUi do nothing while it is null.
	 */
	DeviceInfo draggedDevice;

	/**
	 * These texts also act as outcome codes: updateDragLines and showDragHint branch on which of
	 * them processDragOp or handleDragUi chose.
	 */
	String dragCancelText, syncText, singleModeText;
	
	/**
	 * Roles are "master", "slave" or the "end release" row. Dropping a slave on its own master or
	 * a sibling, or on the same position, cancels. A slave dropped on another group's slave or
	 * master moves to that master through connectSlave. A master dropped on another group joins it
	 * through connectAndJoin. Dropping on "end release" releases the device through joinGroup. Any
	 * exception, such as an out-of-range position, is printed and ignored.
	 */
	private synchronized void processDragOp(int from, int to, boolean drop) {
		try {
			if (draggedDevice != null) {
				String dropHint = "";
				String targetNickName = "";
				String targetUuid = "";
				String masterUuid = draggedDevice.masterUuid;
				String dragUuid = draggedDevice.uuid;

				// The position indexes the snapshot taken at drag start, not the live adapter.
				DeviceInfo toDevice = devices[to];
				String toUuid = toDevice.uuid;
				String toMasterUuid = toDevice.masterUuid;
				if (to == from) {
					dropHint = dragCancelText;
					isOperating = false;
				} else if (draggedDevice.role.equals("slave")) {
					if (toDevice.role.equals("slave")) {//slave drag onto Slave
						if (toMasterUuid.equals(masterUuid)) {
							dropHint = dragCancelText;
							isOperating = false;
						} else {//move to toSlave.masterUuid
							// For a slave dropped on a slave, the target group is the one that
							// slave belongs to, so the hint shows that master's name. Example:
							// slave S of M1 dropped on slave T of M2 gives connectSlave(S, M1,
							// M2).
							DeviceInfo targetMaster = UpnpDeviceStore.getInstance().get(toMasterUuid);
							dropHint = syncText;
							targetNickName = targetMaster.name;
							targetUuid = targetMaster.uuid;
							if (drop) {
								isOperating = true;
								DeviceInfo masterDevice = UpnpDeviceStore.getInstance().get(masterUuid);
								connectSlave(draggedDevice, masterDevice, targetMaster);
							}
						}
					} else if (toDevice.role.equals("master")) {//slave drag onto Master
						if (toUuid.equals(masterUuid)) {
							dropHint = dragCancelText;
							isOperating = false;
						} else {//connect dragged slave to toMaster
							dropHint = syncText;
							targetNickName = toDevice.name;
							targetUuid = toDevice.uuid;
							if (drop) {
								isOperating = true;
								DeviceInfo masterDevice = UpnpDeviceStore.getInstance().get(masterUuid);
								connectSlave(draggedDevice, masterDevice, toDevice);
							}
						}
					} else if (toDevice.role.equals("end release")) {
						// Dropping a slave on "end release" releases only that slave from its
						// master. Nothing is sent when its master is no longer in the store.
						dropHint = singleModeText;
						if (drop) {
							DeviceInfo masterDevice = UpnpDeviceStore.getInstance().get(masterUuid);
							if (masterDevice != null) {
								isOperating = true;
								joinGroup(false, draggedDevice, masterDevice);
							}
						}
					}
				} else if (draggedDevice.role.equals("master")) {//drag master
					if (toDevice.role.equals("slave")) {//drag master onto slave
						if (toMasterUuid.equals(dragUuid)) {
							dropHint = dragCancelText;
							isOperating = false;
						} else {
							// A master dropped on another group's slave joins that slave's master,
							// not the slave itself.
							DeviceInfo toMaster = UpnpDeviceStore.getInstance().get(toMasterUuid);
							dropHint = syncText;
							targetNickName = toMaster.name;
							targetUuid = toMaster.uuid;
							if (drop) {
								if (toMaster != null) {
									isOperating = true;
									connectAndJoin(draggedDevice, toMaster);
								}
							}
						}
					} else if (toDevice.role.equals("master")) {//drag master onto master
						if (toUuid.equals(dragUuid)) {
							dropHint = dragCancelText;
							isOperating = false;
						} else {//connect dragged master to toMaster
							dropHint = syncText;
							targetNickName = toDevice.name;
							targetUuid = toDevice.uuid;
							if (drop) {
								isOperating = true;
								connectAndJoin(draggedDevice, toDevice);
							}
						}
					} else if (toDevice.role.equals("end release")) {
						// Dropping a master on "end release" releases all of its slaves. joinGroup
						// gets no second device here.
						dropHint = singleModeText;
						if (drop) {
							isOperating = true;
							joinGroup(true, draggedDevice, null);
						}
					}
				}
				// Hints and guide lines are drawn only while hovering. After a drop, feedback
				// comes from the loading dialog and toasts of the operation started.
				if (!drop) {
					if (AppConfig.useSortHighlight) {
						showDragHintAndHide(dropHint, targetNickName);
					} else {
						showDragHint(dropHint, targetNickName);
					}
					updateDragLines(to, dropHint, targetNickName, targetUuid);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * syncText is used as a format string with the target name as its only argument. The hint
	 * replaces the settings label of the dragged row. Master or masked rows hold it one level
	 * higher than plain slave rows. Exceptions from an unexpected row layout are printed and
	 * ignored.
	 */
	private void showDragHint(String dropHint, String dragNickName) {
		try {
			if (dropHint.equals(syncText)) {
				dropHint = String.format(dropHint, dragNickName);
			}
			if (draggedDevice != null) {
				ViewGroup groupView = findGroupView(draggedDevice.uuid);
				if (groupView != null) {
					if (draggedDevice.role.equals("master") || draggedDevice.maskState.equals("mask")) {
						View itemView = groupView.getChildAt(0);
						groupView.getChildAt(1).setVisibility(View.INVISIBLE);
						TextView menu = (TextView) itemView.findViewById(R.id.vmenu_setting);
						menu.setText(dropHint);
						menu.setVisibility(View.VISIBLE);
					} else {//slave
						View itemView = ((ViewGroup) groupView.getChildAt(0)).getChildAt(0);
						((ViewGroup) groupView.getChildAt(0)).getChildAt(1).setVisibility(View.INVISIBLE);
						TextView menu = (TextView) itemView.findViewById(R.id.vmenu_setting);
						menu.setText(dropHint);
						menu.setVisibility(View.VISIBLE);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * Same as showDragHint, but it also hides the row's sortview_selectbackground. processDragOp
	 * and handleDragUi choose it when AppConfig.useSortHighlight is set.
	 */
	private void showDragHintAndHide(String dropHint, String dragNickName) {
		try {
			if (dropHint.equals(syncText)) {
				dropHint = String.format(dropHint, dragNickName);
			}
			if (draggedDevice != null) {
				ViewGroup groupView = findGroupView(draggedDevice.uuid);
				if (groupView != null) {
					if (draggedDevice.role.equals("master") || draggedDevice.maskState.equals("mask")) {
						View itemView = groupView.getChildAt(0);
						groupView.getChildAt(1).setVisibility(View.INVISIBLE);
						RelativeLayout selector = (RelativeLayout) groupView.findViewById(R.id.sortview_selectbackground);
						if (selector != null) {
							selector.setVisibility(View.INVISIBLE);
						}
						TextView menu = (TextView) itemView.findViewById(R.id.vmenu_setting);
						menu.setText(dropHint);
						menu.setVisibility(View.VISIBLE);
					} else {//slave
						View itemView = ((ViewGroup) groupView.getChildAt(0)).getChildAt(0);
						((ViewGroup) groupView.getChildAt(0)).getChildAt(1).setVisibility(View.INVISIBLE);
						RelativeLayout selector = (RelativeLayout) groupView.findViewById(R.id.sortview_selectbackground);
						if (selector != null) {
							selector.setVisibility(View.INVISIBLE);
						}
						TextView menu = (TextView) itemView.findViewById(R.id.vmenu_setting);
						menu.setText(dropHint);
						menu.setVisibility(View.VISIBLE);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * Both points stay 0 for the cancel and single-mode hints. For a sync hint, height2 is the
	 * middle of the float view and height1 is a quarter-row above the target's top in window
	 * coordinates. Example: float y 400, float height 120, target at y 200, measured 80: height2
	 * 460, height1 180. Nothing is drawn without a float view.
	 */
	private void updateDragLines(int to, String dropHint, String toNickName, String toUuid) {
		try {
			float height1 = 0; 
			float height2 = 0;
			if (dragListView.getmFloatView() != null) {
				if (dropHint.equals(singleModeText)) {
					dragLineView.setPointYs(height1, height2);
					Log.v("toPosition", "##1 toPosition"+to);
				} else if (dropHint.equals(dragCancelText)) {
					dragLineView.setPointYs(height1, height2);
					Log.v("toPosition", "##2 toPosition"+to);
				} else {
					Log.v("toPosition", "##3 toPosition"+to+","+toNickName+","+toUuid);
					if (dropHint.equals(syncText)) {
						ViewGroup group = findGroupView(toUuid);
						float offsetY = dragListView.getmFloatLoc().y;
						// When the target row is off screen, height1 stays 0, so the line runs
						// from the top down to the dragged row.
						if (group == null) {
							height2 = offsetY + (dragListView.getmFloatViewHeight()/2);
						} else {
							int[] location = new int[2];
							group.getLocationInWindow(location);
							height1 = (float) location[1] - group.getMeasuredHeight()/4;
							height2 = offsetY + (dragListView.getmFloatViewHeight()/2);
							// keep the smaller Y first
							if (height1 > height2) {
								float forSwap = height1; 
								height1 = height2; 
								height2 = forSwap;
							}
						}
						dragLineView.setPointYs(height1, height2);
					}
				}
			}
		} catch (Exception e) {
		}	
	}
	
	/**
	 * Two modes. With fromSlaveOfMaster, d1 is a master and every cached slave of it is released.
	 * Otherwise d1 is one slave and d2 its master. isRoomModeBusy is static and makes refreshList
	 * and checkDeviceDiscovery return early until waitForSingleRoom clears it.
	 */
	private void joinGroup(boolean fromSlaveOfMaster, DeviceInfo d1, DeviceInfo d2) {
		if (fromSlaveOfMaster) {
			List<DeviceInfo> s = DeviceItemCache.getInstance().getSlavesOf(d1.uuid);
			// A master without cached slaves has nothing to release, so the operation ends at once
			// with a plain refresh.
			if (s.size() == 0) {
				isOperating = false;
				refreshList();
				return;
			}
		}
		isRoomModeBusy = true;
		List<DeviceInfo> n = new ArrayList<DeviceInfo>();
		if (fromSlaveOfMaster) {
			List<DeviceInfo> s = DeviceItemCache.getInstance().getSlavesOf(d1.uuid);
			n.addAll(s);
		} else {
			// processDragOp passes a null d2 only in master mode, and only after checking that the
			// master was found.
			if (d2 != null)
				n.addAll(Arrays.asList(new DeviceInfo[] { d1 }));
		}
		// Works on copies of the drag snapshot, so the edits below only affect the redrawn list
		// and not the snapshot or the store.
		List<DeviceInfo> devices = new ArrayList<DeviceInfo>();
		for (int i = 0; i < this.devices.length; i++) {
			DeviceInfo d = this.devices[i].copy();
			devices.add(d);
		}
		// show the released devices as standalone masters until the devices report back
		for (int i = 0; i < n.size(); i++) {
			for (int j = 0; j < devices.size(); j++) {
				DeviceInfo s = devices.get(j);
				if (s.uuid.equals(n.get(i).uuid)) {
					s.role = "master";
					// Each released row gets its own master uuid from the current time and its
					// index. Example: index 3 gives "<millis>pos3" with name "RouterAlias3".
					s.masterUuid = System.currentTimeMillis()+"pos"+j;
					s.masterName = "RouterAlias"+j;
				}
			}
		}
		final List<DeviceInfo> items = deviceAdapter.buildItems(devices);
		if (handler != null) {
			// The swap pattern used across this class: cache master names from the old items,
			// clear the list's child views, set the new items and notify. The checkDeviceDiscovery
			// call at the end returns at once here, because isRoomModeBusy is already set.
			handler.post(new Runnable() {
				@Override
				public void run() {
					List<DeviceInfo> old = deviceAdapter.getItems();
					dragListView.removeAllViewsInLayout();
					cacheDeviceNames(old);
					deviceAdapter.setItems(items);
					deviceAdapter.notifyDataSetChanged();
					checkDeviceDiscovery();
				}
			});
			// Kept false until waitForSingleRoom finishes, on success or on timeout.
			WAApplication.instance.refreshEnabled = false;
			if (fromSlaveOfMaster) {
				List<DeviceInfo> slaves = DeviceItemCache.getInstance().getSlavesOf(d1.uuid);
				// Each slave is kicked out from the master's IP, and its session and store entry
				// are dropped. waitForSingleRoom then counts success as soon as any of them shows
				// up in the store again.
				for (DeviceInfo slave : slaves) {
					MultiroomApi2.kickoutSlave(d1.ip, slave.ip, null);
					DeviceTaskManager.getInstance().removeSession(slave.uuid);
					UpnpDeviceStore.getInstance().remove(slave.uuid);
					UpnpDeviceStore.getInstance().remove(slave.uuid);
				}
				waitForSingleRoom(slaves, fromSlaveOfMaster, d1);
			} else {
				if (d2 != null) {
					MultiroomApi2.kickoutSlave(d2.ip, d1.ip, null);
					// The static targetUuid is read back by waitForSingleRoom on this path, and
					// discovery sets isSingleRoomReady when that speaker comes back on its own.
					// sourceUuid is the master being left.
					sourceUuid = d2.uuid;
					targetUuid = d1.uuid;
					isSingleRoomPending = true;
					isSingleRoomReady = false;
					List<DeviceInfo> s = Arrays.asList(new DeviceInfo[] { d1 });
					waitForSingleRoom(s, fromSlaveOfMaster, d2);
				}
			}
		}
	}
	
	/**
	 * Supply again data in device list During refresh device time.
	 */
	public void refreshList() {
		// Stale items are swapped for a fresh build from DeviceListAdapter.storeDevices(). The
		// post is skipped while the app is not ready, busy, the store is fetching, or a
		// single-room operation holds isRoomModeBusy, so a skipped refresh is not retried later.
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Nothing is done when the fragment is no longer attached when the post runs.
					if (getActivity() == null)
						return;
					WAApplication app = (WAApplication) getActivity().getApplication();
					if (!app.isAppReady() || WAApplication.busy || UpnpDeviceStore.fetching || isRoomModeBusy)
						return;
					List<DeviceInfo> old = deviceAdapter.getItems();
					dragListView.removeAllViewsInLayout();
					// Master names of the rows about to be dropped are saved in the static
					// deviceNames map before the items change.
					cacheDeviceNames(old);
					deviceAdapter.setItems(deviceAdapter.buildItems(DeviceListAdapter.storeDevices()));
					deviceAdapter.notifyDataSetChanged();
					checkDeviceDiscovery();
				}
			});
		}
	}
	
	/**
	 * With an empty store, the menu device is cleared and a background thread waits for masters.
	 * With devices but no current device, it refreshes the first listed master that is in the
	 * store and the DLNA registry, has a session and is not unavailable, then stops.
	 */
	public void checkDeviceDiscovery() {
		if (isRoomModeBusy) return;
		if (!UpnpDeviceStore.getInstance().hasDevices()) {
			MenuManager.getInstance().setDeviceId(null);
			new Thread() {
				@Override
				public void run() {
					// Counts 1 to 4, so there are four 1-second waits. The thread returns as soon
					// as any master exists.
					int cnt = 0;
					while (cnt <= 3) {
						cnt++;
						try {
							sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						int size = UpnpDeviceStore.getInstance().getMasters().size();
						if (size > 0)
							return;
					}
					Activity activity = getActivity();
					// The add-device screen opens only if the fragment is still attached, no
					// firmware update was stopped, no network setup is running, the pager activity
					// is not paused and the app is ready.
					if (activity != null && !FirmwareUpdater.stopped && !LinkDeviceAddActivity.settingNetwork && !MusicContentPagersActivity.isPaused && ((WAApplication) activity.getApplication()).isAppReady()) {
						Intent intent = new Intent(activity, LinkDeviceAddActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("LinkLoader", "home oncreated");
						activity.startActivity(intent);
					}
				};
			}.start();
		} else {
			if (WAApplication.instance.currentDevice == null && UpnpDeviceStore.getInstance().hasDevices()) {
				List<DeviceInfo> devices = deviceAdapter.getDevices();
				if (devices != null && devices.size() > 0) {
					for (DeviceInfo d : devices) {
						if (d.role.equals("master")) {
							DeviceInfo storeDevice = UpnpDeviceStore.getInstance().get(d.uuid);
							if (storeDevice != null && storeDevice.uuid != null
									&& DlnaDeviceRegistry.getInstance().getDevice(storeDevice.uuid) != null
									&& DeviceTaskManager.getInstance().getSession(storeDevice.uuid) != null
									&& !d.status.isUnavailable()) {
								deviceAdapter.refreshItem(storeDevice, false, false);
								return;
							}
						}
					}
					return;
				}
			}
		}
	}
	
	/**
	 * Builds the float view manager from an anonymous a_2 subclass. Its overrides take a bitmap of
	 * the dragged row, snapshot the devices when a drag starts, and clean up and refresh when the
	 * float view is removed.
	 */
	public a_2 createFloatViewManager(final DragSortListView listView) {
		a_2 manager = new a_2(listView) {
			private Bitmap floatBitmap;
			private ImageView floatImage;
			private TextView floatLabel;
			private FrameLayout floatContainer;
			private ImageView floatBackground;
			private int backgroundColor = Color.BLACK;
			private int shadowColor = -1442840576;
			
			@Override
			public void g(int color) {
				this.backgroundColor = color;
			}
			
			@Override
			public View f(int position) {
				// Converts an adapter position to a visible child index. Example: one header,
				// position 5 and first visible 3 give child 3. A row that is not visible returns
				// null and no float view is made.
				View item = listView.getChildAt(listView.getHeaderViewsCount() + position - listView.getFirstVisiblePosition());
				if (item == null)
					return null;
				item.setPressed(false);
				item.setDrawingCacheEnabled(true);
				// The row is drawn into its drawing cache and copied, so the bitmap outlives the
				// cache, which is turned off right after.
				floatBitmap = Bitmap.createBitmap(item.getDrawingCache());
				item.setDrawingCacheEnabled(false);
				
				// The container and both image views are built once and reused for every later
				// drag.
				if (floatContainer == null) {
					floatContainer = new FrameLayout(listView.getContext());
					floatImage = new ImageView(getActivity());
					floatBackground = new ImageView(getActivity());
					floatContainer.addView(floatBackground);
					floatContainer.addView(floatImage);
					floatBackground.setBackgroundResource(R.drawable.ic_sortview_unknown_bg_black);
					floatContainer.setBackgroundResource(R.drawable.ic_sortview_unknown_bg_black);
				}
				floatImage.setBackgroundColor(backgroundColor);
				floatImage.setPadding(0, 0, 0, 0);
				floatImage.setImageBitmap(floatBitmap);
				
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(item.getWidth(), item.getHeight());
				params.gravity = Gravity.CENTER;
				floatImage.setLayoutParams(params);
				// This colour is set after the one applied above, so the float image ends with the
				// percente_30_white background.
				floatImage.setBackgroundColor(getResources().getColor(R.color.percente_30_white));
				floatBackground.setLayoutParams(params);
				floatContainer.setBackgroundColor(backgroundColor);
				floatContainer.setPadding(0, 0, 0, 0);
				floatContainer.setLayoutParams(new ViewGroup.LayoutParams(item.getWidth(), item.getHeight()));
				return floatImage;	
			}
			
			@Override
			public void a(View floatView) {
				if (floatView instanceof FrameLayout)
					((FrameLayout) floatView).setBackgroundDrawable(null);
				floatBitmap.recycle();
				floatBitmap = null;
				draggedDevice = null;
				dragLineView.clearPoints();
				if (!isOperating) {
					WAApplication.instance.refreshEnabled = true;
					refreshList();
				}
			}
			
			@Override
			public boolean a(int position, int deltaX, int deltaY) {
				deviceAdapter.prepareDrag();
				List<DeviceInfo> items = deviceAdapter.getDevices();
				DeviceInfo[] t = items.toArray(new DeviceInfo[0]);
				devices = new DeviceInfo[t.length];
				for (int i = 0; i < t.length; i++) {
					devices[i] = t[i].copy();
				}
				draggedDevice = devices[position];
				
				// count real devices, ignoring the "end release" placeholder rows
				int matchCount = 0;
				// Stops counting at two, since only "one or more than one" matters. Example: a
				// device plus the "end release first uuid" row gives 1, so the drag is cancelled.
				for (DeviceInfo d : deviceAdapter.getDevices()) {
					if (!d.uuid.equals("end release first uuid") && !d.uuid.equals("end release remain uuid")) {
						matchCount++;
					}
					if (matchCount >= 2) {
						break;
					}
				}
				if (matchCount == 1) {
					dragListView.cancelDrag();
					return true;
				} else if (draggedDevice != null && draggedDevice.status.isUnavailable()) {
					dragListView.cancelDrag();
					deviceAdapter.removeItem(draggedDevice);
					return true;
				} else {
					dragPosition = position;
					isOperating = true;
					WAApplication.instance.refreshEnabled = false;
					return super.a(position, deltaX, deltaY);
				}
			}
		};
		// The manager is configured from the public dragMode, removeEnabled, removeMode and
		// sortEnabled fields, and gets black as the colour the overridden g stores.
		manager.d(R.id.drag_handle_none);
		manager.c(R.id.drag_handle);
		manager.e(R.id.click_remove);
		manager.b(removeEnabled);
		manager.a(sortEnabled);
		manager.a(dragMode);
		manager.b(removeMode);
		manager.g(Color.BLACK);
		manager.a(new a_2.a_3() {
			@Override
			public void a(int pos) {
				// Finds the visible row for the tapped position and clicks its vsong_album view,
				// so the tap runs that view's click handler. The second callback does nothing.
				View v = dragListView.getChildAt(pos - dragListView.getFirstVisiblePosition());
				Log.i("WOCAO", "onSingleTapUp pos..." + pos + " view: " + v);
				if (v != null) {
					View group = v.findViewById(R.id.vsong_album);
					if (group != null)
						group.performClick();
				}
			}
			
			@Override
			public void b(int pos) {}
		});
		return manager;	
	}
	
	/**
	 * Scans the visible children from last to first. Each child's first child carries a
	 * DeviceViewHolder tag, and that inner group is returned when its uuid matches. Any exception,
	 * such as a row with another kind of tag, is swallowed so the scan goes on. Returns null when
	 * the row is off screen.
	 */
	private ViewGroup findGroupView(String uuid) {
		int count = dragListView.getLastVisiblePosition() - dragListView.getFirstVisiblePosition();
		int start = 0;
		for (int i = count; i >= start; i--) {
			try {
				ViewGroup group = (ViewGroup) dragListView.getChildAt(i);
				if (group != null) {
					group = (ViewGroup)group.getChildAt(0);
					if (group != null) {
						DeviceListAdapter.DeviceViewHolder holder = (DeviceListAdapter.DeviceViewHolder) group.getTag();
						if (holder.uuid.equals(uuid))
							return group;
					}
				}
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * Static, so these values are shared by every instance of the fragment and outlive it.
	 * cacheDeviceNames fills deviceNames with master names keyed by uuid.
	 */
	public static Map<String, String> deviceNames = new HashMap<String, String>();
	public static Map<String, String> deviceAliases = new HashMap<String, String>();
	/**
	 * isRoomModeBusy blocks refreshList and checkDeviceDiscovery during a single-room operation.
	 * joinGroup sets it and waitForSingleRoom clears it.
	 */
	public static boolean isSyncing = false, isGrouping = false, isRoomModeBusy = false;
	public static boolean isSingleRoomPending = false, isSingleRoomReady = false;
	public static String sourceUuid = "", targetUuid = "";
	
	/**
	 * Polls on a Timer thread. The first check comes after 3 s and then every 2 s, and it gives up
	 * after 40 s, so there are at most about 19 checks. Each tick is posted to the handler.
	 */
	private void waitForSingleRoom(final List<DeviceInfo> slaves, final boolean fromSlaveOfMaster, final DeviceInfo slaveMaster) {
		String loadingMsg = ResourceUtils.getString("devicelist_Please_wait");
		WAApplication.instance.showLoading(getActivity(), true, loadingMsg);
		final long startTime = System.currentTimeMillis();
		final Timer timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				// The UI work runs on the handler's thread, as in pollMasterJoin.
				handler.post(new Runnable() {
					@Override
					public void run() {
						long endTime = System.currentTimeMillis();
						if ((endTime - startTime) >= 40000) {
							timer.cancel();
							isRoomModeBusy = false;
							refreshList();
							WAApplication.instance.showLoading(getActivity(), false, null);
							WAApplication.instance.showToast(getActivity(), true, ResourceUtils.getString("devicelist_Single_room_mode_timed_out__refresh_system"));
							isOperating = false;
							WAApplication.instance.refreshEnabled = true;
						} else {
							boolean singleSuccess = false;
							// When a master releases all its slaves, success means at least one
							// released slave has come back into the store, since joinGroup removed
							// each of them.
							if (fromSlaveOfMaster) {
								for (DeviceInfo slave : slaves) {
									if (UpnpDeviceStore.getInstance().get(slave.uuid) != null) {
										singleSuccess = true;
										break;
									}
								}
							} else {
								// When one slave is released, joinGroup sets the pending flag and
								// the ready flag must come from elsewhere. Then the target leaves
								// the cache, and under the store lock a missing store entry is
								// rebuilt from the static devices map as a standalone master.
								if (isSingleRoomPending && isSingleRoomReady) {
									DeviceItemCache.getInstance().remove(targetUuid);
									UpnpDeviceStore.getInstance().lock();
									if (UpnpDeviceStore.getInstance().get(targetUuid) == null) {
										DeviceInfo slave1 = slaves.get(0);
										DeviceInfo newDevice = UpnpDeviceStore.devices.get(slave1.uuid);
										if (newDevice != null) {
											slave1.ip = newDevice.ip;
											slave1.role = "master";
											slave1.masterUuid = "";
											slave1.masterName = "";
											slave1.status.setGroupMode(1);
											slave1.status.groupMode = slave1.statusMode;
											UpnpDeviceStore.getInstance().put(slave1.uuid, slave1);
										}
									}
									UpnpDeviceStore.getInstance().unlock();
									singleSuccess = true;
								}
							}
							// Success and timeout end the same way: the timer stops, the busy and
							// operating flags clear, refresh is enabled again, the list rebuilt
							// and the loading dialog replaced by a toast.
							if (singleSuccess) {
								timer.cancel();
								isRoomModeBusy = false;
								refreshList();
								WAApplication.instance.showLoading(getActivity(), false, null);
								WAApplication.instance.showToast(getActivity(), true, ResourceUtils.getString("devicelist_Single_room_mode_successful"));
								isOperating = false;
								WAApplication.instance.refreshEnabled = true;
								// After a single slave leaves, a master with no cached slaves left
								// is told to ungroup.
								if (!fromSlaveOfMaster && slaveMaster != null) {
									List<DeviceInfo> s = DeviceItemCache.getInstance().getSlavesOf(slaveMaster.uuid);
									if (s == null || s.size() == 0) {
										MultiroomApi.ungroup(slaveMaster, null);
									}
								}
							}
							// Runs on every tick that has not timed out. The printed value is how
							// long this tick's work took, in milliseconds.
							WAApplication.instance.progressTimer.reset();
							long current = System.currentTimeMillis();
							System.out.println("实际耗时(ms) " + (current - endTime));
						}
					}
				});
			}
		}, 3000, 2000);
	}
	
	/**
	 * Sends the master's current volume to the slave.
	 */
	private void syncGroupDevice(DeviceInfo device, DeviceInfo slave) {
		int volume = device.playStatus.getVolume();
		MultiroomApi2.setSlaveVolume(device, slave, volume);
	}
	
	/**
	 * device is the dragged master and slave is the target group's master. The target's network
	 * key is fetched and stored in its status before connecting. A failure ends the operation like
	 * a timeout: refresh, a timed-out toast, and the flags released.
	 */
	private void connectAndJoin(final DeviceInfo device, final DeviceInfo slave) {
		String loading = ResourceUtils.getString("devicelist_Please_wait");
		WAApplication.instance.showLoading(getActivity(), true, loading);
		MultiroomApi2.getNetworkSecurity(slave, new MultiroomApi2.NetworkSecurityCallback() {
			@Override
			public void onSuccess(String psk, String authentication) {
				slave.status.password = psk;
				Logger.log("MUZO-UI", "wlanConnectAp WifiChannel: " + slave.status.wifiChannel);
				// With a Wi-Fi channel of "0", the target's full status is fetched by IP and
				// replaces its status object before connecting.
				if (slave.status.wifiChannel.equals("0")) {
					DeviceCommands.getDeviceStatusExByIp(slave.ip, new DeviceCommands.DeviceStatusCallback() {
						@Override
						public void onResult(String ip, DeviceStatus status) {
							slave.status = status;
							Log.i("AUDIOPROAUDIOPRO", "主音箱加组1");
							DeviceConnector.connectMasterAp(device, slave);
							pollMasterJoin(device, slave);
						}
						
						@Override
						public void onError(Throwable error) {
							isPolling = false;
							refreshList();
							WAApplication.instance.showLoading(getActivity(), false, null);
							WAApplication.instance.showToast(getActivity(), true, ResourceUtils.getString("devicelist_Multi_room_mode_timed_out__refresh_system"));
							isOperating = false;
							WAApplication.instance.refreshEnabled = true;
						}
					});
				} else {
					Log.i("AUDIOPROAUDIOPRO", "主音箱加组2");
					DeviceConnector.connectMasterAp(device, slave);
					pollMasterJoin(device, slave);
				}
			}

			@Override
			public void onError(Throwable error) {
				isPolling = false;
				refreshList();
				WAApplication.instance.showLoading(getActivity(), false, null);
				WAApplication.instance.showToast(getActivity(), true, ResourceUtils.getString("devicelist_Multi_room_mode_timed_out__refresh_system"));
				isOperating = false;
				WAApplication.instance.refreshEnabled = true;
			}
		});
	}

	/**
	 * device is the dragged slave, slave its current master, and slave2 the new target master. The
	 * target's key is stored, the move is requested through connectMultiroomAp, and pollMasterJoin
	 * then waits for the dragged device to show up in the target's slave list.
	 */
	private void connectSlave(final DeviceInfo device, final DeviceInfo slave, final DeviceInfo slave2) {
		String loading = ResourceUtils.getString("devicelist_Please_wait");
		WAApplication.instance.showLoading(getActivity(), true, loading);
		MultiroomApi2.getNetworkSecurity(slave2, new MultiroomApi2.NetworkSecurityCallback() {
			@Override
			public void onSuccess(String psk, String authentication) {
				slave2.status.password = psk;
				Log.i("AUDIOPROAUDIOPRO", "子音箱加组");
				DeviceConnector.connectMultiroomAp(device, slave, slave2);
				pollMasterJoin(device, slave2);
			}
			
			@Override
			public void onError(Throwable error) {
				isPolling = false;
				refreshList();
				WAApplication.instance.showLoading(getActivity(), false, null);
				WAApplication.instance.showToast(getActivity(), true, ResourceUtils.getString("devicelist_Multi_room_mode_timed_out__refresh_system"));
				isOperating = false;
				WAApplication.instance.refreshEnabled = true;
			}
		});
	}
	
	/**
	 * Public drag settings passed to the float view manager in createFloatViewManager. dragEnabled
	 * is applied in initDragViews.
	 */
	public int dragMode = 2;
	public boolean removeEnabled = false;
	public int removeMode = 1;
	public boolean sortEnabled = true;
	public boolean dragEnabled = true;
	/**
	 * True from the start of a drag until the command it started succeeds or times out. While it
	 * is set, device add and remove events skip the refresh, and removing the float view skips its
	 * refresh.
	 */
	private boolean isOperating = false;
	/**
	 * Keeps each poller to one slave-list request in flight. Timer ticks do nothing while it is
	 * set, and every callback path clears it.
	 */
	boolean isPolling = false;
	
	private void pollMasterJoin(final DeviceInfo device, final DeviceInfo slave) {
		String loadingMsg = ResourceUtils.getString("devicelist_Please_wait");
		WAApplication.instance.showLoading(getActivity(), true, loadingMsg);
		WAApplication.instance.refreshEnabled = false;
		Log.v("toPosition", device.masterUuid+" ===="+slave.uuid);
		// Marks the dragged device in the snapshot as a slave of the target, so the redrawn list
		// shows the new grouping while the devices reconnect.
		for (int j = 0; j < devices.length; j++) {
			DeviceInfo d = devices[j];
			if (d.uuid.equals(device.uuid)) {
				d.role = "slave";
				d.masterUuid = slave.uuid;
				d.masterName = slave.name;
				break;
			}
		}
		final List<DeviceInfo> items = deviceAdapter.buildItems(Arrays.asList(devices));
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					List<DeviceInfo> old = deviceAdapter.getItems();
					dragListView.removeAllViewsInLayout();
					cacheDeviceNames(old);
					deviceAdapter.setItems(items);
					deviceAdapter.notifyDataSetChanged();
					checkDeviceDiscovery();
				}
			});
			final Timer timer = new Timer();
			final long startTime = System.currentTimeMillis();
			// First tick after 3 s, then every 5 s, with a 35 s limit. The poll ticks are at 3, 8,
			// 13, 18, 23, 28 and 33 s, so there are at most seven requests, and the tick at 38 s
			// times out. Each tick posts its work to the handler.
			timer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					handler.post(new Runnable() {
						@Override
						public void run() {
							long endTime = System.currentTimeMillis();
							if ((endTime - startTime) >= 35000) {
								timer.cancel();
								isPolling = false;
								refreshList();
								WAApplication.instance.showLoading(getActivity(), false, null);
								WAApplication.instance.showToast(getActivity(), true, ResourceUtils.getString("devicelist_Multi_room_mode_timed_out__refresh_system"));
								isOperating = false;
								WAApplication.instance.refreshEnabled = true;
							} else if (!isPolling) {
								isPolling = true;
								MultiroomApi2.getSlaveList(slave, new MultiroomApi2.SlaveListCallback() {
									@Override
									public void onSlavesLoaded(List<DeviceInfo> slaves) {
										boolean multiSuccess = false;
										DeviceInfo slaveDest = null;
										for (int i = 0; i < slaves.size(); i ++) {
											slaveDest = slaves.get(i);
											if (slaveDest.uuid.equals(device.uuid)) {
												multiSuccess = true;
												break;
											}
										}
										// Success means the target master lists the dragged
										// device. Its record goes into the cache, and with
										// AppConfig.autoSyncVolume it takes the master's volume,
										// locally and through syncGroupDevice.
										if (multiSuccess) {
											timer.cancel();
											boolean autoSync = AppConfig.autoSyncVolume;
											
											DeviceItemCache.getInstance().put(slaveDest.uuid, slaveDest);
											if (autoSync)
												slaveDest.playStatus.setVolume(slave.playStatus.getVolume());
											UpnpDeviceStore.getInstance().put(slaveDest.uuid, slaveDest);
											UpnpDeviceStore.getInstance().remove(slaveDest.uuid);
											if (autoSync)
												syncGroupDevice(slave, slaveDest);
											refreshList();
											WAApplication.instance.showLoading(getActivity(), false, null);
											WAApplication.instance.showToast(getActivity(), true, ResourceUtils.getString("devicelist_Multi_room_mode_successful"));
											isOperating = false;
											WAApplication.instance.refreshEnabled = true;
										}
										isPolling = false;
									}
									
									@Override
									public void onError(Throwable error) {
										// A failed request only clears isPolling, so the next tick
										// asks again until the time limit.
										refreshList();
										isPolling = false;
									}
								});
							}
						}
					});
				}
			}, 3000, 5000);
		}
	}
	
	/**
	 * Grouping in non-master mode works through mask states, against the dragged device's master
	 * or, without one, the device whose stored address is the speaker hotspot. A masked row
	 * dropped on a master or an unmasked slave is sent to maskDevice. An unmasked row dropped on
	 * "end release" is sent to unmaskDevice. Everything else only shows the cancel hint.
	 * Exceptions, such as a missing master record, are ignored.
	 */
	private void handleDragUi(int from, int to, boolean drop) {
		// Reset on each hover, so only a drop that starts a command leaves it true.
		isOperating = false;
		try {
			// Nothing is done without a dragged device, or for a non-slave row whose IP is the
			// speaker hotspot.
			if (draggedDevice == null || (!draggedDevice.role.equals("slave") && draggedDevice.ip.equals(ServerSettings.speakerHotspot()))) {
				return;
			}
				
			String virtualSlaveUuid = draggedDevice.masterUuid;
			if (TextUtils.isEmpty(virtualSlaveUuid)) {
				for (Map.Entry<String, String> e : UpnpDeviceStore.uuidToAddress.entrySet()) {
					if (e.getValue() != null && e.getValue().equals(ServerSettings.speakerHotspot())) {
						virtualSlaveUuid = e.getKey();
						break;
					}
				}
			}
			
			DeviceInfo toDevice = devices[to];

			DeviceInfo virtualSlave = UpnpDeviceStore.getInstance().get(virtualSlaveUuid);
			
			String dragNickName = virtualSlave.name;
			String dragUuid = virtualSlave.uuid;
			
			String dropHint = dragCancelText;
			if (draggedDevice.maskState.equals("mask")) {
				if (toDevice.role.equals("master")) {
					dropHint = syncText;
					if (drop) {
						isOperating = true;
						maskDevice(draggedDevice, virtualSlave);
					}
				} else if (toDevice.role.equals("slave")) {
					if (toDevice.maskState.equals("unmask")) {
						dropHint = syncText;
						if (drop) {
							isOperating = true;
							maskDevice(draggedDevice, virtualSlave);
						}						
					}
				}
			} else if (draggedDevice.maskState.equals("unmask")) {//slave
				Log.v("dragdrop", "from unmask --->"+toDevice.role);
				if (toDevice.role.equals("end release")) {
					dropHint = singleModeText;
					if (drop) {
						isOperating = true;
						unmaskDevice(draggedDevice, virtualSlave);
					}
				}
			}
			if (!drop) {
				if (AppConfig.useSortHighlight) {
					showDragHintAndHide(dropHint, dragNickName);
				} else {
					showDragHint(dropHint, dragNickName);
				}
				updateDragLines(to, dropHint, dragNickName, dragUuid);
			}
		} catch (Exception e) {
		}
	}
	
	private void unmaskDevice(final DeviceInfo selectedDevice, final DeviceInfo virtualSlave) {
		// Sends maskSlave for the selected device's IP to its master. pollJoinState with
		// needUnmask true then waits for the device to be listed as "mask".
		MultiroomApi2.maskSlave(virtualSlave.ip, selectedDevice.ip, null);
		pollJoinState(selectedDevice, virtualSlave, true);
	}
	
	private void maskDevice(final DeviceInfo selectedDevice, final DeviceInfo targetMaster) {
		// Sends unmaskSlave for the selected device's IP to the master. pollJoinState with
		// needUnmask false then waits for the device to be listed as "unmask".
		MultiroomApi2.unmaskSlave(targetMaster.ip, selectedDevice.ip, null);
		pollJoinState(selectedDevice, targetMaster, false);
	}
	
	private void pollJoinState(final DeviceInfo selectedDevice, final DeviceInfo virtualSlave, final boolean needUnmask) {
		String loadingMsg = ResourceUtils.getString("devicelist_Please_wait");
		WAApplication.instance.showLoading(getActivity(), true, loadingMsg);
		WAApplication.instance.refreshEnabled = false;
		
		// Flips the mask state of the selected device in the snapshot, so the redrawn list shows
		// the expected result while polling.
		for (int j = 0; j < devices.length; j++) {
			DeviceInfo d = devices[j];
			if (d.uuid.equals(selectedDevice.uuid)) {
				d.role = "slave";
				if (selectedDevice.maskState.equals("mask")) {
					d.maskState = "unmask";
				} else {
					d.maskState = "mask";
				}
				break;
			}
		}
		
		final List<DeviceInfo> items = deviceAdapter.buildItems(Arrays.asList(devices));
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					List<DeviceInfo> old = deviceAdapter.getItems();
					dragListView.removeAllViewsInLayout();
					cacheDeviceNames(old);
					deviceAdapter.setItems(items);
					deviceAdapter.notifyDataSetChanged();
					checkDeviceDiscovery();
				}
			});
			final Timer timer = new Timer();
			final long startTime = System.currentTimeMillis();
			// First tick after 1 s, then every 3 s, with a 15 s limit: polls at 1, 4, 7, 10 and 13
			// s, and the tick at 16 s times out. The timeout toast names single-room mode when
			// unmasking and multiroom mode otherwise.
			timer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					handler.post(new Runnable() {
						@Override
						public void run() {
							boolean isTimeout = (System.currentTimeMillis() - startTime) >= 15000;
							Log.d("wlanConnectAp", " isChecking ... isTimeout ? " + isTimeout);
							if (isTimeout) {
								timer.cancel();
								isPolling = false;
								refreshList();
								WAApplication.instance.showLoading(getActivity(), false, null);
								if (needUnmask) {
									WAApplication.instance.showToast(getActivity(), true, ResourceUtils.getString("devicelist_Single_room_mode_timed_out__refresh_system"));
								} else {
									WAApplication.instance.showToast(getActivity(), true, ResourceUtils.getString("devicelist_Multi_room_mode_timed_out__refresh_system"));
								}
								isOperating = false;
								WAApplication.instance.refreshEnabled = true;
							} else if (!isPolling) {
								isPolling = true;
								MultiroomApi2.getSlaveList(virtualSlave, new MultiroomApi2.SlaveListCallback() {
									@Override
									public void onSlavesLoaded(List<DeviceInfo> slaves) {
										boolean multiSuccess = false;
										DeviceInfo slaveDest = null;
										for (int i = 0; i < slaves.size(); i ++) {
											slaveDest = slaves.get(i);
											// Success needs both the selected uuid and the
											// expected mask state in the master's slave list. The
											// loop's last item is used only when one matched.
											if (needUnmask) {
												if (slaveDest.uuid.equals(selectedDevice.uuid) && slaveDest.maskState.equals("mask")) {
													multiSuccess = true;
													break;
												}
											} else {
												if (slaveDest.uuid.equals(selectedDevice.uuid) && slaveDest.maskState.equals("unmask")) {
													multiSuccess = true;
													break;
												}
											}
										}
										if (multiSuccess) {
											// On success the listed record is tied to the master
											// and cached, the stored record takes its mask state,
											// and the current device is cleared before the list is
											// rebuilt.
											slaveDest.masterUuid = virtualSlave.uuid;
											slaveDest.masterName = virtualSlave.name;
											timer.cancel();
											DeviceItemCache.getInstance().put(slaveDest.uuid, slaveDest);

											DeviceInfo slaveDest2 = UpnpDeviceStore.getInstance().get(slaveDest.uuid);
											if (slaveDest2 != null)
												slaveDest2.maskState = slaveDest.maskState;
											WAApplication.instance.currentDevice = null;
											refreshList();
											WAApplication.instance.showLoading(getActivity(), false, null);
											if (needUnmask) {
												WAApplication.instance.showToast(getActivity(), true, ResourceUtils.getString("devicelist_Single_room_mode_successful"));												
											} else {
												WAApplication.instance.showToast(getActivity(), true, ResourceUtils.getString("devicelist_Multi_room_mode_successful"));
											}
											isOperating = false;
											WAApplication.instance.refreshEnabled = true;
										}
										isPolling = false;
									}
									
									@Override
									public void onError(Throwable error) {
										// A failed request only clears isPolling, so the next tick
										// retries until the time limit.
										isPolling = false;
									}
								});
							}
						}
					});
				}

			}, 1000, 3000);
		}
	}
	
	private void loadIcons() {
		if (fabriqIcon == null) {
			fabriqIcon = ResourceUtils.getDrawable(WAApplication.instance, 0, "devicemanage_devicelist_fabriq_002");
		}
		if (fabrIcon == null) {
			fabrIcon = ResourceUtils.getDrawable(WAApplication.instance, 0, "devicemanage_devicelist_fabr002");
		}
	}
	
	/**
	 * Returns null when tinting is disabled, and callers skip the tint in that case. The pressed
	 * state is listed first, because the first matching state wins. Pressed is always gray, and
	 * the default is white, or gray when disabled.
	 */
	public ColorStateList buildTextColors(boolean disabled) {
		ColorStateList ret = null;
		if (!AppFlags.isTintDisabled) {
			int c1, c2;
			if (disabled) {
				c1 = resources.getColor(R.color.gray);
				c2 = resources.getColor(R.color.gray);
			} else {
				c1 = resources.getColor(R.color.gray);
				c2 = resources.getColor(R.color.white);
			}
			int[] colors = new int[]{c1, c2};
			int[][] states = new int[2][];
			states[0] = new int[] {
				android.R.attr.state_pressed
			};
			states[1] = new int[]{
			};
			ret = new ColorStateList(states, colors);
		}
		return ret;
	}
	
	/**
	 * A volume of 0 gives an all-gray thumb and anything above gives the normal colours.
	 * setThumbTintList is used only on API 21 and up. Progress is not updated while the user holds
	 * the bar, so incoming updates don't fight the touch.
	 */
	public void updateVolumeBar(DeviceListAdapter.DeviceViewHolder holder, int volume) {
		if (holder.volumeBar == null)
			return;
		loadIcons();
		if (holder.volumeLayout != null) {
			if (volume > 0) {
				if (Build.VERSION.SDK_INT >= 21) {
					ColorStateList colors = buildTextColors(false);
					if (colors != null)
						holder.volumeBar.setThumbTintList(colors);
				}
			} else {
				if (Build.VERSION.SDK_INT >= 21) {
					ColorStateList colors = buildTextColors(true);
					if (colors != null)
						holder.volumeBar.setThumbTintList(colors);
				} 
			}
		}
		if (!holder.volumeBar.isPressed()) {
			holder.volumeBar.setProgress(volume);
		}
	}
	
	/**
	 * Records master names by uuid before the list items are swapped. Nulls and both "end release"
	 * placeholder rows are skipped, and a repeated uuid keeps the newest name.
	 */
	public void cacheDeviceNames(List<DeviceInfo> list) {
		for (int i = 0; i < list.size(); i++) {
			DeviceInfo t = list.get(i);
			if (t == null || t.uuid == null || t.uuid.equals("end release remain uuid") || t.uuid.equals("end release first uuid"))
				continue;
			if (t.role.equals("master"))
				deviceNames.put(t.uuid, t.name);
		}
	}

	/**
	 * Events are sorted by type. A player event refreshes only for the blurred-cover type and then
	 * returns. A playback event updates the play-all label. Device added or removed events rebuild
	 * the list unless an operation is running. A status update only re-binds the adapter. The drag
	 * UI types update one visible row in place.
	 */
	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		if (data != null) {
			if (data instanceof PlayerEvent) {
				PlayerEvent playerEvent = (PlayerEvent) data;
				PlayerEventType type = playerEvent.getType();
				if (type == PlayerEventType.TYPE_UPDATE_COVER_COMMON_BLURBG) {
					refreshList();
				}
				return;
			} else if (data instanceof PlaybackEvent) {
				PlaybackEvent event = (PlaybackEvent) data;
				// true while a speaker plays: the label then offers to pause all
				if (event.getState()) {
					setPlayAllText(false);
				} else {
					setPlayAllText(true);
				}
			} else if (data instanceof EventTypes.DataRefreshEvent) {
				onUpdateEmpty();
			}
			if (data instanceof DeviceUpdateEvent) {
				DeviceUpdateEvent event = (DeviceUpdateEvent) data;
				UpdateInfo info = event.getInfo();
				if (info.type.equals("Action_Slave_Added")) {
					if (!isOperating)
						refreshList();
				} else if (info.type.equals("Action_Slave_Removed")) {
					if (!isOperating)
						refreshList();
				} else if (info.type.equals("Action_Device_Added")) {
					if (!isOperating)
						refreshList();
				} else if (info.type.equals("Action_Device_Removed")) {
					if (!isOperating)
						refreshList();
				} else if (info.type.equals("Update_Firmware_Fabriq")) {
				} else if (info.type.equals("hide_group_devices_status")) {
				} else if (info.type.equalsIgnoreCase("Action_Update_DragUI_Group_Volume")) {
				} else if (info.type.equals("Action_Device__Update_Status")) {
					if (handler != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (deviceAdapter != null) 
									deviceAdapter.notifyDataSetChanged();
							}
						});
					}
				} else {
					// The update payload is cast to DragUpdateEvent, and events with an empty uuid
					// are ignored.
					if (info.type.equals("Action_Update_DragUI_All") || info.type.equals("Action_Update_DragUI_Volume") || info.type.equals("Action_Update_DragUI_Version") || info.type.equals("Action_Update_DragUI_Battery") || info.type.equals("Action_Update_DragUI_AlbumInfo") || info.type.equals("Action_Update_DragUI_Channel")) {
						DragUpdateEvent dragUpdate = (DragUpdateEvent)event.getData();
						final String uuid = dragUpdate.uuid;
						if (uuid != null && uuid.length() > 0) {
							final DragUpdateEvent dragUpdate0 = dragUpdate;
							final UpdateInfo info0 = info;
							if (handler != null) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										// Walks the visible children and stops at the first null
										// child or item. Rows without a view holder are skipped.
										// The matching row's device comes from the store, or from
										// the cache when the store lacks it, and its visible child
										// index is passed as the position.
										int count = dragListView.getLastVisiblePosition() - dragListView.getFirstVisiblePosition();
										for (int i = 0; i <= count; i++) {
											try {
												ViewGroup group = (ViewGroup) dragListView.getChildAt(i);
												if (group == null)
													break;
												View item = group.getChildAt(0);
												if (item == null)
													break;
												if (!(item.getTag() instanceof DeviceListAdapter.DeviceViewHolder))
													continue;
												DeviceListAdapter.DeviceViewHolder holder = (DeviceListAdapter.DeviceViewHolder) item.getTag();
												if (holder != null && holder.uuid.equals(uuid)) {
													DeviceInfo device = UpnpDeviceStore.getInstance().get(uuid);
													if (device == null)
														device = DeviceItemCache.getInstance().get(uuid);
													if (device != null) {
														updateDragItem(dragUpdate0, info0.type, i, holder, device);
													}
													break;
												}
											} catch (Exception e) {
											}
										}
									}
								});
							}
						}
					}
				} 
			}
		}
	}
	
	/**
	 * Each update type goes to its own adapter updater. A volume update outside master mode only
	 * moves the bar, using the event value cast to Integer. Any other type re-binds all fields,
	 * including album info.
	 */
	public void updateDragItem(DragUpdateEvent dragUpdate, String type, int position, DeviceListAdapter.DeviceViewHolder holder, DeviceInfo item) {
		if (deviceAdapter != null) {
			if (type.equals("Action_Update_DragUI_All")) {
				deviceAdapter.updateFields(holder, item, position, false);
			} else if (type.equals("Action_Update_DragUI_AlbumInfo")) {
				deviceAdapter.updateFields(holder, item, position, true);
			} else if (type.equals("Action_Update_DragUI_Volume")) {
				if (WAApplication.instance.isMasterMode)
					deviceAdapter.updateVolume(holder, item, position);
				else {
					updateVolumeBar(holder, ((Integer)dragUpdate.value).intValue());
				}
			} else if (type.equals("Action_Update_DragUI_Version")) {
				deviceAdapter.updateVersion(holder, item, position);
			} else if (type.equals("Action_Update_DragUI_Battery")) {
				deviceAdapter.updateBattery(holder, item, position);
			} else if (type.equals("Action_Update_DragUI_Channel")) {
				deviceAdapter.updateChannel(holder, item, position);
			} else {
				deviceAdapter.updateFields(holder, item, position, true);
			}
		}
	}
	
	private static boolean firstRun = true;

	private DragSortListView dragListView;
	private DragLineView dragLineView;
	private a_2 floatViewManager;
	
	private void initDragViews() {
		dragLineView = (DragLineView) rootView.findViewById(R.id.vdslv_lines);
		dragListView = (DragSortListView) rootView.findViewById(R.id.vdslv);
		// With drag turned off in AppConfig, no float view manager is made. Otherwise the same
		// manager serves as both the float view manager and the touch listener.
		if (AppConfig.dragDisabled) {
			dragListView.setDragEnabled(false);
		} else {
			floatViewManager = createFloatViewManager(dragListView);
			dragListView.setFloatViewManager(floatViewManager);
			dragListView.setOnTouchListener(floatViewManager);
			dragListView.setDragEnabled(dragEnabled);
		}
		dragListView.setSwitchItemNow(false);
		// The padding is in raw pixels, so it is the same pixel size on every screen density.
		dragListView.setPadding(10, 10, 10, 10);
	}
	
	/**
	 * Called from update() for data-refresh events, and it does nothing.
	 */
	@Override
	public void onUpdateEmpty() {
	}
	
}

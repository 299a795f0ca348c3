/*
 * Lets the user rename the app's current device by picking a preset name or typing one, then sends
 * the name to the device and records it locally. onCreate reads the intent extras, builds the name
 * list and builds the input dialog. Picks reach selectedName through nameListener, and the done
 * button runs onDoneClicked, then submitName, then renameDevice or renameSlaveDevice. Both rename
 * paths end in finishAliasEdit. With a non-blank fromWPS extra, finishAliasEdit queries a login
 * status and returns it with result code 2; otherwise it just leaves the screen. The two rename
 * paths share retryCount, and two CountDownTimers end a request or status query that has no
 * answer.
 */
package com.galsaza.view.pagesdevcenter;

import app.theme.AppConfig;
import app.theme.AppFlags;
import app.theme.ThemeColors;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.oeaudio.oeplayer.R;

import com.skin.ResourceUtils;
import com.galsaza.action.alexa.AlexaAction;
import com.galsaza.action.DeviceAliasDao;
import com.galsaza.action.MultiroomApi2;
import com.galsaza.action.style.StatusBarStyler;
import com.galsaza.app.WAApplication;
import com.galsaza.app.ActivityStack;
import com.galsaza.menu.AliasListAdapter;
import com.galsaza.model.alexa.AlexaResult;
import com.galsaza.model.DeviceInfo;
import com.galsaza.service.DeviceItemCache;
import com.galsaza.service.UpnpDeviceStore;
import com.galsaza.utils.ActivityUtils;
import com.galsaza.utils.NameValidator;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.ViewUtils;
import com.galsaza.utils.http.EmptyCallback;
import com.galsaza.view.dialog.ConfirmDialog2;
import com.galsaza.view.dialog.SimpleInputDialog;
import com.galsaza.view.pagesmsccontent.dueros.auth.DuerosAuth;
import com.galsaza.view.pagesmsccontent.dueros.model.AccessTokenInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Pushed onto ActivityStack in onCreate and popped again by finishWithTransition.
 */
public class AliasSettingActivity extends Activity {

	/**
	 * Refreshed from WAApplication in onCreate and onResume and read by finishAliasEdit,
	 * onDoneClicked and startAlexaOrFinish; setupViews and submitName read
	 * WAApplication.instance.currentDevice directly instead.
	 */
	public static DeviceInfo currentDevice;
	RelativeLayout contentLayout;
	/**
	 * Holds resource keys, not display text; each entry is resolved with ResourceUtils.getString
	 * before it is compared or shown.
	 */
	String[] defaultNames;
	ListView deviceListView;
	ImageView cancelButton;
	Button backButton;
	TextView moreButton;
	TextView titleView = null;
	View headerView;

	// 界面刷新Handler
	private Handler handler = new Handler();

	// 设备别名存储对象
	DeviceAliasDao deviceStore = new DeviceAliasDao();

	SimpleInputDialog simpleNameDialog;
	/**
	 * A value that is non-blank after trimming hides the back and cancel buttons, changes header
	 * colours, swallows the back key, and makes finishAliasEdit run the login query instead of
	 * closing.
	 */
	public String wpsSource = "";
	private Resources resources = null;
	/**
	 * Shared by renameDevice and renameSlaveDevice, so failures in either path add to the same
	 * count.
	 */
	private int retryCount = 0;
	/**
	 * Attempts continue while retryCount is at most 3: counts 0, 1, 2 and 3 each send a request,
	 * and once the fourth failure raises it to 4 the next call gives up.
	 */
	private final int maxRetries = 3;
	private boolean pendingFlag = false;
	/**
	 * Only set when fromWPS is absent, so an intent carrying both extras leaves this false.
	 */
	private boolean fromOption = false; // 来自选项界面标记
	/**
	 * Stays null until a row is picked or a custom name is added; a null value makes onDoneClicked
	 * end the edit without sending anything.
	 */
	private String selectedName = null; // 手机端选择结果
	ConfirmDialog2 nameDialog;
	AliasListAdapter aliasAdapter;

	// 手机端选择结果变化回调
	AliasListAdapter.SelectionListener nameListener = new AliasListAdapter.SelectionListener() {
		@Override
		public void onSelected(int position, String value) {
			// Only the value is kept; the custom-name dialogs also call this directly, with
			// position 1 or -1.
			selectedName = value;
		}

		@Override
		public void onDuplicate(int position, String value) {
			// 提示名称已存在
			WAApplication.instance.showToast(AliasSettingActivity.this, true,
					ResourceUtils.getString("adddevice_Name_exists"));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before setupViews, which looks up every view by id.
		setContentView(R.layout.act_device_rename);

		currentDevice = WAApplication.instance.currentDevice;// 记录当前设备信息

		// 解析来源参数（是否 WPS 流程）
		Intent intent = getIntent();
		// fromWPS is checked first and wins over fromOption.
		if (null != intent) {
			if (intent.hasExtra("fromWPS")) {
				wpsSource = intent.getStringExtra("fromWPS");
			} else if (intent.hasExtra("fromOption")) {
				fromOption = true;
			}
		}
		Log.i("ALIAS", "SETTING fromWPS: " + wpsSource);

		// 初始化视图与事件，然后创建输入名称对话框
		setupViews();
		// Order matters: setupViews creates aliasAdapter and the views that the listeners and
		// dialog callbacks use. showNameDialog only builds the dialog that a click on row 0 opens,
		// and it also runs applyStyle.
		bindListeners();
		showNameDialog();

		// 放入页面栈
		ActivityStack.getInstance().push(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 刷新当前设备信息引用
		currentDevice = WAApplication.instance.currentDevice;
	}

	/**
	 * Nulling setDeviceNameTimer means any later renameDevice call runs without the 15 second
	 * timeout. The timeout's own onFinish also ends up here.
	 */
	private void finishAliasEdit() {
		// 取消设置超时定时器
		if (setDeviceNameTimer != null) {
			setDeviceNameTimer.cancel();
			setDeviceNameTimer = null;
		}
		// Without device status the edit neither finishes nor continues.
		if (currentDevice.status == null)
			return;
		// In the fromWPS flow the login query (or a direct close) follows; otherwise the screen
		// slides out at once.
		if (wpsSource != null && !wpsSource.trim().equals("")) {
			startAlexaOrFinish();
		} else {
			finishWithTransition();
		}

	}

	/**
	 * 初始化设备别名相关UI控件， 条目加载与状态初始化
	 */
	public void setupViews() {
		// Kept for the dimension lookups in applyStyle.
		resources = WAApplication.instance.getResources();
		contentLayout = (RelativeLayout) findViewById(R.id.vcontent);

		// 标题栏
		headerView = findViewById(R.id.vheader);
		backButton = (Button) findViewById(R.id.btn_back);
		titleView = (TextView) findViewById(R.id.vtitle);
		titleView.setText(ResourceUtils.getString("adddevice_Name_Device"));
		moreButton = (TextView) findViewById(R.id.vmore);

		// 取消别名编辑
		cancelButton = (ImageView) findViewById(R.id.valias_editor_cancel);

		// 预设别名列表
		deviceListView = (ListView) findViewById(R.id.vlist);
		defaultNames = ResourceUtils.getStringArray("devicemanage_devicerename_list_002");

		// 获取当前已经使用过的别名，屏蔽到选择列表中
		Set<String> takenNames = new HashSet<String>(20);
		// Nothing is ever added, so keySet passed to setSelectedNames is empty.
		SortedSet<String> checkedNames = new TreeSet<String>();// 当前列表checked队列
		if (null != WAApplication.instance.currentDevice) {
			takenNames.add(WAApplication.instance.currentDevice.name);
		}
		Vector<String> names = new Vector<String>(20);
		names.addAll(takenNames);
		
		if (wpsSource != null && !wpsSource.trim().equals("")) {
			backButton.setVisibility(View.INVISIBLE);
		}

		// A null comparator sorts in natural order; with at most one element this changes nothing.
		Collections.sort(names, null);
		Vector<String> left = new Vector<String>(20);
		// Keeps the presets that differ from the current name. Example: current "Kitchen" and
		// presets "Office", "Kitchen", "Bedroom" give left = ["Office", "Bedroom"], sorted to
		// ["Bedroom", "Office"], so names becomes ["Kitchen", "Bedroom", "Office"].
		for (int i = 0; i < defaultNames.length; i++) {
			boolean exists = false;
			for (String takenName : takenNames) {
				if (takenName.equals(ResourceUtils.getString(defaultNames[i]))) {
					exists = true;
					break;
				}
			}
			if (!exists) {
				left.add(ResourceUtils.getString(defaultNames[i]));
			}
		}

		Collections.sort(left);
		names.addAll(left);

		// After the list is built every preset joins takenNames, so auxValues below gets an
		// unchecked entry for each preset as well as the current name.
		for (int i = 0; i < defaultNames.length; i++) {
			takenNames.add(ResourceUtils.getString(defaultNames[i]));
		}

		List<String> keySet = new ArrayList<String>();
		Map<String, Boolean> auxValues = new HashMap<String, Boolean>();
		keySet.addAll(checkedNames);
		Iterator<String> iter = takenNames.iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			auxValues.put(key, false);
		}

		// 根据适配器更新UI内容
		aliasAdapter = new AliasListAdapter(this);
		aliasAdapter.setWpsMode(wpsSource != null && !wpsSource.trim().equals(""));
		String customName = ResourceUtils.getString("adddevice_Custom___");
		// The custom entry always sits at index 0, and a click there opens the input dialog
		// instead of selecting. The example list becomes ["Custom…", "Kitchen", "Bedroom",
		// "Office"].
		names.add(0, customName);
		auxValues.put(customName, false);

		// 更新当前已经选中的别名
		final int aliasListViewHeight = 8;
		final DeviceInfo currentDevice = WAApplication.instance.currentDevice;
		if (null != currentDevice) {
			// Marks the current name as checked; when there is no device, no entry is checked.
			auxValues.put(currentDevice.name, true);
		}

		aliasAdapter.setItems(names);
		aliasAdapter.setCheckStates(auxValues);
		aliasAdapter.setSelectedNames(keySet);
		// 注册手机端选择监听
		aliasAdapter.setListener(nameListener);
		deviceListView.setAdapter(aliasAdapter);

		// 如果当前设备不为空，则显示当前设备的别名
		if (null != currentDevice && names.size() > 20) {
			for (int i = 0; i < names.size(); i++) {
				if (names.get(i).equals(currentDevice.name)) {
					if (i > aliasListViewHeight - 1) {
						deviceListView.setSelection(i - (aliasListViewHeight - 1));
					}
					break;
				}
			}
		}

		// 更新界面显示
		applyDecorStyle();
		// This runs before applyStyle, which showNameDialog calls later. In light mode applyStyle
		// therefore replaces the Finish text, scale and background set here.
		showFinishButton();
	}

	// 注册界面事件监听
	public void bindListeners() {
		cancelButton.setOnClickListener(cancelClickListener);

		deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
				// 如果点中自定义确定的时候，需要重新弹出界面
				if (position == 0) {

					if (AppFlags.isLightMode && nameDialog != null && !nameDialog.isShowing()) {
						nameDialog.reset();
						nameDialog.show();
					}

					else {
						if (!simpleNameDialog.isShowing()) {
							simpleNameDialog.reset();
							simpleNameDialog.show();
						}

					}

				} else {
					// Other rows go to the adapter, and the choice comes back through
					// nameListener.onSelected.
					aliasAdapter.selectItem(position);
				}
			}

		});

		if (backButton != null) {
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closes with plain finish(), skipping finishWithTransition, so nothing is
					// sent.
					AliasSettingActivity.this.finish();
				}
			});
		}

		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AliasSettingActivity.this.onDoneClicked();
			}
		});

	}

	/**
	 * Picking the current name again ends the edit without a request. A name matching another
	 * known device (case-insensitive) only shows a toast. Anything else goes to submitName, which
	 * treats null or empty as a plain finish.
	 */
	private void onDoneClicked() {
		if (!StringUtils.isEmpty(selectedName) && selectedName.equals(currentDevice.name)) {
			finishAliasEdit();
		} else if (isNameTaken(selectedName)) {
			WAApplication.instance.showToast(this, true, ResourceUtils.getString("adddevice_Name_exists"));
		} else {
			submitName(selectedName);
		}

	}

	/**
	 * Builds, but does not show, one of two dialogs chosen by AppFlags.isLightMode; only the built
	 * one is non-null. It then fits the decor view and applies the theme.
	 */
	public void showNameDialog() {
		if (AppFlags.isLightMode) {
			nameDialog = new ConfirmDialog2(this);

			nameDialog.setMessage(ResourceUtils.getString("adddevice_Please_enter_name"));

			nameDialog.setEditMode(true);
			nameDialog.setButtonTexts(ResourceUtils.getString("devicelist_Confirm"),
					ResourceUtils.getString("devicelist_Cancel"));
			nameDialog.setButtonListener(new ConfirmDialog2.ButtonListener() {
				@Override
				public void onCancel(Dialog dlg) {
					dlg.dismiss();
				}

				@Override
				public void onConfirm(final Dialog dlg) {
					dlg.dismiss();
					Editable edit = nameDialog.getInputText();
					String deviceName = "";
					if (edit != null)
						deviceName = edit.toString().trim();
					// With strictNameCheck the isAllowedChars result replaces the isValidName
					// result rather than being combined with it.
					boolean bOK = NameValidator.isValidName(deviceName);
					if (AppConfig.strictNameCheck) {
						bOK = NameValidator.isAllowedChars(deviceName);
					}
					if (!bOK) {
						String tip = ResourceUtils.getString("adddevice_Only_numbers__letters_and_underscore_are_allowed");
						WAApplication.instance.showToast(AliasSettingActivity.this, true, tip);
						return;
					}
					nameDialog.attachToContext(AliasSettingActivity.this);
					if (null != deviceName) {
						// The new name must not already be in the list (exact match) and must not
						// match a known device's name (case-insensitive).
						if (!aliasAdapter.getItems().contains(deviceName) && !isNameTaken(deviceName)) {
							dlg.dismiss();
							if (deviceName.trim().length() <= 0)
								return;
							// Starts at 1, so the custom entry at index 0 keeps its state while
							// every other name is unchecked before the new one is checked.
							for (int i = 1; i < aliasAdapter.getItems().size(); i++) {
								aliasAdapter.getCheckStates().put(aliasAdapter.getItems().get(i), false);
							}

							// 浅色模式下选中当前选项,并置顶显示
							if (AppFlags.isLightMode) {
								// Light mode inserts the name just under the custom row and
								// scrolls there. The other branch appends it and scrolls to the
								// end. Either way selectedName is set by calling onSelected
								// directly.
								aliasAdapter.getItems().add(1, deviceName);
								aliasAdapter.getCheckStates().put(deviceName, true);
								aliasAdapter.notifyDataSetChanged();
								deviceListView.setSelection(1);
								if (nameListener != null) {
									nameListener.onSelected(1, deviceName);
								}

							} else {
								aliasAdapter.getItems().add(deviceName);
								aliasAdapter.getCheckStates().put(deviceName, true);
								aliasAdapter.notifyDataSetChanged();
								deviceListView.setSelection(aliasAdapter.getCount() - 1);
								if (nameListener != null) {
									nameListener.onSelected(-1, deviceName);
								}
							}

						} else {
							WAApplication.instance.showToast(AliasSettingActivity.this, true,
									ResourceUtils.getString("adddevice_Name_exists"));
						}
					}
				}

			});
		} else {
			simpleNameDialog =new SimpleInputDialog(this);
			simpleNameDialog.setTitle(ResourceUtils.getString("adddevice_Please_enter_name"));
			simpleNameDialog.setCancelText(ResourceUtils.getString("devicelist_Cancel"));
			simpleNameDialog.setConfirmText(ResourceUtils.getString("devicelist_Confirm"));
			simpleNameDialog.setInputListener(new SimpleInputDialog.InputListener() {
				@Override
				public void onConfirm(Dialog dlg, String content) {
					// Unlike the light-mode dialog, content is not trimmed or character-checked; a
					// whitespace-only entry that passes the list checks is dropped by the trim
					// check without a toast.
					if(StringUtils.isEmpty(content)){
						WAApplication.instance.showToast(AliasSettingActivity.this, true,
								ResourceUtils.getString("adddevice_The_name_of_device_is_empty_"));
						return;
					}
					if (!aliasAdapter.getItems().contains(content) && !isNameTaken(content)) {
						if (content.trim().length() <= 0)
							return;
						for (int i = 1; i < aliasAdapter.getItems().size(); i++) {
							aliasAdapter.getCheckStates().put(aliasAdapter.getItems().get(i), false);
						}
						aliasAdapter.getItems().add(content);
						aliasAdapter.getCheckStates().put(content, true);
						aliasAdapter.notifyDataSetChanged();
						deviceListView.setSelection(aliasAdapter.getCount() - 1);
						if (nameListener != null) {
							nameListener.onSelected(-1, content);
						}
					} else {
						WAApplication.instance.showToast(AliasSettingActivity.this, true,
								ResourceUtils.getString("adddevice_Name_exists"));
					}
				}
			});
		}


		// Runs once both dialog branches finish, so the decor fitting and styling apply in either
		// mode.
		ViewUtils.fitDecorView((ViewGroup) getWindow().getDecorView());

		ActivityUtils.initActivity(this);

		applyStyle();

	}

	/**
	 * In the fromWPS flow the header uses itemBgColor and the content keeps its layout background;
	 * otherwise switchColor and sliderColor are used. The cancel icon is tinted with a two-colour
	 * state list and set as the button background.
	 */
	private void applyHeaderTheme() {
		if (headerView != null) {
			if (wpsSource != null && !wpsSource.trim().equals(""))
				headerView.setBackgroundColor(ThemeColors.itemBgColor);
			else
				headerView.setBackgroundColor(ThemeColors.switchColor);
		}

		if (titleView != null) {
			titleView.setTextColor(ThemeColors.toastTextColor);
		}

		if (contentLayout != null) {
			if (wpsSource != null && !wpsSource.trim().equals(""))
				;
			else
				contentLayout.setBackgroundColor(ThemeColors.sliderColor);
		}

		Drawable drawableCancelBackground = WAApplication.instance.getResources().getDrawable(
				R.drawable.global_deviceaddflow_back_default);
		drawableCancelBackground = ResourceUtils.tintDrawable(
				drawableCancelBackground,
				ResourceUtils.createColorStateList(ThemeColors.toastTextColor, ThemeColors.textGrayColor));
		if (drawableCancelBackground != null && cancelButton != null)
			cancelButton.setBackground(drawableCancelBackground);
	}

	/**
	 * The isAlexaMode branch is tested first, so it wins when both flags are set. In light mode
	 * both cancel and back are hidden, so the done button and the back key are the only ways out.
	 */
	private void applyStyle() {
		applyHeaderTheme();
		// WPS 流程中隐藏取消按钮
		if (wpsSource != null && !wpsSource.trim().equals("")) {
			cancelButton.setVisibility(View.INVISIBLE);
		}

		// Puts a separately tinted icon in the image slot, on top of the background that
		// applyHeaderTheme already set.
		if (AppFlags.isAlexaMode) {
			Drawable drawable = ResourceUtils.getDrawable(WAApplication.instance, 0,
					"global_deviceaddflow_back_default");
			Drawable tintedBack = ResourceUtils.wrapDrawable(drawable);
			ColorStateList tintList = ResourceUtils.createColorStateList(ThemeColors.textPrimaryColor,
					ThemeColors.textGrayColor);
			if (drawable != null)
				tintedBack = ResourceUtils.tintDrawable(tintedBack, tintList);

			if (cancelButton != null && tintedBack != null)
				cancelButton.setImageDrawable(tintedBack);

			if (headerView != null)
				headerView.setBackgroundColor(ThemeColors.itemBgColor);
			contentLayout.setBackgroundColor(ThemeColors.subItemBgColor);
		} else if (AppFlags.isLightMode) {

			cancelButton.setVisibility(View.INVISIBLE);
			backButton.setVisibility(View.INVISIBLE);
			deviceListView.setDivider(new ColorDrawable(Color.TRANSPARENT)); // 取消分割线

			// 标题栏

			titleView.setText(ResourceUtils.getString("adddevice_Name_Device"));
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.font_20));
			titleView.setEllipsize(TextUtils.TruncateAt.END);

			moreButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.font_20));
			moreButton.setScaleX(-1);
			moreButton.setText(""); // 默认去掉完成文字
			moreButton.setBackgroundDrawable(ResourceUtils.getDrawable(WAApplication.instance, 0,
					"select_icon_arrow_l"));

			if (headerView != null)
				headerView.setBackgroundColor(ThemeColors.itemBgColor);
			if (contentLayout != null)
				contentLayout.setBackgroundColor(ThemeColors.subItemBgColor);
		}

	}

	/**
	 * 此函数的功能是检查设备名称是不是重复
	 */
	public boolean isNameTaken(String name) {
		// Compares case-insensitively against every device in UpnpDeviceStore and DeviceItemCache.
		// Entries with an empty name never match, and an exception from an entry is swallowed so
		// that entry simply does not match. A null name returns false.
		if (null != name) {
			// 已经存在的设备
			List<DeviceInfo> deviceList = UpnpDeviceStore.getInstance().list();
			// Copied to an array first, so the loop below works on a snapshot of the cache values.
			DeviceInfo[] deviceShreads = DeviceItemCache.getInstance().values().toArray(new DeviceInfo[0]);

			for (int i = 0; i < deviceList.size(); i++) {
				try {
					DeviceInfo wdi = deviceList.get(i);
					if (null != wdi && wdi.name.length() > 0 && name.equalsIgnoreCase(wdi.name)) {
						return true;
					}
				} catch (Exception err) {
				}
			}

			for (int i = 0; i < deviceShreads.length; i++) {
				try {
					DeviceInfo wdi = deviceShreads[i];
					if (null != wdi && wdi.name.length() > 0 && name.equalsIgnoreCase(wdi.name)) {
						return true;
					}
				} catch (Exception err) {
				}
			}

			return false;
		} else {
			return false;
		}
	}

	// 发送设置别名命令
	private void submitName(String name) {
		// An empty choice is treated as no change and ends the edit.
		if ((name == null) || (name.length() == 0)) {
			finishAliasEdit();
			return;
		}

		final DeviceInfo device = WAApplication.instance.currentDevice;
		if (null != device) {

			// Hidden again by the rename callbacks, by the retry limit, by the 15 second timeout,
			// or on the early returns below.
			WAApplication.instance.showLoading(this, true, ResourceUtils.getString("devicelist_Please_wait"));

			// For a slave when isMasterMode is false, the device is renamed directly. Otherwise it
			// must be in DeviceItemCache and its master in UpnpDeviceStore; if either is missing
			// the loading is hidden and the screen stays open. A role other than slave or master
			// sends nothing.
			if (device.role.equals("slave")) {
				// Slave判断是否多房间设备
				if (WAApplication.instance.isMasterMode == false) {
					renameDevice(device, name);
				} else {
					DeviceInfo tempDevice = DeviceItemCache.getInstance().get(device.uuid);
					if (null == tempDevice) {
						WAApplication.instance.showLoading(this, false, null);
						return;
					}

					DeviceInfo masterDevice = UpnpDeviceStore.getInstance().get(device.masterUuid);
					if (null == masterDevice) {
						WAApplication.instance.showLoading(this, false, null);
						return;
					}

					renameSlaveDevice(masterDevice, device, name);
				}
			} else if (device.role.equals("master")) {
				// Master修改设备别名
				renameDevice(device, name);
			}
		}
	}

	// 写死20秒超时关闭等待动画
	private CountDownTimer userInfoTimer = new CountDownTimer(20000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
		}

		@Override
		public void onFinish() {
			if (AliasSettingActivity.this != null) {
				Log.i("PLAYER-UI", "---AliasSettingActivity getUserInfotimer超时");
				WAApplication.instance.showLoading(AliasSettingActivity.this, false, null);
				// 标注未登录
				AliasSettingActivity.this.setResult(2, new Intent().putExtra("Alexa", false));
				AliasSettingActivity.this.finishWithTransition();
			}
		}
	};

	// 向设备发送设置修改设备名请求
	private void renameDevice(final DeviceInfo device, final String newName) {
		if (retryCount > maxRetries) {
			WAApplication.instance.showLoading(this, false, null);
			finishAliasEdit();
			return;
		}

		// 重试未超过最大值，发送请求
		if (setDeviceNameTimer != null) {
			setDeviceNameTimer.cancel();
			setDeviceNameTimer.start();
		}
		MultiroomApi2.setDeviceName(device, newName, new EmptyCallback() {
			@Override
			public void onSuccess(Object data) {
				if (AliasSettingActivity.this.isFinishing())
					return;
				WAApplication.instance.showLoading(AliasSettingActivity.this, false, null);
				finishAliasEdit();
				saveLocalName(newName, device);
			}

			@Override
			public void onFailure(Exception e) {
				// 请求发送失败，再次尝试发送
				if (AliasSettingActivity.this.isFinishing())
					return;
				retryCount += 1; // 已经尝试发送次数累加
				renameDevice(device, newName);
			}
		});
	}

	// 向设备发送设置修改从设备名请求
	// 修改多房间名称
	private void renameSlaveDevice(final DeviceInfo master, final DeviceInfo slave, final String newName) {
		if (retryCount > maxRetries) {
			WAApplication.instance.showLoading(this, false, null);
			finishAliasEdit();
			return;
		}
		MultiroomApi2.setSlaveDeviceName(master, slave, newName, new EmptyCallback() {
			@Override
			public void onSuccess(Object data) {
				WAApplication.instance.showLoading(AliasSettingActivity.this, false, null);
				finishAliasEdit();
				saveLocalName(newName, slave);
			}

			@Override
			public void onFailure(Exception e) {
				// 请求发送失败，再次尝试发送
				WAApplication.instance.showLoading(AliasSettingActivity.this, false, null);
				retryCount += 1; // 已经尝试发送次数累加
				renameSlaveDevice(master, slave, newName);
			}
		});
	}

	// 保存设备别名
	private void saveLocalName(String src, DeviceInfo master) {
		// The name is changed on the object before it is stored in place of its old name. An empty name or a
		// null device is ignored.
		if (!src.equals("") && null != master) {
			String oldName = master.name;
			master.name = src;
			deviceStore.renameAlias(oldName, master);

			// 修改它的所有slave的masterName
			List<DeviceInfo> slaves = DeviceItemCache.getInstance().getSlavesOf(master.uuid);
			for (int i = 0; i < slaves.size(); i++) {
				slaves.get(i).masterName = src;
			}
		}
	}

	// 命令监听
	private View.OnClickListener cancelClickListener = new View.OnClickListener() {
		// Only a click on cancelButton counts; it ends the edit without sending a request.
		public void onClick(View v) {
			if (v == cancelButton) {
				finishAliasEdit();
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In the fromWPS flow the key is consumed so the user cannot leave. Otherwise the activity
		// finishes and false is returned.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (wpsSource != null && !wpsSource.trim().equals("")) {
				return true;
			} else {
				this.finish();
				return false;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	private void applyDecorStyle() {
		StatusBarStyler.apply(getWindow().getDecorView(), R.color.content_bg, 0);
	}

	/**
	 * Used only when opened with fromOption: turns moreButton into a white Finish text button
	 * without the flipped arrow.
	 */
	private void showFinishButton() {
		if (fromOption) {
			moreButton.setText(ResourceUtils.getString("adddevice_Finish"));
			moreButton.setTextColor(Color.WHITE);
			moreButton.setScaleX(1.0f);
			moreButton.setBackgroundDrawable(null);
			moreButton.setPadding(20, 0, 20, 0);
		}
	}

	// 获取AccessToken 成功后需要返回 Intent
	private void startAlexaOrFinish() {
		// Both query branches keep startTimer true, so userInfoTimer ends them after 20 seconds.
		// The direct-close branch clears it, since finishWithTransition has already run. The
		// accountId check reads status from the static currentDevice, while the query receives
		// WAApplication's device.
		boolean startTimer = true;
		final DeviceInfo device = WAApplication.instance.currentDevice;
		if (device != null) {
			WAApplication.instance.showLoading(this, true, null);
			// 如果支持Alexa，进入Alexa认证，返回
			if (AppConfig.alexaSupported) {
				bindAlexa(device);
			} else {
				// 未支持Alexa时，账号ID非空则查询账号状态
				if (AppConfig.duerosSupported && !StringUtils.isEmpty(currentDevice.status.accountId)) {
					unbindAlexa(device);
				} else { // 否则直接结束
					WAApplication.instance.showLoading(this, false, null);
					finishWithTransition();
					startTimer = false;
				}
			}
			if (startTimer && userInfoTimer != null) {
				userInfoTimer.start();
			}
		}

	}

	// 查询Alexa登录状态
	private void bindAlexa(final DeviceInfo currentDevice) {
		// Result code 2 is set only for "login" or "not login"; any other message, or an error,
		// leaves without setting a result.
		DuerosAuth.fetchUserInfo(currentDevice, "ALEXA", new DuerosAuth.TokenCallback() {
			@Override
			public void onSuccess(AccessTokenInfo tokenInfo) {
				WAApplication.instance.showLoading(AliasSettingActivity.this, false, null);
				if (tokenInfo.message.equals("login")) {
					// 已登录Alexa
					setResult(2, new Intent().putExtra("Alexa", true));
				} else if (tokenInfo.message.equals("not login")) {
					// 没有绑定Alexa
					setResult(2, new Intent().putExtra("Alexa", false));
				}
				finishWithTransition();
			}

			@Override
			public void onError(int result, Exception e) {
				WAApplication.instance.showLoading(AliasSettingActivity.this, false, null);
				WAApplication.instance.showToast(AliasSettingActivity.this, true,
						ResourceUtils.getString("adddevice_Fail"));
				finishWithTransition();
			}
		});
	}

	// 非Alexa设备：检查账号状态
	private void unbindAlexa(final DeviceInfo currentDevice) {
		// Unlike bindAlexa, an error here still reports Alexa false before leaving.
		AlexaAction.fetchAlexaStatus(currentDevice, "ALEXA", new AlexaAction.ResultCallback() {
			@Override
			public void onSuccess(AlexaResult result) {
				WAApplication.instance.showLoading(AliasSettingActivity.this, false, null);
				if (result.status.equals("login")) {
					setResult(2, new Intent().putExtra("Alexa", true));
				} else if (result.status.equals("not login")) {
					setResult(2, new Intent().putExtra("Alexa", false));
				}
				finishWithTransition();
			}

			@Override
			public void onError(int result, Exception e) {
				WAApplication.instance.showLoading(AliasSettingActivity.this, false, null);
				setResult(2, new Intent().putExtra("Alexa", false));
				WAApplication.instance.showToast(AliasSettingActivity.this, true,
						ResourceUtils.getString("adddevice_Fail"));
				finishWithTransition();
			}
		});
	}

	// 停止定时器、出栈并设置切换动画
	private void finishWithTransition() {
		if (userInfoTimer != null) {
			userInfoTimer.cancel();
		}
		ActivityStack.getInstance().pop(AliasSettingActivity.this);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	// 设置设备名超时定时器
	private CountDownTimer setDeviceNameTimer = new CountDownTimer(15000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
		}

		@Override
		public void onFinish() {
			// 超时后关闭Loading动画并结束编辑
			Log.i("PLAYER-UI", "---AliasSettingActivity setDeviceNameTimer超时");
			WAApplication.instance.showLoading(AliasSettingActivity.this, false, null);
			finishAliasEdit();
		}
	};
}

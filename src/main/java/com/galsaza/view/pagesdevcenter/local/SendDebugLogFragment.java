/*
 * Collects a subject, optional email and description for feedback, asks for confirmation, then
 * files a support ticket as JSON while gathering device logs and uploading the phone's log bundle.
 * After confirmation, sendTicket restarts device polling and waits 5 seconds before calling
 * sendFeedback. sendFeedback asks each master speaker and its slaves for logs and counts replies
 * through the three log callbacks; when the count reaches the expected total, it uploads the app
 * logs. A one-second Timer watches the ready and logUploaded flags and posts a result code to
 * resultHandler, which shows the outcome and resets the shared state. A separate 50-second
 * CountDownTimer posts a failure if nothing has finished first.
 */
package com.galsaza.view.pagesdevcenter.local;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.oeaudio.oeplayer.R;

import app.theme.AppFlags;
import app.theme.ThemeColors;

import com.skin.ResourceUtils;
import com.galsaza.action.feedback.FeedbackApi;
import com.galsaza.action.feedback.TicketField;
import com.galsaza.action.log.LogManager;
import com.galsaza.action.log.LogTicket;
import com.galsaza.action.log.printer.Logger;
import com.galsaza.action.log.upload.LogUploader;
import com.galsaza.action.log.catlog.LogSender;
import com.galsaza.action.log.catlog.LogSender.LogCallback;
import com.galsaza.action.log.catlog.LogSender.SlaveLogCallback;
import com.galsaza.app.ServerSettings;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfo;
import com.galsaza.service.DeviceItemCache;
import com.galsaza.service.DeviceService;
import com.galsaza.service.UpnpDeviceStore;
import com.galsaza.utils.NetworkUtil;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.http.EmptyCallback;
import com.galsaza.utils.http.HttpResponse2;
import com.galsaza.view.dialog.ConfirmDialog2;
import com.galsaza.view.dialog.ConfirmDialog3;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendDebugLogFragment extends Fragment {

	private View rootView;
	private EditText subjectEdit = null;
	private EditText emailEdit = null;
	private EditText descEdit = null;
	private Button moreButton = null;
	private DeviceInfo device = null;

	private boolean pending = false;
	/**
	 * Set true once ticket submission returns a non-null result. sendTimer reads it to decide the
	 * result code, and resultHandler clears it after handling a code other than -2 in light mode.
	 */
	private boolean ready = false;
	/**
	 * Set true only by an upload callback, at the same time ticketId takes the response body. It
	 * pairs with ready to give early success.
	 */
	private boolean logUploaded = false;
	/**
	 * Holds the body of the log upload response and is shown as the confirmation ID. If it is
	 * still empty when code 1 arrives, that code is reported as a failure.
	 */
	private String ticketId = "";
	
	private Handler mainHandler;
	/**
	 * This 50-second backstop is longer than the 45-second cutoff in sendFeedback's polling timer,
	 * so that timer normally reports first.
	 */
	private final int timeoutMillis = 50000;
	private TimeoutTimer timeoutTimer;

	/**
	 * Filled asynchronously from onCreate and stays null until that fetch succeeds. While it is
	 * null, findTicketField finds nothing and the Description and Subject custom fields are left
	 * out of the ticket.
	 */
	private List<TicketField> ticketFields;

	/**
	 * Chooses whether back and post-success dialogs finish the host activity or pop this fragment
	 * off the back stack.
	 */
	private boolean finishOnBack = false;

	public void setFinishOnBack(boolean finishOnBack) {
		this.finishOnBack = finishOnBack;
	}

	public SendDebugLogFragment() {
		// A no-argument Handler binds to the Looper of the thread that constructs the fragment.
		// sendTicket later posts its delayed send to it.
		mainHandler = new Handler();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fetched at creation so the field ids are likely present by the time the user submits. A
		// fetch error is ignored, which leaves ticketFields null.
		FeedbackApi.fetchTicketFields(new FeedbackApi.FeedbackCallback() {
			@Override
			public void onSuccess(List<TicketField> fields) {
				ticketFields = fields;
			}

			@Override
			public void onError(Throwable e) {
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {


		// The inflated view is kept across view recreation. When reused, it is first detached from
		// its old parent, because a View with a parent cannot be added to another container.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_send_debug_log, null);
		} else {
			ViewGroup vg = (ViewGroup) (rootView.getParent());
			if (vg != null) {
				vg.removeView(rootView);
			}
		}


		// initViews must run first because setListeners and applyStyle dereference the fields it
		// assigns.
		initViews();
		setListeners();

		applyStyle();

		return rootView;
	}

	public void initViews() {
		resources = WAApplication.instance.getResources();
		// This snapshot of the current device decides which branch sendFeedback takes: speaker
		// logs through masters, hotspot logs, or a direct upload.
		device = WAApplication.instance.currentDevice;

		headerView = rootView.findViewById(R.id.vheader);
		titleView = (TextView) rootView.findViewById(R.id.vtitle);
		backButton = (Button) rootView.findViewById(R.id.vback);
		divider1 = rootView.findViewById(R.id.vline1);
		feedbackLabel = (TextView) rootView.findViewById(R.id.tv_feedback_label);
		divider2 = rootView.findViewById(R.id.vline2);
		divider3 = rootView.findViewById(R.id.vline3);
		subjectEdit = (EditText) rootView.findViewById(R.id.et_subject);
		emailEdit = (EditText) rootView.findViewById(R.id.et_email);
		descEdit = (EditText) rootView.findViewById(R.id.et_desc);
		moreButton = (Button) rootView.findViewById(R.id.vmore);
		sendButton = (Button) rootView.findViewById(R.id.feedback_send_audiopro);
		if (sendButton != null) {
			sendButton.setText(ResourceUtils.getString("setting_Send"));
		}

		// moreButton and sendButton both get the Send label, and setListeners wires both to
		// submitFeedback.
		moreButton.setVisibility(View.VISIBLE);
		feedbackLabel.setText(ResourceUtils.getString("setting_We_always_listen_to_you__our_users__nIf_you_have_any_feedback_to_help_us_improve_our_app__pl"));
		subjectEdit.setHint(ResourceUtils.getString("setting_Subject"));
		emailEdit.setHint(ResourceUtils.getString("setting_Your_email"));
		descEdit.setHint(ResourceUtils.getString("setting_Please_describe_your_problem_here"));
		titleView.setText(ResourceUtils.getString("setting_SEND_US_FEEDBACK").toUpperCase());

		String cur_lan = Locale.getDefault().getLanguage();
		moreButton.setText(ResourceUtils.getString("setting_Send"));
		// Clearing the background leaves the button drawn as plain text.
		moreButton.setBackground(null);
	}

	public void setListeners() {

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back finishes the whole activity when the fragment is hosted alone, otherwise it
				// pops it from the back stack.
				if (finishOnBack) {
					getActivity().finish();
				} else {
					FragmentHelper.popBackStack2(getActivity());
				}
			}
		});

		moreButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				submitFeedback();
			}
		});
		sendButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				submitFeedback();
			}
		});
	}

	/**
	 * Checks run in order: subject, then description, then email, and only the first failing check
	 * shows a dialog. An email is optional except in light mode. There, subject "a", description
	 * "b" and an empty email give the missing-email dialog; in other modes the same input goes on
	 * with an empty email.
	 */
	private void submitFeedback() {
		String subject = subjectEdit.getText().toString();
		String desc = descEdit.getText().toString();
		String email = emailEdit.getText().toString();
		String title = "";

		if (StringUtils.isEmpty(subject)) {
			showDialog(getActivity(), ResourceUtils.getString("setting_Hint"), ResourceUtils.getString("setting_Please_enter_the_subject_of_the_problem"), ResourceUtils.getString("setting_Confirm"));
		} else if (StringUtils.isEmpty(desc)) {
			debugLogSent = false;
			showDialog(getActivity(), ResourceUtils.getString("setting_Hint"), ResourceUtils.getString("setting_Please_describe_the_problem_you_have_"), ResourceUtils.getString("setting_Confirm"));
		} else {
			// A non-empty email must pass StringUtils.isValidEmail, or the submit stops here.
			if (!StringUtils.isEmpty(email)) {
				if (!StringUtils.isValidEmail(email)) {
					showDialog(getActivity(), ResourceUtils.getString("setting_Hint"), ResourceUtils.getString("setting_Please_enter_a_valid_email_address_"), ResourceUtils.getString("setting_Confirm"));
					return;
				}
			} else if (AppFlags.isLightMode) {

				if (AppFlags.isLightMode) {
					title = ResourceUtils.getString("setting_Invalid_Email_Address");
				}

				showDialog(getActivity(), title, ResourceUtils.getString("setting_Can_t_find_an_email_account"), ResourceUtils.getString("setting_Confirm"));
				return;
			}
			// The ticket is built only after every check passes. deviceId is not set here because
			// buildRequestJson does not read it.
			LogTicket ticket = new LogTicket();
			ticket.subject = subject;
			ticket.email = email;
			ticket.description = desc;
			// The Cancel label is passed before the Confirm label; see showConfirmDialog for how
			// they map to buttons.
			showConfirmDialog(ticket, getActivity(), ResourceUtils.getString("setting_Hint"), ResourceUtils.getString("setting_Send_us_feedback"), ResourceUtils.getString("setting_Cancel"), ResourceUtils.getString("setting_Confirm"));
		}
	}

	/**
	 * The result has the shape {"ticket":{"subject":..., "comment":{"body":...}, "requester":...,
	 * "custom_fields":[...]}}. If a
	 * JSONException occurs, whatever had been put so far is returned.
	 */
	private String buildRequestJson(LogTicket ticket) {
		JSONObject obj = new JSONObject();
		JSONObject ticketObj = new JSONObject();
		try {
			JSONObject commentObj = new JSONObject();
			commentObj.put("body", ticket.description);

			JSONObject requesterObj = new JSONObject();
			// locale_id is always the fixed value 1, whatever the phone's locale.
			requesterObj.put("locale_id", 1);
			requesterObj.put("email", ticket.email);

			// buildCustomFields catches its own exceptions, so this call adds nothing to the
			// JSONException path below.
			JSONArray customFieldsObj = buildCustomFields(ticket.subject, ticket.description);

			ticketObj.put("subject", ticket.subject);
			ticketObj.put("comment", commentObj);
			ticketObj.put("requester", requesterObj);
			ticketObj.put("custom_fields", customFieldsObj);
			obj.put("ticket", ticketObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	/**
	 * Description and Subject go in as they are found; the other put calls come last, so an
	 * exception thrown earlier, such as a missing current device, is swallowed and leaves them out.
	 */
	private JSONArray buildCustomFields(String subject, String desc) {
		JSONArray array = new JSONArray();
		try {

			TicketField ticketField;

			JSONObject obj = null;
			// Titles are matched with equals, so the match is exact and case-sensitive.
			ticketField = findTicketField("Description");
			if (ticketField != null) {
				obj = new JSONObject();
				obj.put("id", ticketField.getId());
				obj.put("value", desc);
				array.put(obj);
			}

			ticketField = findTicketField("Subject");
			if (ticketField != null) {
				obj = new JSONObject();
				obj.put("id", ticketField.getId());
				obj.put("value", subject);
				array.put(obj);
			}

			obj = new JSONObject();
			// The four fixed-id entries carry the platform name, the OS release, the current
			// device's model and the current SSID. They are added together at the end, so the
			// array holds either all four or none of them.
			obj.put("id", "27316478");
			obj.put("value", "android");

			JSONObject obj1 = new JSONObject();
			obj1.put("id", "29881348");
			obj1.put("value", android.os.Build.VERSION.RELEASE);

			JSONObject obj2 = new JSONObject();
			obj2.put("id", "27320077");
			obj2.put("value", WAApplication.instance.currentDevice.status.model);

			JSONObject obj3 = new JSONObject();
			obj3.put("id", "27320128");
			obj3.put("value", WAApplication.instance.getCurrentSsid());

			array.put(obj);
			array.put(obj1);
			array.put(obj2);
			array.put(obj3);
		} catch (Exception e) {
		}
		return array;
	}

	/**
	 * Returns the first field whose title equals the argument. It returns null when the list is
	 * not loaded yet or nothing matches.
	 */
	private TicketField findTicketField(String tile) {
		if (ticketFields != null) {
			for (int i = 0; i < ticketFields.size(); i++) {
				if (ticketFields.get(i).getTitle().equals(tile)) {
					return ticketFields.get(i);
				}
			}
		} else {
			return null;
		}
		return null;
	}

	/**
	 * Runs on the main thread through mainHandler's delayed post from sendTicket. content is the
	 * ticket JSON built before the delay.
	 */
	private void sendFeedback(String content) {
		Logger.log(TAG, "FEEDBACK CONTENT: " + content);

		// Cancelling the previous countdown keeps a stale timer from posting -1 into a new send.
		if (timeoutTimer != null) {
			timeoutTimer.cancel();
		}

		timeoutTimer = new TimeoutTimer(timeoutMillis, 1000);
		timeoutTimer.start();
		// The counters are static, so every instance shares them. They are reset here before any
		// log request starts.
		expectedLogCount = 0;
		receivedLogCount = 0;

		if (device != null) {
			List<DeviceInfo> masters = UpnpDeviceStore.getInstance().getMasters();
			if (masters != null && masters.size() > 0) {
				int masterCount = masters.size();
				// Only the first non-null master is asked with privateSysLog true; the flip below
				// makes it false for the rest. With three masters the values are true, false,
				// false.
				boolean privateSysLog = true;
				for (int i = 0; i < masterCount; i++) {
					DeviceInfo master = masters.get(i);
					if (master != null) {
						LogSender.startMasterLog(privateSysLog, master, masterLogCallback);
						privateSysLog = privateSysLog ? false : privateSysLog;
						List<DeviceInfo> slaves = DeviceItemCache.getInstance().getSlavesOf(master.uuid);
						int slaveCount = slaves == null ? 0 : slaves.size();
						// 加1为主设备

						expectedLogCount++;
						// Each master adds one for itself plus its slave count. Two masters with 2
						// and 0 slaves give an expected total of 4 callbacks.
						expectedLogCount += slaveCount;
						for (int j = 0; j < slaveCount; j++) {
							DeviceInfo slave = slaves.get(j);
							if (slave != null) {
								LogSender.startSlaveLog(master, slave, slaveLogCallback);
							}
						}
					}
				}
			} else {
				// With a current device but no masters, only the app-side upload runs.
				uploadLogs();
			}
		} else if (NetworkUtil.isDeviceApConnected()) {
			// With no current device but a phone joined to the speaker hotspot, a placeholder
			// device at the hotspot IP is asked for its log. expectedLogCount stays 0, so the
			// first callback already meets the total and starts the upload.
			device = new DeviceInfo();
			device.ip = ServerSettings.speakerHotspot();
			device.name = "UNKNOW";
			LogSender.startMasterLog(false, device, masterLogCallback);
		} else {
			// With no device and no hotspot there are no speaker logs to wait for, so the app logs
			// are uploaded at once.
			uploadLogs();
		}
		// Ticket submission runs alongside log collection. A non-null result only marks ready; a
		// null result is treated as a failure.
		FeedbackApi.submitTicket(content, new EmptyCallback() {

			@Override
			public void onSuccess(Object result) {

				if (result == null) {
					onFailure(null);
				} else {

					if (result != null) {
						ready = true;
					}
				}

			}

			@Override
			public void onFailure(Exception error) {

				// On failure, the polling timer, if one exists, is stopped so it cannot also
				// report, and code -2 is posted.
				if (sendTimer != null) {
					sendTimer.cancel();
					if (resultHandler != null) {
						resultHandler.sendEmptyMessage(-2);
					}
				}
			}
		});
		// Any earlier polling timer is replaced, so only one watches the flags.
		if (sendTimer != null) {
			sendTimer.cancel();
			sendTimer = null;
		}
		final long startTime = System.currentTimeMillis();
		sendTimer = new Timer();
		// The polling runs on a Timer background thread: first after 3 seconds, then every second.
		// resultHandler carries the result codes to its own thread.
		sendTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				// After 45 seconds, a submitted ticket still posts 1, and resultHandler then
				// judges by ticketId; otherwise -1 is posted. Example: ready true and logUploaded
				// false at 46 seconds gives 1, and with an empty ticketId the user sees the
				// failure message.
				if (System.currentTimeMillis() - startTime > 45 * 1000) {
					Logger.log(TAG, "SendDebugLog send timeout!");
					sendTimer.cancel();
					if (ready) {
						resultHandler.sendEmptyMessage(1);
					} else {
						resultHandler.sendEmptyMessage(-1);
					}
				}

				// The normal success path: both the ticket and the log upload have finished, so
				// code 1 is posted as soon as the timer sees it.
				if (ready && logUploaded) {
					Logger.log(TAG, "SendDebugLog send success!");
					sendTimer.cancel();
					resultHandler.sendEmptyMessage(1);
				}
			}
		}, 3000, 1000);
	}

	private void showConfirmation(String ticketId) {
		// A null ID becomes empty, because String.format would otherwise print the word null.
		if (ticketId == null) {
			ticketId = "";
		}
		String content = ResourceUtils.getString("setting_Thanks_for_your_feedback_") + "\n" + String.format(ResourceUtils.getString("setting_Your_confirmation_ID_is___"), ticketId);

		String title = ResourceUtils.getString("setting_Hint");
		// In isAlexaMode the confirmation dialog has no title.
		if (AppFlags.isAlexaMode) {
			title = "";
		}
		showDialog(getActivity(), title, content, ResourceUtils.getString("setting_Done"));
	}

	/**
	 * Builds a LogTicket from the current field text on a new thread and uploads it. If it
	 * succeeds, ticketId and logUploaded are set; if it fails or an IOException is only printed,
	 * logUploaded stays false and the 45-second check decides.
	 */
	private void uploadLogs() {
		new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					// Spaces are removed from the phone id, so "AB 12" becomes "AB12".
					String did = WAApplication.instance.getPhoneId().replaceAll(" ", "");
					String subject = subjectEdit.getText().toString();
					String desc = descEdit.getText().toString();
					String email = emailEdit.getText().toString();

					LogTicket ticket = new LogTicket();
					ticket.deviceId = did;
					ticket.subject = subject;
					ticket.email = email;
					ticket.description = desc;

					LogUploader.upload(ticket, new EmptyCallback() {
						@Override
						public void onSuccess(Object result) {
							super.onSuccess(result);
							if (result == null) {
								onFailure(new Exception("error"));
							} else {
								HttpResponse2 rsp = (HttpResponse2) result;
								if (rsp == null) {
									onFailure(new Exception("error"));
								} else {
									// The response body is kept as the confirmation ID that
									// resultHandler shows.
									ticketId = rsp.body;
									logUploaded = true;
									Logger.log(TAG, "uploadLogs onSuccess: " + rsp.body);
								}
							}
						}

						@Override
						public void onFailure(Exception error) {
							super.onFailure(error);
							Logger.log(TAG, "uploadLogs onFailure: " + error.getMessage());
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Created during field initialization, so it runs on the constructing thread's Looper. Each
	 * code cancels the countdown and hides the loading indicator. Code 1 means success if ticketId
	 * is set, -1 means failure, and -2 queues the ticket locally.
	 */
	Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (timeoutTimer != null) {
				timeoutTimer.cancel();
			}

			WAApplication.instance.showLoading(getActivity(), false, null);

			switch (msg.what) {
				case 1:
					if (!TextUtils.isEmpty(ticketId)) {
						// debugLogSent makes the confirmation dialog's button leave this screen.
						// The fields are cleared so the next submission starts empty.
						debugLogSent = true;
						LogManager.getInstance().clear();
						showConfirmation(ticketId);
						subjectEdit.setText("");
						emailEdit.setText("");
						descEdit.setText("");
					} else {
						if (AppFlags.isLightMode) {
							showDialog(getActivity(), ResourceUtils.getString("setting_Hint"), ResourceUtils.getString("setting_Debug_log_sending_failed_"), ResourceUtils.getString("setting_Cancel"));
						} else {

							String content = ResourceUtils.getString("content_Fail");
							Toast.makeText(getActivity(), content, Toast.LENGTH_SHORT).show();
						}
					}
					break;
				case -1:
					if (AppFlags.isLightMode) {
						showDialog(getActivity(), ResourceUtils.getString("setting_Hint"), ResourceUtils.getString("setting_Debug_log_sending_failed_"), ResourceUtils.getString("setting_Cancel"));
					} else {

						String content = ResourceUtils.getString("content_Fail");
						Toast.makeText(getActivity(), content, Toast.LENGTH_SHORT).show();
					}

					break;
				case -2:
					// The ticket is rebuilt from the current field text and handed to
					// LogManager.submit.
					LogTicket ticket = new LogTicket();
					ticket.subject = subjectEdit.getText().toString();
					ticket.email = emailEdit.getText().toString();
					ticket.description = descEdit.getText().toString();

					LogManager.getInstance().submit(ticket);
					// In light mode the handler returns here, skipping the flag reset below and
					// staying on this screen.
					if (!AppFlags.isLightMode) {
						if (finishOnBack) {
							getActivity().finish();
						} else {
							FragmentHelper.popBackStack2(getActivity());
						}
					} else {
						// the pending state is kept in this mode
						return;
					}
					break;
				default:
					break;
			}
			// Every path that reaches this point clears the shared flags and ID, so the next send
			// starts clean.
			ready = false;
			logUploaded = false;
			ticketId = "";
		}
	};

	static int expectedLogCount = 0;
	static int receivedLogCount = 0;
	/**
	 * Read by showDialog's button handlers to leave the screen only after a successful send.
	 */
	private boolean debugLogSent = false;

	private Timer sendTimer;

	/**
	 * Tick callbacks do nothing; only the final expiry matters, and it reports failure with code
	 * -1.
	 */
	class TimeoutTimer extends CountDownTimer {

		public TimeoutTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {

		}

		@Override
		public void onFinish() {
			Logger.log(TAG, "SendDebugLog action timeout!");
			resultHandler.sendEmptyMessage(-1);
		}
	}

	/**
	 * A reply of "200" triggers saving the master log as master-<name>-<yyyyMMdd_HHmmss>.log. Any
	 * other reply or a failure still counts as a received log, so one dead device does not hold the
	 * count below the expected total.
	 */
	LogCallback masterLogCallback = new LogCallback() {

		@Override
		public void onSuccess(DeviceInfo device, String content) {
			if (!StringUtils.isEmpty(content)) {
				Logger.log(TAG, "privateSysLogHandler onSuccess: " + content);
				if (content.equals("200")) {

					// The pattern gives a timestamp to the second. SimpleDateFormat without a
					// Locale uses the default locale.
					SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss");

					// For a "200" reply the log is counted later, when sysLogCallback sees the
					// save result, so it is counted once and not twice.
					LogSender.saveLog("master-" + device.name + "-" + df.format(new Date()) + ".log", device, sysLogCallback);
					return;
				}
			}
			logReceived();

		}

		@Override
		public void onFailure(Throwable error) {
			Logger.log(TAG, "privateSysLogHandler onFailed: " + error.getMessage());
			logReceived();
		}
	};

	/**
	 * Works like masterLogCallback but for slave log requests.
	 */
	SlaveLogCallback slaveLogCallback = new SlaveLogCallback() {

		@Override
		public void onSuccess(DeviceInfo master, DeviceInfo slave, String content) {
			if (!StringUtils.isEmpty(content)) {

				if (content.equals("200")) {

					SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss");

					// The slave's log is saved through its master, and the file name carries both
					// device names.
					LogSender.saveLog("slave-" + master.name + "-" + slave.name + "-" + df.format(new Date()) + ".log", master, sysLogCallback);
					return;
				}
			}
			logReceived();

		}

		@Override
		public void onFailure(Throwable error) {
			logReceived();
		}
	};

	/**
	 * Counts each save result, success or failure, toward expectedLogCount.
	 */
	LogCallback sysLogCallback = new LogCallback() {

		@Override
		public void onSuccess(DeviceInfo device, String content) {
			Logger.log(TAG, "sysLogHandler onSuccess: " + content);
			logReceived();
		}

		@Override
		public void onFailure(Throwable error) {
			Logger.log(TAG, "sysLogHandler onfailed: " + error.getMessage());
			logReceived();
		}
	};

	/**
	 * Called from the log callbacks. When received reaches expected, for example the third
	 * callback with an expected total of 3, it uploads the app logs with the same steps as
	 * uploadLogs.
	 */
	private void logReceived() {
			receivedLogCount++;

			if (receivedLogCount >= expectedLogCount) {
				new Thread(new Runnable() {

					@Override
					public void run() {

						try {
							String did = WAApplication.instance.getPhoneId().replaceAll(" ", "");
							String subject = subjectEdit.getText().toString();
							String desc = descEdit.getText().toString();
							String email = emailEdit.getText().toString();

							LogTicket ticket = new LogTicket();
							ticket.deviceId = did;
							ticket.subject = subject;
							ticket.email = email;
							ticket.description = desc;

							LogUploader.upload(ticket, new EmptyCallback() {
								@Override
								public void onSuccess(Object result) {
									super.onSuccess(result);
									if (result == null) {
										onFailure(new Exception("error"));
									} else {
										HttpResponse2 rsp = (HttpResponse2) result;
										if (rsp == null) {
											onFailure(new Exception("error"));
										} else {
											ticketId = rsp.body;
											logUploaded = true;
											Logger.log(TAG, "uploadLogs onSuccess: " + rsp.body);
										}
									}
								}

								@Override
								public void onFailure(Exception error) {
									super.onFailure(error);
									Logger.log(TAG, "uploadLogs onFailure: " + error.getMessage());
								}
							});
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}).start();

			}
	}
	/**
	 * TAG prefixes every Logger line from this screen.
	 */
	private final static String TAG = "ACME-UI";
	private TextView feedbackLabel;
	private Button backButton;
	private Button sendButton;
	private Resources resources;
	private View headerView;
	private TextView titleView;
	View divider1;
	View divider2;
	View divider3;

	public void applyStyle() {
		applyStyleForMode();
	}

	/**
	 * Sets the base palette, which applyStyleForMode may then override for the active mode.
	 */
	private void applyThemeColors() {
		rootView.setBackgroundColor(ThemeColors.sliderColor);
		if (headerView != null)
			headerView.setBackgroundColor(ThemeColors.switchColor);
		if (titleView != null)
			titleView.setTextColor(ThemeColors.toastTextColor);

		// Back arrow drawable via ColorStateList
		Drawable drawable = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_back);
		// The back arrow is wrapped and tinted with a two-color state list so it and its text
		// follow the theme; this is skipped if either piece is null.
		drawable = ResourceUtils.wrapDrawable(drawable);
		ColorStateList colorStateList = ResourceUtils.createColorStateList(
				ThemeColors.toastTextColor, ThemeColors.textGrayColor);
		if (colorStateList != null && drawable != null) {
			Drawable res = ResourceUtils.tintDrawable(drawable, colorStateList);
			backButton.setTextColor(colorStateList);
			backButton.setBackground(res);
		}

		// Uses a fixed color resource instead of a theme color; isAlexaMode replaces it
		// afterwards.
		if (feedbackLabel != null)
			feedbackLabel.setTextColor(resources.getColor(R.color.color_505050));



		subjectEdit.setTextColor(ThemeColors.darkTextColor);
		emailEdit.setTextColor(ThemeColors.darkTextColor);
		descEdit.setTextColor(ThemeColors.darkTextColor);


		ColorStateList moreButtonColors = ResourceUtils.createColorStateList(
				ThemeColors.toastTextColor,
				ThemeColors.textGrayColor);
		if (moreButton != null && moreButtonColors != null) {
			moreButton.setTextColor(colorStateList);
		}

		if (divider1 != null)
			divider1.setBackgroundColor(ThemeColors.accentColor);
		if (divider2 != null)
			divider2.setBackgroundColor(ThemeColors.accentColor);
		if (divider3 != null)
			divider3.setBackgroundColor(ThemeColors.accentColor);
	}

	/**
	 * Base colors are applied first, then mode overrides. Light mode also sets pixel text sizes
	 * from dimension resources and sets the title again.
	 */
	private void applyStyleForMode() {
		applyThemeColors();
		if (AppFlags.isAlexaMode) {
			if (feedbackLabel != null)
				feedbackLabel.setTextColor(ThemeColors.darkTextColor);

			if (divider1 != null)
				divider1.setBackgroundColor(ThemeColors.accentColor);
			if (divider2 != null)
				divider2.setBackgroundColor(ThemeColors.accentColor);
			if (divider3 != null)
				divider3.setBackgroundColor(ThemeColors.accentColor);

		} else if (AppFlags.isLightMode) {
			if (headerView != null)
				headerView.setBackgroundColor(ThemeColors.headerBgColor);


			rootView.setBackgroundColor(ThemeColors.contentBgColor);

			if (feedbackLabel != null) {
				feedbackLabel.setTextColor(ThemeColors.textPrimaryColor);
				feedbackLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						getResources().getDimension(R.dimen.font_18));
			}

			if (divider1 != null)
				divider1.setBackgroundColor(ThemeColors.selectedTextColor);
			if (divider2 != null)
				divider2.setBackgroundColor(ThemeColors.selectedTextColor);
			if (divider3 != null)
				divider3.setBackgroundColor(ThemeColors.selectedTextColor);

			subjectEdit.setTextColor(ThemeColors.textPrimaryColor);
			subjectEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getResources().getDimension(R.dimen.font_15));
			emailEdit.setTextColor(ThemeColors.textPrimaryColor);
			emailEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getResources().getDimension(R.dimen.font_15));
			descEdit.setTextColor(ThemeColors.textPrimaryColor);
			descEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getResources().getDimension(R.dimen.font_15));

			moreButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getResources().getDimension(R.dimen.font_20));
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getResources().getDimension(R.dimen.font_20));
			titleView.setText(ResourceUtils.getString("setting_SEND_US_FEEDBACK").toUpperCase());
		}
	}


	/**
	 * Shows a one-button message and first dismisses any showing dialog of the same kind. Light
	 * mode uses ConfirmDialog2 with cancel hidden; other modes use a ConfirmDialog3 that cannot be
	 * cancelled or dismissed by touch. The button leaves the screen only when debugLogSent is
	 * true.
	 */
	private void showDialog(Context context, String title, String detail, String button) {

		if (AppFlags.isLightMode) {
			if (confirmDialog2 != null && confirmDialog2.isShowing()) {
				confirmDialog2.dismiss();
				confirmDialog2 = null;
			}

			confirmDialog2 = new ConfirmDialog2(context);
			confirmDialog2.setCancelVisible(false);
			confirmDialog2.setTitleText(title);
			confirmDialog2.setMessage(detail);
			confirmDialog2.setButtonTexts(button, null);

			confirmDialog2.setButtonListener(new ConfirmDialog2.ButtonListener() {
				@Override
				public void onConfirm(Dialog dialog) {
					dialog.dismiss();

					if (debugLogSent) {

						if (finishOnBack) {
							getActivity().finish();
						} else {
							FragmentHelper.popBackStack2(getActivity());
						}
					}
				}

				@Override
				public void onCancel(Dialog dialog) {
					dialog.dismiss();
				}
			});

			confirmDialog2.show();
		} else {
			if (confirmDialog3 != null && confirmDialog3.isShowing()) {
				confirmDialog3.dismiss();
				confirmDialog3 = null;
			}

			confirmDialog3 = new ConfirmDialog3(context, R.style.CustomDialog);
			// The dialog is shown before its texts and button are set.
			confirmDialog3.show();
			confirmDialog3.setTitleText(title);
			confirmDialog3.setMessage(detail);

			confirmDialog3.setButton(button, ThemeColors.accentColor);
			confirmDialog3.setTwoButtonMode(false);

			confirmDialog3.setCanceledOnTouchOutside(false);
			confirmDialog3.setCancelable(false);

			confirmDialog3.setOnButtonClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmDialog3.dismiss();
					if (debugLogSent) {
						if (finishOnBack) {
							getActivity().finish();
						} else {
							FragmentHelper.popBackStack2(getActivity());
						}
					}

				}
			});
		}


	}

	/**
	 * Callers pass the Cancel label as posBut and the Confirm label as negBut. onNegative (onConfirm
	 * of ConfirmDialog2) is therefore the confirm action, and it is the one that calls sendTicket.
	 */
	private void showConfirmDialog(final LogTicket mticket, Context context, String title, String detail, String posBut, String negBut) {

		// Replaces any showing dialog of the same kind, so repeated Send taps keep only one
		// confirmation open.
		if (AppFlags.isLightMode) {
			if (confirmDialog2 != null && confirmDialog2.isShowing()) {
				confirmDialog2.dismiss();
				confirmDialog2 = null;
			}

			confirmDialog2 = new ConfirmDialog2(context);
			confirmDialog2.setTitleText(title);
			confirmDialog2.setMessage(detail);
			confirmDialog2.setButtonTexts(negBut, posBut);

			confirmDialog2.setButtonListener(new ConfirmDialog2.ButtonListener() {
				@Override
				public void onCancel(Dialog dialog) {
					dialog.dismiss();
				}

				@Override
				public void onConfirm(Dialog dialog) {
					dialog.dismiss();
					sendTicket(mticket);
				}
			});

			confirmDialog2.show();

		} else {

			if (confirmDialog3 != null && confirmDialog3.isShowing()) {
				confirmDialog3.dismiss();
				confirmDialog3 = null;
			}

			confirmDialog3 = new ConfirmDialog3(context, R.style.CustomDialog);
			confirmDialog3.show();
			confirmDialog3.setTitleText(title);
			confirmDialog3.setMessage(detail);

			confirmDialog3.setLeftButton(
					posBut,
					ThemeColors.selectedTextColor);

			confirmDialog3.setRightButton(
					negBut,
					ThemeColors.selectedTextColor);

			// Two-button mode shows both buttons. The dialog still closes on back because
			// setCancelable is not called here.
			confirmDialog3.setTwoButtonMode(true);

			confirmDialog3.setCanceledOnTouchOutside(false);

			confirmDialog3.setButtonListener(new ConfirmDialog3.ButtonListener() {
				@Override
				public void onPositive() {
					confirmDialog3.dismiss();
				}

				@Override
				public void onNegative() {
					confirmDialog3.dismiss();
					sendTicket(mticket);
				}
			});


		}
	}

	/**
	 * Builds the JSON now from the entered values and shows the loading indicator. It then
	 * restarts device polling and waits 5 seconds before sendFeedback runs.
	 */
	private void sendTicket(LogTicket mticket) {
		final String content = buildRequestJson(mticket);
		WAApplication.instance.showLoading(getActivity(), true, ResourceUtils.getString("setting_Please_wait"));
		DeviceService.stopPolling();
		DeviceService.restartPolling();
		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				sendFeedback(content);
			}
		}, 5000);
	}

	ConfirmDialog3 confirmDialog3;
	ConfirmDialog2 confirmDialog2;

	/**
	 * Cancels both timers and removes runnables and messages already posted but not yet run,
	 * including the delayed send and pending result codes.
	 */
	@Override
	public void onDestroy() {
		if (timeoutTimer != null) {
			timeoutTimer.cancel();
		}
		if (sendTimer != null) {
			sendTimer.cancel();
			sendTimer = null;
		}
		mainHandler.removeCallbacksAndMessages(null);
		resultHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}

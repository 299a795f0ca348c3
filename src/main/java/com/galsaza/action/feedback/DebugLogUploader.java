/*
 * Gathers device status summaries and device logs for a feedback ticket, uploads the logs together
 * with the summary, then submits the ticket and its tags and reports the outcome to the caller's
 * EmptyCallback. When a current device exists or the device hotspot is connected, sendDebugLog
 * starts the summary poll and puts off log collection by 10 s. Log collection asks each master and
 * each of its slaves for logs. Each request path ends in one call to logReceived, and the call
 * that reaches expectedResponses starts the upload. A 1 s completion timer waits for
 * uploadFinished before it submits the ticket and gives up after 2 minutes.
 */
package com.galsaza.action.feedback;

import android.os.Handler;

import com.galsaza.action.log.LogTicket;
import com.galsaza.action.log.printer.Logger;
import com.galsaza.action.log.catlog.LogSender;
import com.galsaza.app.ServerSettings;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfo;
import com.galsaza.service.DeviceItemCache;
import com.galsaza.service.UpnpDeviceStore;
import com.galsaza.utils.NetworkUtil;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.http.EmptyCallback;
import com.galsaza.utils.http.HttpResponse2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DebugLogUploader
{

	private int expectedResponses = 0; // 回调的数量
	private int receivedResponses = 0; // 回调到的数量

	private LogTicket ticket;
	private EmptyCallback callback;
	/**
	 * Set by the onSuccess of either upload, even when its value is null. The completion timer
	 * polls this flag from its own thread.
	 */
	private boolean uploadFinished = false;
	/**
	 * Stays empty until the summary timer fills it, about 10 s after collectDeviceSummaries. An
	 * upload or ticket built before then carries the empty text.
	 */
	private String debugSummary = "";
	private Timer timer;
	/**
	 * Guards only the increment and check of receivedResponses in logReceived.
	 */
	private Object lock = new Object();

	public DebugLogUploader(final LogTicket ticket, EmptyCallback callback)
	{
		this.ticket = ticket;
		this.callback = callback;
	}

	public void sendDebugLog()
	{

		// new Handler() with no argument binds to the calling thread's Looper, so sendDebugLog has
		// to be called from a thread that has one, such as the main thread.
		if (WAApplication.instance.currentDevice != null)
		{
			// 获取设备摘要
			collectDeviceSummaries();

			// 获取设备日志
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					collectLogs();
				}
			}, 10000);
		}
		else
		{
			// Without a current device, a summary is polled only from the AP address, and logs
			// wait for it as above; otherwise logs start at once.
			if (NetworkUtil.isDeviceApConnected())
			{
				collectDeviceSummaries();

				new Handler().postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						collectLogs();
					}
				}, 10000);
				return;
			}

			// With no current device and no hotspot connection, no summary is polled, so the
			// upload starts at once with an empty debugSummary.
			collectLogs();
		}

	}

	private void collectLogs()
	{
		if (WAApplication.instance.currentDevice != null)
		{
			List<DeviceInfo> deviceList = UpnpDeviceStore.getInstance().getMasters();

			// No masters: skip device logs, upload the app logs and send the ticket.
			if (deviceList == null || deviceList.size() <= 0)
			{
				uploadLogs();
				startCompletionTimer();
				return;
			}

			// Only the first non-null master is started with isCurr true, and every later one gets
			// false.
			boolean isCurr = true;
			for (int i = 0, s = deviceList.size(); i < s; i++)
			{
				DeviceInfo masterDeviceInfo = deviceList.get(i);
				if (masterDeviceInfo != null)
				{
					LogSender.startMasterLog(isCurr, masterDeviceInfo, privateSysLogHandler);
					isCurr = false;

					// 查找slave设备
					List<DeviceInfo> slaveDevices = DeviceItemCache.getInstance().getSlavesOf(masterDeviceInfo.uuid);
					int slaveCount = (slaveDevices == null) ? 0 : slaveDevices.size();

					// A master with two slaves adds 3 here, one for its own log and one for each
					// slave.
					expectedResponses++;
					expectedResponses += slaveCount;

					for (int ij = 0; ij < slaveCount; ij++)
					{
						DeviceInfo slaveDeviceInfo = slaveDevices.get(ij);
						if (slaveDeviceInfo != null)
						{
							LogSender.startSlaveLog(masterDeviceInfo, slaveDeviceInfo, slaveLogHandler);
						}
					}
				}
			}

		}
		else
		{
			// No UPnP list applies here, so one DeviceInfo is built from the hotspot address.
			// expectedResponses stays 0, and the first reply that reaches logReceived therefore
			// starts the upload.
			if (NetworkUtil.isDeviceApConnected())
			{
				DeviceInfo deviceInfo = new DeviceInfo();
				deviceInfo.ip = ServerSettings.speakerHotspot();
				deviceInfo.name = "UNKNOW";
				LogSender.startMasterLog(false, deviceInfo, privateSysLogHandler);
			}
			else
			{
				uploadLogs();
			}
		}

		// 开启定时器, 上传完成后发送ticket
		startCompletionTimer();
	}

	/**
	 * Cancels any earlier timer so only one polls at a time. The first tick comes after 3 s and
	 * then one every 1 s. Past 120000 ms the caller gets onFailure(null) instead of a ticket.
	 */
	private void startCompletionTimer()
	{
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}

		final long startTime = System.currentTimeMillis();
		timer = new Timer();
		timer.schedule(new TimerTask()
		{

			@Override
			public void run()
			{

				// 超时(大于2分钟)
				if ((System.currentTimeMillis() - startTime) > 120000)
				{
					Logger.info("APP-UI", "SendDebugLog send timeout!");
					timer.cancel();
					if (callback != null)
						callback.onFailure(null);
					return;
				}

				// completeUpload only calls submitTicket, so the ticket is built once the flag is
				// seen.
				if (uploadFinished)
				{
					timer.cancel();
					completeUpload();
				}

			}

		}, 3000, 1000);
	}

	private void completeUpload()
	{
		submitTicket();
	}

	/**
	 * Handles the reply to a master's start-log request. A "200" reply moves the count to the save
	 * request's handler, so each master is counted only once.
	 */
	LogSender.LogCallback privateSysLogHandler = new LogSender.LogCallback()
	{
		@Override
		public void onSuccess(DeviceInfo devInfo, String response)
		{
			if (!StringUtils.isEmpty(response))
			{
				Logger.info("APP-UI", "privateSysLogHandler onSuccess: " + response);
				// Only a response of exactly "200" leads to a fetch; any other response counts
				// as received.
				if (response.equals("200"))
				{
					SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss"); // 设置日期格式
					// Name is master-<name>-yyyyMMdd_HHmmss.log.
					String fileName = "master-" + devInfo.name + "-" + df.format(new Date()) + ".log";
					LogSender.saveLog(fileName, devInfo, sysLogHandler);
					return;
				}
			}
			logReceived();
		}

		@Override
		public void onFailure(Throwable throwable)
		{
			Logger.info("APP-UI", "privateSysLogHandler onFailed -> " + throwable.getMessage());
			logReceived();
		}
	};

	/**
	 * Follows the same "200" rule for slaves. The file is saved through the master's DeviceInfo
	 * under a name that contains both device names.
	 */
	LogSender.SlaveLogCallback slaveLogHandler = new LogSender.SlaveLogCallback()
	{
		@Override
		public void onSuccess(DeviceInfo masterDeviceInfo, DeviceInfo slaveDeviceInfo, String response)
		{
			if (!StringUtils.isEmpty(response))
			{
				if (response.equals("200"))
				{
					SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss"); // 设置日期格式

					String fileName = "slave-" + masterDeviceInfo.name + "-"
							+ slaveDeviceInfo.name + "-" + df.format(new Date()) + ".log";

					LogSender.saveLog(fileName, masterDeviceInfo, sysLogHandler);
					return;
				}
			}
			logReceived();
		}

		@Override
		public void onFailure(Throwable throwable)
		{
			logReceived();
		}
	};

	/**
	 * Counts the result of each save request, whether it succeeded or failed.
	 */
	LogSender.LogCallback sysLogHandler = new LogSender.LogCallback()
	{
		@Override
		public void onSuccess(DeviceInfo devInfo, String response)
		{
			Logger.info("APP-UI", "sysLogHandler onSuccess: " + response);
			logReceived();
		}

		@Override
		public void onFailure(Throwable throwable)
		{
			Logger.info("APP-UI", "sysLogHandler onSuccess: " + throwable.getMessage());
			logReceived();
		}
	};

	/**
	 * Only the reply or failure that brings receivedResponses up to expectedResponses triggers the
	 * upload. Earlier ones only count.
	 */
	private void logReceived()
	{
			// Counting under the lock gives each concurrent callback its own count, while the
			// upload itself runs outside the lock.
			synchronized (lock)
			{
				receivedResponses++;
				if ((receivedResponses < expectedResponses))
					return;
			}

			// The upload sends debugSummary as it stands at this moment.
			FeedbackApi.uploadLogs(ticket, new EmptyCallback()
			{
				@Override
				public void onSuccess(Object val)
				{

					// The flag is set before the value is checked, so the completion timer goes on
					// to ticket submission even when no response object arrives.
					uploadFinished = true;

					if (val == null)
					{
						onFailure(new Exception("err"));
						return;
					}

					HttpResponse2 hr = (HttpResponse2) val;
					if (hr == null)
					{
						onFailure(new Exception("err"));
						return;
					}

					Logger.info("APP-UI", "uploadLogs onSuccess: " + hr.body);
				}

				@Override
				public void onFailure(Exception err)
				{
					Logger.info("APP-UI", "uploadLogs failed -> " + err.getMessage());
				}

			}, debugSummary);
	}

	private void collectDeviceSummaries()
	{

				// 查询设备, 将状态放入debugSummary
				List<DeviceInfo> masters = new ArrayList<DeviceInfo>();
				// The masters are picked the same way as in collectLogs, and with neither a device
				// nor the hotspot the list stays empty.
				if (WAApplication.instance.currentDevice != null)
				{
					masters = UpnpDeviceStore.getInstance().getMasters();
				}
				else if (NetworkUtil.isDeviceApConnected())
				{
					DeviceInfo deviceInfo = new DeviceInfo();
					deviceInfo.ip = ServerSettings.speakerHotspot();
					masters.add(deviceInfo);
				}

				final List<DeviceStatusPoller> summaries = new ArrayList<DeviceStatusPoller>();
				for (int ix = 0; ix < masters.size(); ix++)
				{
					summaries.add(new DeviceStatusPoller(masters.get(ix)));
				}

				// 10秒超时
				final long startTime = System.currentTimeMillis();
				// Ticks each second starting at 1 s. The first tick past 10000 ms, about 11 s in,
				// builds the report and stops the timer, and an empty poller list yields "".
				final Timer summaryTimer = new Timer();
				summaryTimer.schedule(new TimerTask()
				{

					@Override
					public void run()
					{
						if ((System.currentTimeMillis() - startTime) > 10000)
						{
							summaryTimer.cancel();
							debugSummary = FeedbackHelper.buildDeviceReport(summaries);
						}
					}
				}, 1000, 1000);

	}


	/**
	 * 提交 Ticket
	 */
	private void submitTicket()
	{
		// 产生新的邮件内容
		String body = FeedbackHelper.buildEmailBody(ticket, debugSummary);
		// buildZendeskTicket reads emailBody into the ticket comment, so it has to be set before
		// that call.
		ticket.emailBody = body;

		FeedbackApi.submitTicket(FeedbackHelper.buildZendeskTicket(ticket), new EmptyCallback()
		{
			@Override
			public void onSuccess(Object val)
			{
				if (val == null)
				{
					onFailure(new Exception("err"));
					return;
				}

				HttpResponse2 hr = (HttpResponse2) val;
				if (hr == null)
				{
					onFailure(new Exception("err"));
					return;
				}

				// parseTicketId returns -1 when the body has no ticket.id, and the tag request is
				// then still sent with -1.
				Logger.info("APP-UI", "submitZendesk response: " + hr.body);

				// 解析 ticketId
				int ticketId = FeedbackHelper.parseTicketId(hr.body);

				// 加tag
				submitTag(ticketId);
			}

			@Override
			public void onFailure(Exception err)
			{
				Logger.info("APP-UI", "submitZendesk Exception -> " + err.getMessage());
				if (callback != null)
				{
					callback.onFailure(err);
				}
			}
		});
	}

	/**
	 * The ticket already exists when this runs, yet a tag failure still reaches the caller as
	 * onFailure.
	 */
	private void submitTag(int ticketId)
	{
		FeedbackApi.addTicketTags(ticket.tags, ticketId, new EmptyCallback()
		{
			@Override
			public void onSuccess(Object val)
			{
				if (callback != null)
				{
					callback.onSuccess(val);
				}
			}

			@Override
			public void onFailure(Exception err)
			{
				Logger.info("APP-UI", "submitZendeskTag Exception -> " + err.getMessage());
				if (callback != null)
				{
					callback.onFailure(err);
				}
			}
		});
	}

	/**
	 * Uploads without device logs, for when no device requests are made. It sets uploadFinished so
	 * the completion timer can submit the ticket.
	 */
	private void uploadLogs()
	{
		FeedbackApi.uploadLogs(ticket, new EmptyCallback()
		{
			@Override
			public void onSuccess(Object val)
			{

				uploadFinished = true;

				if (val == null)
				{
					onFailure(new Exception("err"));
					return;
				}

				HttpResponse2 hr = (HttpResponse2) val;
				if (hr == null)
				{
					onFailure(new Exception("err"));
					return;
				}

				Logger.info("APP-UI", "uploadLogs onSuccess: " + hr.body);
			}

			@Override
			public void onFailure(Exception err)
			{
			}

		}, debugSummary);
	}

}

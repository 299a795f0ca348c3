/*
 * Builds the text and JSON that feedback submission sends and packs log files into a zip.
 * buildEmailBody and buildEmailPayload write the same key-value lines: confirmation id, phone
 * model, email, OS and app version, and log browse and download paths. The device summary is added
 * only when a current device exists. buildZendeskTicket wraps the ticket fields and the stored
 * emailBody into ticket JSON, and parseTicketId reads the id back from the reply.
 * buildDeviceReport turns poller results into the summary text, and two helpers produce or apply
 * locale-specific Resources.
 */
package com.galsaza.action.feedback;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import com.galsaza.action.log.LogTicket;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackHelper
{
	/**
	 * Works on a copy of the configuration and returns new Resources, so res itself is left
	 * unchanged.
	 */
	public static Resources createLocalizedResources(Resources res, String language)
	{
		Configuration conf = new Configuration(res.getConfiguration());
		conf.locale = new Locale(language);
		return new Resources(res.getAssets(), res.getDisplayMetrics(), conf);
	}

	// 生成指定Locale语言的Resources

	public static void applyLocale(Resources res, Locale locale)
	{
		// Unlike createLocalizedResources, this changes res in place, so everyone sharing that
		// Resources instance sees the new locale.
		Configuration config = new Configuration(res.getConfiguration());
		config.locale = locale;
		res.updateConfiguration(config, res.getDisplayMetrics());
	}

	public static String buildEmailBody(LogTicket ticket, String debugSummary)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("ConfirmationID: ");
		sb.append(ticket.confirmationId);
		sb.append("\n");
		sb.append("DeviceName: ");
		sb.append(Build.BRAND + " " + Build.MODEL);
		sb.append("\n");
		sb.append("Type: " + "FeedbackDebug");
		sb.append("\n");
		sb.append("Email: ");
		sb.append(ticket.email);
		sb.append("\n");
		sb.append("OSVersion: ");
		sb.append(Build.VERSION.RELEASE + " OS:Android");
		sb.append("\n");
		sb.append("AppVersion: ");
		sb.append(WAApplication.instance.getAppVersion());
		sb.append("\n");
		sb.append("Artifactory: ");
		// Spaces are removed from appName in both paths, so "My App" becomes "MyApp".
		sb.append(FeedbackApi.baseUrl() + "/artifactory/webapp/#/artifacts/browse/tree/General/Android/logs/" + ticket.appName.replaceAll(" ", ""));
		sb.append("\n");
		sb.append("DownloadUri: ");
		sb.append(FeedbackApi.baseUrl() + "/artifactory/Android/logs/" + ticket.appName.replaceAll(" ", "") + "/" + ticket.logFileName);
		sb.append("\n");
		// Without a current device, the summary is left out even if debugSummary holds text.
		if (WAApplication.instance.currentDevice != null)
		{
			sb.append(debugSummary + "\n");
		}

		return sb.toString();
	}

	/**
	 * Returns form text made of "json=" and an object whose "parameter" array holds name/value
	 * pairs for recipients, subject and content. After a JSONException it returns whatever was
	 * added before the error.
	 */
	public static String buildEmailPayload(LogTicket ticket, String debugSummary)
	{

		JSONObject obj = new JSONObject();
		JSONArray array = new JSONArray();

		try
		{

			// The subject ends with the current time in the pattern yyyy.MM.dd HH:mm.
			SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd HH:mm"); // 设置日期格式

			// 邮件标题
			String subject = "Debug log - " + ticket.appName + " Android " + df.format(new Date());
			// 邮件内容
			StringBuffer sb = new StringBuffer();
			sb.append("ConfirmationID: ");
			sb.append(ticket.confirmationId);
			sb.append("\n");
			sb.append("DeviceName: ");
			sb.append(Build.BRAND + " " + Build.MODEL);
			sb.append("\n");
			sb.append("Type: " + "FeedbackDebug");
			sb.append("\n");
			sb.append("Email: ");
			sb.append(ticket.email);
			sb.append("\n");
			sb.append("OSVersion: ");
			sb.append(Build.VERSION.RELEASE + " OS:Android");
			sb.append("\n");
			sb.append("AppVersion: ");
			sb.append(WAApplication.instance.getAppVersion());
			sb.append("\n");
			sb.append("Artifactory: ");
			sb.append(FeedbackApi.baseUrl() + "/artifactory/webapp/#/artifacts/browse/tree/General/Android/logs/" + ticket.appName.replaceAll(" ", ""));
			sb.append("\n");
			sb.append("DownloadUri: ");
			sb.append(FeedbackApi.baseUrl() + "/artifactory/Android/logs/" + ticket.appName.replaceAll(" ", "") + "/" + ticket.logFileName);
			sb.append("\n");
			if (WAApplication.instance.currentDevice != null)
			{
				sb.append(debugSummary + "\n");
			}

			JSONObject recipients = new JSONObject();
			recipients.put("name", "recipients");
			recipients.put("value", "logs@vendor.example");
			array.put(recipients);

			JSONObject submitSubject = new JSONObject();
			submitSubject.put("name", "subject");
			submitSubject.put("value", subject);
			array.put(submitSubject);

			JSONObject content = new JSONObject();
			content.put("name", "content");
			content.put("value", sb);
			array.put(content);

			obj.put("parameter", array);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return "json=" + obj.toString();

	}

	/**
	 * For each poller it writes a header, "Current device is" when the poller's id matches the
	 * current device's uuid and "Device is" otherwise, followed by status and debug info blocks
	 * and a blank line.
	 */
	public static String buildDeviceReport(List<DeviceStatusPoller> summaries)
	{
		StringBuffer deviceSummary = new StringBuffer();
		for (int ixx = 0; ixx < summaries.size(); ixx++)
		{
			DeviceStatusPoller poller = summaries.get(ixx);
			DeviceInfo currentDevice = WAApplication.instance.currentDevice;
			if (currentDevice != null && poller.getDeviceId().equals(currentDevice.uuid))
			{
				deviceSummary.append("Current device is: " + poller.getDeviceName());
			}
			else
			{
				deviceSummary.append("Device is: " + poller.getDeviceName());
			}
			deviceSummary.append("\n");
			deviceSummary.append("+ " + poller.getDeviceName() + ": " + "\n");
			deviceSummary.append("- status: " + "\n");
			deviceSummary.append(poller.getStatus() + "\n");
			deviceSummary.append("- debuginfo: " + "\n");
			deviceSummary.append(poller.getDebugInfo() + "\n\n");
		}
		return deviceSummary.toString();
	}

	/**
	 * A single file goes in at the top level. For a directory, its children are added with paths
	 * relative to it, so logs/a/b.txt becomes entry "a/b.txt". IOExceptions are printed rather
	 * than thrown, and the stream is finished and closed in finally.
	 */
	public static void zipLogs(String sourcePath, String zippedPath)
	{

		// 压缩文件夹
		ZipOutputStream zos = null;
		try
		{
			File zippedLogFile = new File(zippedPath);
			File logs = new File(sourcePath);
			zos = new ZipOutputStream(new FileOutputStream(zippedLogFile));
			if (logs.isFile())
			{
				addToZip(zos, logs, "");
			}
			else
			{
				File[] files = logs.listFiles();
				// listFiles returns null for a missing or unreadable path, which gives zero
				// entries and an empty zip.
				int fileCount = (files == null) ? 0 : files.length;
				for (int i = 0; i < fileCount; i++)
				{
					addToZip(zos, files[i], "");
				}
			}

		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (zos != null)
			{
				try
				{
					zos.flush();
					zos.finish();
					zos.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * baseName builds up the folder path with a trailing "/" at each level. An empty directory
	 * adds no entry, and each file is copied in 4 KB chunks.
	 */
	private static void addToZip(ZipOutputStream zos, File file, String baseName)
	{
		FileInputStream fis = null;
		try
		{
			if (file.isDirectory())
			{
				File[] files = file.listFiles();
				for (int i = 0; files != null && i < files.length; i++)
				{
					addToZip(zos, files[i], baseName + file.getName() + "/");
				}
			}
			else
			{
				byte[] buffer = new byte[1024 * 4];
				fis = new FileInputStream(file);
				zos.putNextEntry(new ZipEntry(baseName + file.getName()));
				int count;
				while ((count = fis.read(buffer)) != -1)
				{
					zos.write(buffer, 0, count);
				}
				zos.closeEntry();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (fis != null)
			{
				try
				{
					fis.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The comment body is the description, a separator line, then emailBody. The subject takes the
	 * form "[type app] - subject", so "Bug", "Player" and "No sound" give "[Bug Player] - No
	 * sound". Three custom fields are sent as fixed id/value pairs, and a requester is added with
	 * locale_id 1.
	 */
	public static String buildZendeskTicket(LogTicket ticket)
	{
		JSONObject json = new JSONObject();
		JSONObject obj = new JSONObject();
		try
		{

			JSONObject comment = new JSONObject();
			comment.put("body", ticket.description + "\n\n------------------------------------------------+\n" + ticket.emailBody);
			obj.put("subject", "[" + ticket.feedbackType + " " + ticket.appName + "] - " + ticket.subject);
			obj.put("comment", comment);

			JSONArray values = new JSONArray();
			JSONObject typeValue = new JSONObject();
			typeValue.put("id", 52036728);
			typeValue.put("value", ticket.feedbackType);

			JSONObject ourAppValue = new JSONObject();
			ourAppValue.put("id", 43089387);
			ourAppValue.put("value", ticket.ourApp);

			JSONObject appSpeciesValue = new JSONObject();
			appSpeciesValue.put("id", 51674987);
			appSpeciesValue.put("value", ticket.appName);

			values.put(typeValue);
			values.put(ourAppValue);
			values.put(appSpeciesValue);
			obj.put("custom_fields", values);

			JSONObject submitRequester = new JSONObject();
			submitRequester.put("email", ticket.email);
			submitRequester.put("locale_id", 1);
			submitRequester.put("name", ticket.userName);
			obj.put("requester", submitRequester);

			json.put("ticket", obj);

		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return json.toString();
	}

	/**
	 * Expects a reply shaped like {"ticket":{"id":...}}. Any failure, including a null obj or a
	 * missing key, returns -1.
	 */
	public static int parseTicketId(Object obj)
	{
		int ticketId = -1;
		try
		{
			JSONObject ret = new JSONObject(obj.toString());
			JSONObject ticketObject = ret.getJSONObject("ticket");
			ticketId = ticketObject.getInt("id");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return ticketId;
	}
}

/*
 * Sends the device's silent-OTA-time command over HTTP. The value, either a single start or a
 * "start-end" range, is appended unescaped right after the command's colon, and the reply goes to
 * the caller's callback.
 */
package com.galsaza.action.firmware;

import android.util.Log;

import com.galsaza.utils.http.EmptyCallback;
import com.galsaza.utils.http.HttpClient2;

public class SilenceUpdateApi {


	public static void setSilenceTime(String upgradeHost, String start, EmptyCallback callback) {
		String url = String.format("http://%s/httpapi.asp?command=setMvRemoteSilenceOTATime:", upgradeHost);
		url += start;
	    Log.i("MUZO-UI", "SilenceUpdateUrl: " + url);
		HttpClient2.get(url, callback);
	}

	public static void setSilenceTimeRange(String upgradeHost, String start, String end, EmptyCallback callback) {
		String url = String.format("http://%s/httpapi.asp?command=setMvRemoteSilenceOTATime:", upgradeHost);
		// Example: start "1" and end "5" give a URL ending in "setMvRemoteSilenceOTATime:1-5".
		url += start + "-" + end;
		Log.i("MUZO-UI", "SilenceUpdateUrl: " + url);
		HttpClient2.get(url, callback);
	}
}

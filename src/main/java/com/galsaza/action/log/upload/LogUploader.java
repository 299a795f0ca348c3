package com.galsaza.action.log.upload;

import com.galsaza.action.feedback.FeedbackApi;
import com.galsaza.action.feedback.FeedbackHelper;
import com.galsaza.action.log.LogManager;
import com.galsaza.action.log.LogTicket;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.http.DefaultHeaders;
import com.galsaza.utils.http.EmptyCallback;
import com.galsaza.utils.http.HttpClient2;
import com.galsaza.utils.http.HttpResponse2;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import cn.oeaudio.oeplayer.R;

/**
 * Zips the app's log folder and puts it into the log store, in the app's folder there. The store
 * answers a confirmation id: it goes into the ticket (confirmationId, and as a tag) and is the
 * reply body the callback gets.
 */
public class LogUploader {

    public static void upload(final LogTicket ticket, final EmptyCallback callback) throws IOException {
        if (ticket.appName == null) {
            ticket.appName = WAApplication.instance.getString(R.string.app_name);
        }
        ticket.logFileName = (ticket.deviceId == null ? "" : ticket.deviceId + "-")
                + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".zip";
        final File zip = new File(WAApplication.instance.getCacheDir(), ticket.logFileName);
        FeedbackHelper.zipLogs(LogManager.getInstance().getLogDir().getPath(), zip.getPath());
        if (!zip.isFile()) {
            throw new IOException("Cannot write " + zip);
        }
        String url = FeedbackApi.baseUrl() + "/artifactory/Android/logs/" + ticket.appName.replaceAll(" ", "") + "/" + ticket.logFileName;
        HttpClient2.uploadFile(url, FeedbackApi.checked(new EmptyCallback() {
            @Override
            public void onSuccess(Object o) {
                zip.delete();
                ticket.confirmationId = ((HttpResponse2) o).body;
                ticket.tags.add(ticket.confirmationId);
                callback.onSuccess(o);
            }

            @Override
            public void onFailure(Exception e) {
                zip.delete();
                callback.onFailure(e);
            }
        }), DefaultHeaders.getDefaultHeaders(), zip);
    }
}

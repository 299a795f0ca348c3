package com.galsaza.action.log.catlog;

import com.galsaza.action.log.LogManager;
import com.galsaza.model.DeviceInfo;
import com.galsaza.utils.http.DefaultHeaders;
import com.galsaza.utils.http.EmptyCallback;
import com.galsaza.utils.http.HttpClient2;
import com.galsaza.utils.http.HttpResponse2;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * The speakers' logs: a master is asked to prepare its log, a slave's log is prepared through its
 * master, and each answers "200" once the log is ready; saveLog then saves the log file the
 * master holds into the app's log folder under the given name.
 */
public class LogSender {

    public interface LogCallback {
        void onSuccess(DeviceInfo device, String response);

        void onFailure(Throwable error);
    }

    public interface SlaveLogCallback {
        void onSuccess(DeviceInfo master, DeviceInfo slave, String response);

        void onFailure(Throwable error);
    }

    /** isCurr: the first master of the list, which also adds its private system log. */
    public static void startMasterLog(boolean isCurr, final DeviceInfo device, final LogCallback callback) {
        command(device, isCurr ? "prepareLog:private" : "prepareLog", new EmptyCallback() {
            @Override
            public void onSuccess(Object o) {
                callback.onSuccess(device, ((HttpResponse2) o).body.trim());
            }

            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);
            }
        });
    }

    public static void startSlaveLog(final DeviceInfo master, final DeviceInfo slave, final SlaveLogCallback callback) {
        command(master, "prepareSlaveLog:" + slave.ip, new EmptyCallback() {
            @Override
            public void onSuccess(Object o) {
                callback.onSuccess(master, slave, ((HttpResponse2) o).body.trim());
            }

            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);
            }
        });
    }

    /** The callback's response is the saved file's name. */
    public static void saveLog(final String fileName, final DeviceInfo device, final LogCallback callback) {
        command(device, "getLogFile", new EmptyCallback() {
            @Override
            public void onSuccess(Object o) {
                HttpResponse2 rsp = (HttpResponse2) o;
                try {
                    if (rsp.code != 200) {
                        throw new IOException("HTTP " + rsp.code);
                    }
                    FileWriter writer = new FileWriter(new File(LogManager.getInstance().getLogDir(), fileName));
                    try {
                        writer.write(rsp.body);
                    } finally {
                        writer.close();
                    }
                } catch (IOException e) {
                    callback.onFailure(e);
                    return;
                }
                callback.onSuccess(device, fileName);
            }

            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);
            }
        });
    }

    private static void command(DeviceInfo device, String command, EmptyCallback callback) {
        HttpClient2.getWithHeaders(DefaultHeaders.getDefaultHeaders(), "http://" + device.ip + "/httpapi.asp?command=" + command, callback);
    }
}

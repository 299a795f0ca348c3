package com.galsaza.action.log.catlog;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Process;

import com.galsaza.action.log.LogManager;
import com.galsaza.action.log.printer.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Writes the app's own log (logcat, this process only) to app.log in the app's log folder, which
 * the debug log sends. Started by the add-speaker wizard; runs until the process ends.
 */
public class LogCatService extends Service {

    private volatile Thread reader;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (reader == null) {
            reader = new Thread(new Runnable() {
                @Override
                public void run() {
                    copyLog();
                }
            }, "LogCatService");
            reader.start();
        }
        return START_STICKY;
    }

    private void copyLog() {
        java.lang.Process logcat = null;
        BufferedReader in = null;
        try {
            logcat = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "time", "--pid=" + Process.myPid()});
            in = new BufferedReader(new InputStreamReader(logcat.getInputStream()));
            for (String line; (line = in.readLine()) != null; ) {
                // Reopened for each line, so that LogManager.clear() only starts a new file.
                FileWriter out = new FileWriter(new File(LogManager.getInstance().getLogDir(), "app.log"), true);
                try {
                    out.write(line + "\n");
                } finally {
                    out.close();
                }
            }
        } catch (IOException e) {
            Logger.error("LogCatService", "app log stopped: " + e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            if (logcat != null) {
                logcat.destroy();
            }
            reader = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

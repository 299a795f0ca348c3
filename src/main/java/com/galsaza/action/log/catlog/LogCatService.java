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

    private Thread reader;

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
        try {
            java.lang.Process logcat = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "time", "--pid=" + Process.myPid()});
            BufferedReader in = new BufferedReader(new InputStreamReader(logcat.getInputStream()));
            for (String line; (line = in.readLine()) != null; ) {
                // Reopened for each line, so that LogManager.clear() only starts a new file.
                FileWriter out = new FileWriter(new File(LogManager.getInstance().getLogDir(), "app.log"), true);
                out.write(line + "\n");
                out.close();
            }
        } catch (IOException e) {
            Logger.error("LogCatService", "app log stopped: " + e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

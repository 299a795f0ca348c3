/*
 * A background Service downloads firmware images into per-device folders under
 * FirmwareConfig.firmwareDir and offers upgrades to speakers. onCreate registers speakerWatcher
 * and starts a worker thread that scans each subfolder and hands it to downloadPendingFirmware.
 * That method reads downloadrecord.txt, a JSON object mapping file URLs to folder names, and
 * downloads each URL. When a file finishes, markDownloadComplete checks its MD5, removes its URL
 * from the record and, once no entry points to the folder, sets finish to YES in productinfo.txt
 * and re-runs speakerWatcher. The record is read and rewritten under FirmwareVerifier.lock, and
 * onDestroy nulls workerThread so the loop ends.
 */
package com.galsaza.utils.FirmwareUpdateWithApp;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.galsaza.action.log.printer.Logger;
import com.galsaza.model.DeviceInfo;
import com.galsaza.model.devicelist.DeviceListNotifier;
import com.galsaza.model.devicelist.UpdateInfo;
import com.galsaza.service.UpnpDeviceStore;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.FirmwareUpdateWithApp.download.DownloadListener;
import com.galsaza.utils.FirmwareUpdateWithApp.download.FileDownloader;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class FirmwareDownloadService extends Service {
    private final int taskCount = 1;
    /**
     * Stopped and cleared in onDestroy when it is non-null.
     */
    FirmwareDownloader2 downloader=null;

    private Context appContext;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The field is volatile so the worker loop sees the null written by onDestroy on another
     * thread.
     */
    volatile Thread workerThread = null;
    /**
     * Runs one pass over a single folder. A missing record or no network sleeps 30 s and an empty
     * record sleeps 2 s before returning, so the worker loop does not spin.
     */
    private void downloadPendingFirmware(final String dir) {
        String recordPath = FirmwareConfig.firmwareDir+"/"+dir+"/downloadrecord.txt";
        Logger.info("FIRMWARE-UPDATE","下载recordpath "+recordPath);
        String fileUrl = "";
        try {
            File file = new File(recordPath);
            if (!file.exists()) {
                Thread.sleep(30000);
                return;
            }
            if (!FirmwareUtils.isNetworkAvailable(appContext)) {
                Thread.sleep(30000);
                return;
            }

            byte[] buffer;
            // Holds the same lock as markDownloadComplete, which rewrites this file, so a
            // half-written record is not read.
            synchronized (FirmwareVerifier.lock) {
                buffer = FirmwareVerifier.readFileBytes(FirmwareConfig.firmwareDir+"/"+dir+"/downloadrecord.txt");
            }
            String recordStr = new String(buffer, "UTF8");
            if (StringUtils.isEmpty(recordStr)) {
                Thread.sleep(2000);
                return;
            }
            JSONObject record = new JSONObject(recordStr);
            Iterator<String> s = record.keys();


            Logger.info("FIRMWARE-UPDATE","创建完毕，准备开线程下载");

            while (s.hasNext()){
                fileUrl = s.next();
                try {
                    File part = new File(FirmwareConfig.firmwareDir + "/" + dir);
                    // A new FileDownloader is created for each URL, and the folder is the download
                    // target.
                    FileDownloader loader = new FileDownloader(appContext, fileUrl, part, taskCount);
                    Logger.info("FIRMWARE-UPDATE","开始下载: "+fileUrl + "  file size="+loader.getContentLength());
                    loader.download(fileUrl,dir, new DownloadListener(){
                        @Override
                        public void onProgress(int size) {
                            Logger.info("FIRMWARE-UPDATE", "下载进度KB: size ="+size);
                        }
                        @Override
                        public void onComplete(String name,String dir) {
                            Logger.info("FIRMWARE-UPDATE","下载完成");
                            markDownloadComplete(name,dir);
                        }
                    });
                } catch (Exception e) {
                    Logger.info("FIRMWARE-UPDATE","下载Exception"+e.getMessage());
                    e.printStackTrace();
                    // A failed URL containing "jffs2" still goes through markDownloadComplete,
                    // which removes it from the record only if its MD5 check passes.
                    if(fileUrl.contains("jffs2")){
                        markDownloadComplete(fileUrl,dir);
                    }
                    // Leaves the remaining URLs for this pass, and the worker comes back to this
                    // folder on its next scan.
                    return;
                }
            }

            Thread.sleep(2000);
        } catch (InterruptedException e) {
            Logger.info("FIRMWARE-UPDATE","下载 InterruptedException:"+e.getMessage());
            e.printStackTrace();
        }  catch (UnsupportedEncodingException e) {
            Logger.info("FIRMWARE-UPDATE","下载 UnsupportedEncodingException："+e.getMessage());
            e.printStackTrace();
        } catch (JSONException e) {
            Logger.info("FIRMWARE-UPDATE","下载解析JSONException:"+e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            Logger.info("FIRMWARE-UPDATE","下载Exception"+e.getMessage());
            e.printStackTrace();
            if(fileUrl.contains("jffs2")){
                markDownloadComplete(fileUrl,dir);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Kept for the network check and for each FileDownloader.
        appContext = this;
        // The main screen starts this service: from then on each speaker on the list is checked
        // for newer firmware, and one whose image is ready is offered the upgrade.
        FirmwareUpdater.getInstance();
        // The observer is registered before any download starts, so a finished image can trigger
        // the speaker check.
        DeviceListNotifier.getInstance().addObserver(speakerWatcher);

        if (workerThread == null) {
            workerThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    // Ends once the service is destroyed.
                    while (workerThread == Thread.currentThread()) {
                        // The firmware folder is created again on each pass if it is missing.
                        File firdir = new File(FirmwareConfig.firmwareDir);
                        if (!firdir.exists()) {
                            firdir.mkdirs();
                        }
                        File[] list = firdir.listFiles();
                        // listFiles returns null on an I/O error, which is treated like an empty
                        // folder and rechecked after 15 s.
                        if (list == null || list.length == 0) {
                            try {
                                Thread.sleep(15000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            continue;
                        }
                        // Plain files are skipped, and each subfolder name is treated as one
                        // download folder.
                        for (File fir : list) {
                            if (!fir.isDirectory()) {
                                continue;
                            }
                            String dir = fir.getName();

                            downloadPendingFirmware(dir);
                        }
                    }
                }
            });
            workerThread.start();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

        // The thread is not interrupted, so the loop stops only after its current sleep or pass
        // ends.
        workerThread = null;
        DeviceListNotifier.getInstance().deleteObserver(speakerWatcher);
        if (downloader != null) {
            downloader.stop();
            downloader = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        return super.onStartCommand(intent, flags, startId);
    }

    /** Queues every speaker on the list for a check whenever the list changes. */
    private final Observer speakerWatcher = new Observer() {
        @Override
        public void update(Observable o, Object event) {
            // Each master device gets productId from its reported model and a listener, then is
            // queued on FirmwareUpdater for a check.
            for (final DeviceInfo device : UpnpDeviceStore.getInstance().getMasters()) {
                device.productId = device.status.model;
                device.updateListener = new DeviceInfo.UpdateListener() {
                    @Override
                    public void onCheckResult(int result) {
                        // A result of 1 posts an "Update Firmware" entry for this device, and
                        // other results are ignored.
                        if (result == 1) {
                            final UpdateInfo info = new UpdateInfo("Update_Firmware");
                            info.title = "Update Firmware";
                            // The post runs on the main looper whatever thread delivers the check
                            // result.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    DeviceListNotifier.getInstance().post(info, device);
                                }
                            });
                        }
                    }
                };
                FirmwareUpdater.addToQueue(device);
            }
        }
    };

    //下载固件校验
    public static boolean isFirmwareVerified(String fileUrl, String dir) {
        if (StringUtils.isEmpty(fileUrl)) {
            return false;
        }
        int pos = fileUrl.lastIndexOf("/");
        if (pos < 0) {
            return false;
        }
        String fileName = fileUrl.substring(pos + 1);
        Logger.info("FIRMWARE-UPDATE","下载固件校验："+fileName);
        File md5file = new File(FirmwareConfig.firmwareDir+"/"+dir+"/md5.txt");
        if(!md5file.exists()){
            return false;
        }
        byte[] buffer = FirmwareVerifier.readFileBytes(FirmwareConfig.firmwareDir+"/"+dir+"/md5.txt");
        String md5list;
        try {
            md5list = new String(buffer, "UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

            return false;
        }
        if (StringUtils.isEmpty(md5list)) {
            return false;
        }
        File file = new File(FirmwareConfig.firmwareDir+"/"+dir+"/"+fileName);
        if (!file.exists()) {
            return false;
        }
        String md5 = Md5Utils.computeMd5(file);
        String[] items = md5list.split("\n");

        boolean md5Matched = false, found = false;
        if ((items != null) && (items.length > 0)) {
            for (int i = 0; i < items.length; i++) {
                // The separator is two spaces, and a line without both parts is skipped.
                String[] pair = items[i].split("  ");
                if (pair.length < 2) {
                    continue;
                }
                String pairMd5 = pair[0];
                String pairFileName = pair[1];
                // A matching hash on any line counts, whatever name that line carries.
                if (md5.equals(pairMd5)) {
                    md5Matched = true;
                    break;
                }
                if (fileName.equals(pairFileName)) {
                    found = true;
                    continue;
                }

            }
            if (md5Matched) {
                return true; // the downloaded image is OK
            }
            // The name is listed but no hash matched, so the file is deleted and will be
            // downloaded again.
            if (found) {
                // the downloaded image is corrupt, delete it
                FirmwareVerifier.deleteCorruptFile(file);
                return false;
            }
            // A file whose name is absent from md5.txt is accepted without a hash check.
            return true;
        }

        return false;
    }

    /**
     * The whole read, modify and write of the record runs under the lock. If verification fails
     * the record is left as it is, so the URL is downloaded again on a later pass.
     */
    private void markDownloadComplete(String fileUrl, String dir) {
        synchronized (FirmwareVerifier.lock) {
            Logger.info("FIRMWARE-UPDATE","开始检测UUID的Url");
            try {
                if (FirmwareDownloadService.isFirmwareVerified(fileUrl,dir)) {
                    Logger.info("FIRMWARE-UPDATE","检测md5校验正确");
                    byte[] buff = FirmwareVerifier.readFileBytes(FirmwareConfig.firmwareDir+"/"+dir+"/downloadrecord.txt");
                    String str = new String(buff,"UTF8");

                    JSONObject obj = new JSONObject(str);
                    obj.remove(fileUrl);

                    Iterator<String> s = obj.keys();
                    boolean hasMore = false;
                    while (s.hasNext()) {
                        String key = s.next();
                        String value = obj.getString(key);
                        // For example, with {"u1":"A","u2":"B"} and folder A, removing u1 leaves
                        // only B, so hasMore stays false and A is marked finished.
                        if (value.equals(dir)) {
                            hasMore = true;
                            break;
                        }
                    }
                    if (!hasMore) {
                        String path = FirmwareConfig.firmwareDir + "/" + dir + "/productinfo.txt";
                        byte[] bt2 = FirmwareVerifier.readFileBytes(path);
                        String prodInfoStr = new String(bt2, "UTF8");

                        if (StringUtils.isEmpty(prodInfoStr)) {
                            return;
                        }
                        JSONObject proInfo = new JSONObject(prodInfoStr);
                        proInfo.put("finish", "YES");

                        FirmwareVerifier.writeTextFile(proInfo.toString(), path);
                        // The image is on the phone: the speakers are checked again, which offers the upgrade.
                        speakerWatcher.update(null, null);
                    }
                    String json = obj.toString();
                    // The record is written without the verified URL, so that URL is not
                    // downloaded again.
                    FirmwareVerifier.writeTextFile(json,FirmwareConfig.firmwareDir+"/"+dir+"/downloadrecord.txt");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}

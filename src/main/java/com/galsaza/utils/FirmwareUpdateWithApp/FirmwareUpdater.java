/*
 * Checks speaker firmware on one shared background thread, which polls a static queue every ten
 * seconds and runs checkFirmware for each queued device. For each device, checkFirmware sets up a
 * directory and, when allowed, gets the update server from the speaker and downloads products.xml,
 * the device's product.xml and the firmware image. It then reads the local release from
 * productinfo.txt and calls createDownloadTasks, which records download URLs when the firmware's
 * release is newer. One of two verify methods then reports 1 or 0 to the device's listener.
 * Per-check state sits in instance fields that checkFirmware sets and the later methods read, so
 * those methods must run after it within the same check.
 */
package com.galsaza.utils.FirmwareUpdateWithApp;

import android.content.Context;
import android.text.TextUtils;

import app.theme.AppFlags;

import com.galsaza.action.log.printer.Logger;
import com.galsaza.app.ServerSettings;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfo;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.http.EmptyCallback;
import com.galsaza.utils.http.HttpClient2;
import com.galsaza.utils.http.HttpResponse2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Scanner;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 使用 APP 更新固件
 */
public class FirmwareUpdater
{
    /**
     * Four hours: 4 * 60 * 60 * 1000 = 14,400,000 ms, which fits in an int. A download round runs
     * only when the time since the task's lastCheckTime is greater than this.
     */
    static long checkIntervalMs = 4 * 60 * 60 * 1000;
    static HashMap urlCache = new HashMap();
    /**
     * The runnable and thread are static, so every instance shares one worker, and they are
     * created only while the fields are still null.
     */
    public static Runnable updateRunnable;
    public static Thread updateThread;
    /**
     * While set, the worker idles, addToQueue ignores new devices, and checkFirmware returns at
     * each of its checkpoints.
     */
    public static boolean stopped = false;
    /**
     * Static and thread-safe, so callers on any thread can offer to it while the single worker
     * polls from it. addToQueue uses contains() to skip a device that is already waiting.
     */
    public static ConcurrentLinkedQueue<DeviceInfo> pendingTasks = new ConcurrentLinkedQueue<>();
    private static FirmwareUpdater instance = null;
    Context context = null;
    /**
     * Holds the device MCU version with its dots removed, e.g. "1.0.5" becomes 105. It is 0 when
     * the string is empty or cannot be parsed.
     */
    int boxMcuVersion = 0;
    /**
     * Filled the same way from the server's MCU string, but only assigned when that string is
     * non-empty. Otherwise it keeps the value left by an earlier check on this instance.
     */
    int serverMcuVersion = 0;
    /**
     * Set at the start of each checkFirmware call and read by createDownloadTasks, the verify
     * methods and fetchUpdateServer.
     */
    DeviceInfo currentTask;
    DocumentBuilderFactory documentBuilderFactory;
    DocumentBuilder documentBuilder;
    XPathFactory xPathFactory;
    XPath xPath;

    /**
     * Per-device paths and release strings filled in by checkFirmware, so they describe whichever
     * device was checked last.
     */
    File firmwareDir;
    File downloadRecordFile;
    String productXmlPath;
    String localRelease;
    String finishedFlag;
    String firmwarePath;
    String latestRelease;
    String boxRelease;

    public FirmwareUpdater(Context context)
    {
        this.context = context;

        try {
            documentBuilderFactory = DocumentBuilderFactory.newInstance();
            documentBuilderFactory.setIgnoringElementContentWhitespace(true);    //可忽略xml中的空格
            // If configuration fails, documentBuilder and xPath stay null, and every later XML
            // parse in this class depends on them.
            documentBuilder = documentBuilderFactory.newDocumentBuilder();

            xPathFactory = XPathFactory.newInstance();
            xPath = xPathFactory.newXPath();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }

        if (updateRunnable == null) {
            updateRunnable = new Runnable() {
                @Override
                public void run() {
                    // The loop never exits. Any exception thrown by checkFirmware is caught below,
                    // so one bad device does not stop the worker.
                    while (true) {
                        // Both the idle case and the stopped case sleep ten seconds and poll again
                        // rather than block on the queue.
                        if (pendingTasks.isEmpty() || stopped) {
                            try {
                                Thread.sleep(10 * 1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            continue;
                        }

                        try {
                            DeviceInfo task = pendingTasks.poll();

                            // Tasks without a device name are dropped without being checked.
                            if (task != null && task.deviceName != null) {
                                Logger.log("FIRMWARE-UPDATE", "开始检查: " + task.deviceName);
                                checkFirmware(task);
                            }

                            // A ten-second pause follows each check, so queued devices are handled
                            // at most one per ten seconds.
                            Thread.sleep(10 * 1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
            };
        }

        // The thread is created and started once per process, the first time any instance is
        // constructed.
        if (updateThread == null) {
            updateThread = new Thread(updateRunnable);
            updateThread.start();
        }

        if (!updateThread.isAlive()) {
            updateThread.start();
        }
    }

    public static FirmwareUpdater getInstance()
    {
        if (instance == null) {
            // Built lazily with the application context, so the instance does not hold on to an
            // activity.
            instance = new FirmwareUpdater(WAApplication.instance.getApplicationContext());
        }

        return instance;
    }

    /**
     * 固件检查任务添加到线程队列中
     *
     * @param deviceInfo 音箱配置信息
     */
    public static void addToQueue(DeviceInfo deviceInfo)
    {
        // The device is queued only when it is not already waiting and the updater is not stopped.
        if (!pendingTasks.contains(deviceInfo) && !stopped) {
            pendingTasks.offer(deviceInfo);
            if (deviceInfo.deviceName != null) {
                Logger.log("FIRMWARE-UPDATE", "添加升级固件名称： " + deviceInfo.deviceName);
            }
        }
    }

    /**
     * 固件检查，并根据结果准备好下载任务
     *
     * @param currentTask 音箱配置信息
     */
    public void checkFirmware(DeviceInfo currentTask)
    {
        if (stopped) return;

        // Stored in a field because createDownloadTasks, the verify methods and fetchUpdateServer
        // read the task from here rather than from a parameter.
        this.currentTask = currentTask;

        // 创建固件总目录存放固件信息与固件文件
        File fwDirs = new File(FirmwareConfig.firmwareDir);
        if (!fwDirs.exists()) {
            fwDirs.mkdirs();
        }

        // 固件存放总目录无法访问，回调通知不需要升级，退出流程
        if (!fwDirs.exists()) {
            notifyNoUpdate(currentTask);
            return;
        }

        Logger.log("FIRMWARE-UPDATE", "固件目录存在");

        // 根据 UUID 与 产品ID 组成每个设备存放自己固件的子文件夹名称
        String uuid = currentTask.status.uuid.replaceAll("\\s*", "");
        String productId = currentTask.productId;    // 产品ID

        String MCUVersion = currentTask.status.mcuVersion;    // 设备 MCU 版本
        try {
            // Dots are removed before parsing, so "1.2.3" becomes 123. An unparsable value is
            // treated as 0.
            MCUVersion = MCUVersion.trim().replace(".", "");
            if (!TextUtils.isEmpty(MCUVersion)) {
                boxMcuVersion = Integer.parseInt(MCUVersion);
            } else {
                boxMcuVersion = 0;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            boxMcuVersion = 0;
        }

        String subDirName = uuid.substring(0, 8);
        boxRelease = currentTask.status.release.trim();    // 设备子版本信息

        // 为每台设备建立一个固件存放目录固件信息与文件
        firmwareDir = new File(FirmwareConfig.firmwareDir + "/" + subDirName + productId);
        if (!firmwareDir.exists()) {
            // When the directory did not exist yet, the listener is given a "no update" result,
            // but the check still goes on after the directory is created.
            notifyNoUpdate(currentTask);
            firmwareDir.mkdirs();
        }

        if (!firmwareDir.exists()) {
            return;
        }

        Logger.log("FIRMWARE-UPDATE", "uuid文件夹存在");

        // 创建每个设备存放固件下载记录文件 downloadrecord.txt
        downloadRecordFile = new File(firmwareDir.getAbsolutePath() + "/downloadrecord.txt");
        if (!downloadRecordFile.exists()) {
            try {
                downloadRecordFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (stopped) return;

        // 设备的 product.xml 路径
        productXmlPath = firmwareDir.getAbsolutePath() + "/product.xml";
        Logger.log("FIRMWARE-UPDATE", "product_xml_path = " + productXmlPath);

        // 距上次检查固件更新的时间间隔
        long timeInterval = System.currentTimeMillis() - currentTask.lastCheckTime;

        Logger.log("FIRMWARE-UPDATE", "尝试下载 product.xml");

        // 当前有可用网络、设备有新版本、距上次检查超过预设间隔，下载固件到本地
        if (FirmwareUtils.isNetworkAvailable(context) && currentTask.status.hasNewVersion()
            && timeInterval > checkIntervalMs) {
            if (stopped) return;
            // 获取更新服务器地址 (waits for the speaker's reply)
            fetchUpdateServer();

            if (currentTask.deviceName != null && stopped) return;

            // 从更新服务器下载 products.xml
            if (FirmwareDownloader.download(FirmwareConfig.productsXmlPath, FirmwareConfig.productsUrlFormat, null) == 0) {
                // 下载每个设备的 product.xml
                String product_xml_url = getMajorUrl(subDirName, productId, FirmwareConfig.productsXmlPath);

                if (StringUtils.isEmpty(product_xml_url) || stopped) return;

                if (FirmwareDownloader.download(productXmlPath, product_xml_url, null) == 0) {
                    // 根据 product.xml 下载最新的固件 bin 文件
                    String fmwDownloadUrl = getVerUrl(productXmlPath);
                    firmwarePath = firmwareDir.getAbsolutePath() + "/" + getFileName(fmwDownloadUrl);
                    FirmwareDownloader.download(firmwarePath, fmwDownloadUrl, null);
                }
            }

            // 记录固件库更新时间
            currentTask.lastCheckTime = System.currentTimeMillis();
        }

        // 检查本地是否存在 products.xml
        File productsXmlFile = new File(FirmwareConfig.productsXmlPath);
        if (!productsXmlFile.exists()) {
            // Resetting to 0 lets the next check of this device download again without waiting out
            // the interval.
            currentTask.lastCheckTime = 0;
            notifyNoUpdate(currentTask);
            Logger.log("FIRMWARE-UPDATE", "本地不存在 products.xml, product.xml");
            return;
        } else {
            //如果product.xml 不存在
            productsXmlFile = new File(productXmlPath);
            if (productsXmlFile != null && !productsXmlFile.exists()) {
                currentTask.lastCheckTime = 0;
                notifyNoUpdate(currentTask);
                return;
            }
        }

        // 从 product.xml 获取本地固件文件路径
        String fmwDownloadUrl = getVerUrl(productXmlPath);
        firmwarePath = firmwareDir.getAbsolutePath() + "/" + getFileName(fmwDownloadUrl);

        File firmware = new File(firmwarePath);

        // A missing firmware image ends the check without calling the listener.
        if (!firmware.exists()) {
            return;
        }

        // The release string is the line after the first line in the firmware image that contains
        // "release".
        latestRelease = readReleaseLine(firmware);
        latestRelease = latestRelease.trim();
        if (StringUtils.isEmpty(latestRelease)) {
            notifyNoUpdate(currentTask);
            return;
        }

        // 服务器上的 MCU 版本
        MCUVersion = currentTask.status.latestMcuVersion.trim();
        try {
            MCUVersion = MCUVersion.trim().replace(".", "");
            if (!TextUtils.isEmpty(MCUVersion)) {
                serverMcuVersion = Integer.parseInt(MCUVersion);
                Logger.log("FIRMWARE-UPDATE", "取得服务器上的mcu " + MCUVersion);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            serverMcuVersion = 0;
        }

        // productinfo.txt 存放当前已下载的版本信息与下载状态
        File productinfo = new File(firmwareDir.getAbsolutePath() + "/productinfo.txt");

        // 创建存放当前版本与完成与否状态的文件 productinfo.txt
        if (!productinfo.exists()) {
            Logger.log("FIRMWARE-UPDATE", "不存在productinfo.txt，新建，初始化为0");
            try {
                if (!productinfo.createNewFile()) {
                    notifyNoUpdate(currentTask);
                    return;
                }

                //向productinfo.txt中写入初始化内容
                String str = String.format("{\"release\":\"%s\",\"finish\":\"%s\"}", 0, "YES");
                FirmwareVerifier.writeTextFile(str, productinfo.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // JSON信息格式解析
        localRelease = "";
        finishedFlag = "";
        try {
            byte[] b = FirmwareVerifier.readFileBytes(productinfo.getAbsolutePath());
            String productinfojson = new String(b, "UTF8");

            JSONObject productNode = new JSONObject(productinfojson);
            localRelease = productNode.getString("release").trim();    // 本地固件子版本
            finishedFlag = productNode.getString("finish");

            Logger.log("FIRMWARE-UPDATE", "等待完成");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (currentTask.deviceName != null) {
            Logger.log("FIRMWARE-UPDATE",
                "音箱检测信息 result:  " + currentTask.deviceName + "   " + currentTask.status.hasNewVersion()
                    + "  " + firmwareDir.getName() + "  " + boxRelease
                    + "    " + localRelease + "  " + latestRelease
                    + "    " + finishedFlag);
        }

        if (StringUtils.isEmpty(localRelease)) {
            notifyNoUpdate(currentTask);
            return;
        }

        // May change finishedFlag to "NO", which the verify step then sees in this same check.
        createDownloadTasks();

        // 下载完成后执行验证流程
        if (AppFlags.isLightMode) {
            verifyAndNotifyWithMcu();
        } else {
            verifyAndNotify();
        }
    }

    /**
     * 如果有新版本需要更新，则向 downloadrecord.txt 中写入下载地址
     */
    public synchronized void createDownloadTasks()
    {
        // Nothing is queued without network access or when the device reports no new version.
        if (!FirmwareUtils.isNetworkAvailable(context) || !currentTask.status.hasNewVersion()) {
            return;
        }

        // Both releases are compared as integers, e.g. local "0" and latest "120" continue, while
        // equal values return. A non-numeric value throws NumberFormatException, which leaves
        // checkFirmware and is caught by the worker loop.
        if (!(Integer.parseInt(localRelease) < Integer.parseInt(latestRelease))) {
            return;
        }

        // Uses the same lock that the verify methods here take around their finishedFlag checks.
        synchronized (FirmwareVerifier.lock) {
            Logger.log("FIRMWARE-UPDATE", "创建下载任务.");

            try {
                // 删掉固件文件夹中的老旧文件
                deleteOldFiles(firmwareDir);

                // 获取 product.xml 中的下载地址
                ArrayList<String> downloadUrls = parseDownloadUrls(productXmlPath);

                byte[] bt = FirmwareVerifier.readFileBytes(firmwareDir.getAbsolutePath()
                                                           + "/downloadrecord.txt");
                String Json = new String(bt, "UTF8");

                JSONObject jsonObject;
                // An empty record starts a fresh JSON object. Otherwise the new URLs are merged
                // into the existing keys.
                if (StringUtils.isEmpty(Json)) {
                    jsonObject = new JSONObject();
                } else {
                    jsonObject = new JSONObject(Json);
                }

                for (String downloadUrl : downloadUrls) {
                    if (downloadUrl.contains("jffs2")){
                        // jffs2 镜像不加入下载记录
                    } else {
                        Logger.log("FIRMWARE-UPDATE", "添加下载连接:  " + downloadUrl + "文件夹名称：" + firmwareDir.getName());
                        // Each URL is a key mapped to the device folder name, so adding the same
                        // URL twice only replaces its value.
                        jsonObject.put(downloadUrl, firmwareDir.getName());
                    }
                }
                Logger.log("FIRMWARE-UPDATE", "完成添加所有url  downloadrecord.txt  ---" + jsonObject.toString());
                FirmwareVerifier.writeTextFile(jsonObject.toString(), firmwareDir.getAbsolutePath()
                                                                      + "/downloadrecord.txt");

                // 将 productinfo.txt 更新为新版本、未完成状态
                String aa = String.format("{\"release\":\"%s\",\"finish\":\"%s\"}", latestRelease, "NO");
                FirmwareVerifier.writeTextFile(aa, firmwareDir.getAbsolutePath()
                                                   + "/productinfo.txt");
                finishedFlag = "NO";
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 校验已下载的固件，并通知是否显示新版本升级
     */
    private synchronized void verifyAndNotify()
    {
        try {
            // 当前有新版本
            if (currentTask.status.hasNewVersion()) {
                Logger.log("FIRMWARE-UPDATE",
                    "有新版本更新：box release " + boxRelease + ", local release " + localRelease);

                // Checking finishedFlag and verifying the image happen under the shared lock, so
                // they do not interleave with createDownloadTasks.
                synchronized (FirmwareVerifier.lock) {
                    // 下载完成
                    if (finishedFlag.contains("YES")) {
                        Logger.log("FIRMWARE-UPDATE", "下载完成，更新状态finish = Yes");

                        // 从product.xml中获取最新固件的下载路径
                        String fmwDownloadUrl = getVerUrl(productXmlPath);
                        String firmwarePath = firmwareDir.getAbsolutePath() + "/"
                                              + getFileName(fmwDownloadUrl);

                        // 固件文件不存在时抛出 FileNotFoundException
                        FileReader fileReader = new FileReader(firmwarePath);
                        BufferedReader bufferedReader = new BufferedReader(fileReader);

                        bufferedReader.close();
                        fileReader.close();

                        // 设备上报的新版本号
                        String str = currentTask.status.newVersion;

                        Logger.log("FIRMWARE-UPDATE",
                            " serMCU " + serverMcuVersion + ", boxMCU " + boxMcuVersion + " NewVer " + currentTask.status.newVersion);

                        // 有新版本号，或服务器 MCU 版本与设备不同时，验证 MD5 校验值
                        if (currentTask.updateListener != null
                            && (!StringUtils.isEmpty(str) && !str.startsWith("0")
                                || serverMcuVersion >= 0 && boxMcuVersion != serverMcuVersion)) {
                            // Reports 1 only when the MD5 check passes, and 0 otherwise.
                            if (FirmwareVerifier.verifyMd5(currentTask)) {
                                Logger.log("FIRMWARE-UPDATE", "md5校验正确，显示新版本升级");
                                currentTask.updateListener.onCheckResult(1);
                            } else {
                                Logger.log("FIRMWARE-UPDATE", "校验失败，不显示新版本升级");
                                currentTask.updateListener.onCheckResult(0);
                            }
                        }
                    } else {
                        Logger.log("FIRMWARE-UPDATE", "未下载完成，继续下载");
                        if (currentTask.updateListener != null) {
                            currentTask.updateListener.onCheckResult(0);
                        }
                    }
                }
            } else {
                // 无新版本
                if (currentTask.updateListener != null) {
                    currentTask.updateListener.onCheckResult(0);
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 比较固件与 MCU 版本，校验已下载的固件，并通知是否显示新版本升级
     */
    private synchronized void verifyAndNotifyWithMcu()
    {
        try {
            // 当前有新版本
            if (currentTask.status.hasNewVersion()) {

                // 本地版本更新，显示提示
                boolean hasUpdate = false;
                Logger.log("FIRMWARE-UPDATE",
                    "hasNewVersion: box release " + boxRelease + ", local release " + localRelease
                    + "serMCU " + serverMcuVersion + ", boxMCU " + boxMcuVersion
                    + " NewVer " + currentTask.status.newVersion);

                // An update counts when the box release is numerically below the local release,
                // e.g. "100" < "120", or the box MCU is below the server MCU. When neither holds,
                // the listener is not called. A non-numeric boxRelease throws
                // NumberFormatException out of this method.
                if (Integer.parseInt(boxRelease) < Integer.parseInt(localRelease)
                    || (serverMcuVersion >= 0 && boxMcuVersion < serverMcuVersion)) {
                    hasUpdate = true;
                }

                if (hasUpdate) {
                    synchronized (FirmwareVerifier.lock) {
                        // 下载完成
                        if (finishedFlag.contains("YES")) {
                            Logger.log("FIRMWARE-UPDATE", "下载完成，更新状态finish = Yes");

                            // 从product.xml中获取最新固件的下载路径
                            String fmwDownloadUrl = getVerUrl(productXmlPath);
                            String firmwarePath = firmwareDir.getAbsolutePath() + "/"
                                                  + getFileName(fmwDownloadUrl);

                            // 固件文件不存在时抛出 FileNotFoundException
                            FileReader fileReader = new FileReader(firmwarePath);
                            BufferedReader bufferedReader = new BufferedReader(fileReader);

                            bufferedReader.close();
                            fileReader.close();

                            // Unlike verifyAndNotify, the MCU branch here requires the box MCU to
                            // be lower than the server MCU, not just different from it.
                            if (currentTask.updateListener != null && (!StringUtils.isEmpty(currentTask.status.newVersion)
                                && !currentTask.status.newVersion.startsWith("0")
                                || serverMcuVersion >= 0 && boxMcuVersion < serverMcuVersion)) {
                                // 验证 MD5 校验值
                                if (FirmwareVerifier.verifyMd5(currentTask)) {
                                    Logger.log("FIRMWARE-UPDATE", " md5校验正确，显示新版本升级");
                                    currentTask.updateListener.onCheckResult(1);
                                } else {
                                    Logger.log("FIRMWARE-UPDATE", "校验失败，不显示新版本升级");
                                    // On an MD5 failure the downloaded firmware directory is
                                    // cleared before 0 is reported.
                                    FirmwareVerifier.clearFirmwareDir(currentTask);
                                    currentTask.updateListener.onCheckResult(0);
                                }
                            }
                        } else {
                            Logger.log("FIRMWARE-UPDATE", "未下载完成，继续下载");
                            if (currentTask.updateListener != null) {
                                currentTask.updateListener.onCheckResult(0);
                            }
                        }
                    }
                }
            } else {
                // 无新版本
                if (currentTask.updateListener != null) {
                    currentTask.updateListener.onCheckResult(0);
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 没有检测到新版本，通知
     *
     * @param task 设备配置信息
     */
    private void notifyNoUpdate(DeviceInfo task)
    {
        // 无新版本
        if (task.status.hasNewVersion() && task.updateListener != null) {
            task.updateListener.onCheckResult(0);
        }
    }

    private void deleteOldFiles(File fmwDirs)
    {
        // 删除除 product.xml 与 productinfo.txt 以外的文件
        File[] files = fmwDirs.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                if (!pathname.getName().equals("product.xml") &&
                    !pathname.getName().equals("productinfo.txt")) {
                    return true;
                }

                return false;
            }
        });

        for (File file : files) {
            file.delete();
        }
    }

    /**
     * 从本地存储的 products.xml 中根据 uuid 与 productId 找到 major-url 下载地址
     *
     * @param subDirName UUID 前 8 位
     * @param productId  产品ID
     * @param fmwDirPath products.xml 路径
     */
    private String getMajorUrl(String subDirName, String productId, String fmwDirPath)
    {
        String url = "";
        FileInputStream in = null;
        try {
            in = new FileInputStream(fmwDirPath);
            Document doc = documentBuilder.parse(in);
            Element ProductList = doc.getDocumentElement();

            if (ProductList == null) {
                return "";
            }

            // Selects the product under the productList root whose UUID child equals the
            // 8-character prefix and whose productid child equals the product ID. The text of its
            // first major-url is returned.
            String expression =
                String.format("/productList/product[UUID='%s'][productid='%s']", subDirName, productId);
            Node product = (Node) xPath.evaluate(expression, ProductList, XPathConstants.NODE);

            Element productElement = (Element) product;
            if (productElement == null) {
                return "";
            }

            NodeList majorurls = productElement.getElementsByTagName("major-url");
            if (majorurls == null || majorurls.getLength() == 0) {
                return "";
            }

            Node majoreurl = majorurls.item(0);
            if (majoreurl != null) {
                url = majoreurl.getTextContent();
            }
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        } finally {
            closeStream(in);
        }

        // Stays "" when there is no match or a parse or XPath error, and checkFirmware then
        // returns before downloading product.xml.
        return url;
    }

    /**
     * 读取固件文件中包含 release 的行的下一行
     *
     * @param firmware 固件
     */
    private String readReleaseLine(File firmware)
    {
        Scanner scan = null;
        String release = "";
        try {
            // The image is read as text lines in the default charset, and reading stops at the
            // first line containing "release".
            scan = new Scanner(firmware);

            while (scan.hasNextLine()) {
                String line = scan.nextLine();
                if (line.contains("release")) {
                    // When that line is the last one, the release is "", and checkFirmware then
                    // reports no update.
                    release = scan.hasNextLine() ? scan.nextLine() : "";
                    break;
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (scan != null) {
                scan.close();
            }
        }

        return release;
    }

    /**
     * 从 product.xml 中读取固件的下载地址 ver-url
     *
     * @param customFwDir product.xml 路径
     */
    private String getVerUrl(String customFwDir)
    {
        String verUrl = "";
        FileInputStream in = null;
        try {
            in = new FileInputStream(customFwDir);
            Element product = documentBuilder.parse(in).getDocumentElement();

            if (product == null) {
                return "";
            }

            // getElementsByTagName searches all descendants, so the first ver-url anywhere under
            // the root is used.
            NodeList verUrls = product.getElementsByTagName("ver-url");
            if (verUrls == null || verUrls.getLength() == 0) {
                return "";
            }

            Node verUrlElement = verUrls.item(0);
            if (verUrlElement != null) {
                verUrl = verUrlElement.getTextContent();
            }
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeStream(in);
        }

        return verUrl;
    }

    /**
     * 解析出待下载的地址集合
     *
     * @param customFwDir product.xml 路径
     */
    private ArrayList<String> parseDownloadUrls(String customFwDir)
    {
        ArrayList<String> list = new ArrayList<>();

        FileInputStream in = null;
        try {
            in = new FileInputStream(customFwDir);
            Document doc = documentBuilder.parse(in);
            Element product = doc.getDocumentElement();

            // 需要下载的Bin文件的地址
            if (product == null) {
                return list;
            }

            // Only direct children of the root are scanned, and each element whose text starts
            // with "http" is collected in document order.
            NodeList urls = product.getChildNodes();
            for (int i = 0; i < urls.getLength(); i++) {
                Node url = urls.item(i);
                if (url == null) {
                    continue;
                }

                if (url.getNodeType() == Node.ELEMENT_NODE
                    && url.getTextContent().startsWith("http")) {
                    list.add(url.getTextContent());
                }
            }
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeStream(in);
        }

        // On a parse failure the list comes back with whatever was collected before the error,
        // which is empty when the parse itself failed.
        return list;
    }

    /**
     * 解析出固件文件名称
     *
     * @param agrUrl 地址
     */
    private String getFileName(String agrUrl)
    {
        // lastIndexOf returns -1 when there is no slash, so the whole string is returned.
        return agrUrl.substring(agrUrl.lastIndexOf("/") + 1);
    }

    private static void closeStream(FileInputStream in)
    {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取 products.xml 的下载地址
     */
    private void fetchUpdateServer()
    {
        // 已获取过更新服务器地址时直接使用
        if (!StringUtils.isEmpty(currentTask.updateServerUrl)) {
            // A server found in an earlier call is cached on the DeviceInfo, so later checks of
            // that device skip the request to the speaker.
            FirmwareConfig.productsUrlFormat = currentTask.updateServerUrl;
        } else {
            // Every callback path counts this down once. The worker thread blocks below until that
            // happens, so productsUrlFormat is set before checkFirmware downloads products.xml.
            final CountDownLatch replied = new CountDownLatch(1);
            // 向设备请求更新服务器地址
            HttpClient2.get(String.format("http://%s/httpapi.asp?command=GetUpdateServer",
                                          currentTask.ip), new EmptyCallback() {
                @Override
                public void onSuccess(Object rel) {
                    if (rel != null) {
                        HttpResponse2 httpResponse = (HttpResponse2) rel;
                        if (httpResponse == null) {
                            replied.countDown();
                            return;
                        }

                        Logger.log("FIRMWARE-UPDATE",
                            "获取GetUpdateServer返回数据:" + httpResponse.body);

                        // 没有可建议的服务器地址
                        if (httpResponse.body.contains("unknown") || httpResponse.body.length() < 10) {
                            FirmwareConfig.productsUrlFormat =
                                String.format("http://%s/wifi_audio_image_v2/products.xml",
                                              ServerSettings.firmwareUpdateServer());
                            currentTask.updateServerUrl =
                                FirmwareConfig.productsUrlFormat;
                            replied.countDown();
                        } else {
                            // The fallback stands until a suggested server gives its products.xml;
                            // they are tried in turn, off the main thread.
                            FirmwareConfig.productsUrlFormat =
                                String.format("http://%s/wifi_audio_image_v2/products.xml",
                                              ServerSettings.firmwareUpdateServer());
                            currentTask.updateServerUrl =
                                FirmwareConfig.productsUrlFormat;
                            final Scanner scan = new Scanner(httpResponse.body);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    while (scan.hasNextLine()) {
                                        final String updateServer = scan.nextLine().trim();
                                        final String url = updateServer + "/products.xml";
                                        if (FirmwareDownloader.download(FirmwareConfig.productsXmlPath,
                                                                url,
                                                                null) == 0) {
                                            FirmwareConfig.productsUrlFormat = url;
                                            currentTask.updateServerUrl =
                                                FirmwareConfig.productsUrlFormat;
                                            break;
                                        }
                                    }
                                    replied.countDown();
                                }
                            }).start();
                        }

                        Logger.log("FIRMWARE-UPDATE", "获取当前固件的product.xml成功");
                    } else {
                        replied.countDown();
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    // A failed request falls back to the default server and caches it on the task,
                    // so this device is not asked again.
                    FirmwareConfig.productsUrlFormat = String.format("http://%s/wifi_audio_image_v2/products.xml",
                                                                     ServerSettings.firmwareUpdateServer());
                    currentTask.updateServerUrl =
                        FirmwareConfig.productsUrlFormat;
                    Logger.log("FIRMWARE-UPDATE", "获取当前固件的product.xml失败 " + e.getMessage());
                    replied.countDown();
                }
            });
            try {
                replied.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

}

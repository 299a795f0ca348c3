package com.galsaza.utils.update;

import com.galsaza.utils.StringUtils;
import com.galsaza.utils.http.EmptyCallback;

/**
 * 静默升级帮助类
 *
 * 把时间窗口拆分成开始和结束时间后交给 {@link UpgradeScheduler}.
 *
 */
 public class SilentUpgradeHelper {
    /** 给设备设置静默升级窗口
     *
     * @param ssid ssid
     * @param timeWindow 静默升级窗口. 格式(字符串):"开始 "+"-"+"结束". 例如 "00:00-23:59"
     * @param callback 回调
     */
    public static void setSilentUpgradeWindow(String ssid, String timeWindow, EmptyCallback callback) {
        // An empty or null ssid or window returns at once, and the callback is never called.
        if (StringUtils.isEmpty(ssid) || StringUtils.isEmpty(timeWindow)) {
            return;
        }

        // Splits on every "-": "00:00-23:59" gives from "00:00" and to "23:59". A window with no
        // "-" has no date[1], and the next line throws.
        String[] date = timeWindow.split("-");
        UpgradeScheduler.setSilentUpgrade(ssid, date[0], date[1], callback);
    }

    /**
     * 取消设备的静默升级功能
     * @param ssid 设备ssid
     * @param callback 回调
     */
    public static void cancelSilentUpgrade(String ssid, EmptyCallback callback) {
        UpgradeScheduler.cancelSilentUpgrade(ssid, callback);
    }
 }

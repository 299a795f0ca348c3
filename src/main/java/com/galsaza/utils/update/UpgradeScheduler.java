package com.galsaza.utils.update;

import android.util.Log;

import com.galsaza.action.firmware.SilenceUpdateApi;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.http.EmptyCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * 静默升级时间设置
 *
 */
public class UpgradeScheduler {
    /**
     * 预约静默升级. 该方法只是对给定的数据进行时间转换, 不会校验参数
     *
     * 1. 接收的数据格式是本地时间段;
     * 2. 时间值为 24 小时制.
     *
     * @param ssid ssid
     * @param from 升级开始时间
     * @param to 升级结束时间
     */
    public static void setSilentUpgrade(String ssid, String from, String to, EmptyCallback callback) {
        Log.i("MUZO-UI", "开始设置静默升级");
        // Each end is converted on its own, using the UTC offset read at the moment of this call.
        SilenceUpdateApi.setSilenceTimeRange(ssid, toDeviceTime(from), toDeviceTime(to), callback);
    }

    /**
     * 取消静默升级
     *
     * 1. 把设备的时间区间设置成空字符串
     *
     * @param ssid 设备的 ssid
     */
    public static void cancelSilentUpgrade(String ssid, EmptyCallback callback) {
        Log.i("MUZO-UI", "取消静默升级");
        // Cancelling sends an empty string through setSilenceTime, not an empty range through
        // setSilenceTimeRange.
        SilenceUpdateApi.setSilenceTime(ssid, "", callback);
    }

    /**
     * 把本地时间换成设备时间
     *
     * 1. 格式为24小时制;
     * 2. 根据手机当前时间与 UTC 的时间差推算设备时间;
     * 3. 此方法不对格式做校验.
     *
     * @param time 本地时间
     * @return 设备时间
     */
    private static String toDeviceTime(String time) {
        TimeZone utc = TimeZone.getTimeZone("UTC+0");
        // 获取 UTC 的当前时间值
        SimpleDateFormat f=new SimpleDateFormat("HH:mm");
        // 设定时区为 UTC
        f.setTimeZone(utc);
        long nowMillis = System.currentTimeMillis();
        String utcTime = f.format(new Date(nowMillis));
        String[] utcTimes = utcTime.split(":");
        Date now = new Date(nowMillis);
        // 获取 UTC 与本地的时间差: 均获取当前时间小时和分钟, 相减
        int offsetHour = Integer.parseInt(utcTimes[0]) - now.getHours();
        int offsetMinute = Integer.parseInt(utcTimes[1]) - now.getMinutes();

        // 把时间与时间差相加
        String[] times=time.split(":");
        // For example, local "08:00" with offset -8 gives hour 0 and minute 0.
        int hour = Integer.parseInt(times[0]) + offsetHour;
        int minute = Integer.parseInt(times[1]) + offsetMinute;
        // 分钟差也换算进小时 (UTC+5:30 时分钟差为 -30)
        hour += Math.floorDiv(minute, 60);
        minute = Math.floorMod(minute, 60);

        // 如果小时数超出24小时, 则把小时调整到正常范围
        if (hour > 23) {
            hour -= 24;
        } else if (hour < 0) {
            hour += 24;
        }

        // The result is not zero-padded: hour 0 and minute 5 give "0:5".
        return hour+":"+minute;
    }

    /**
     * 把设备时间 (UTC) 换成本地时间
     *
     * @param time 设备时间
     * @return 本地时间
     */
    public static String toLocalTime(String time) {
        // 如果为空, 返回空字符串
        if (StringUtils.isEmpty(time)) {
            // An empty or null device time gives "" and is never parsed.
            return  "";
        }

        // 本地时区和 UTC 时区
        TimeZone utc = TimeZone.getTimeZone("UTC+0");
        TimeZone defaultTz = TimeZone.getDefault();
        SimpleDateFormat utcCal = new SimpleDateFormat("HH:mm");
        SimpleDateFormat defaultCal = new SimpleDateFormat("HH:mm");
        // 设定时区为 UTC
        utcCal.setTimeZone(utc);
        // 设定时区为本机默认时区
        defaultCal.setTimeZone(defaultTz);

        Date now = null;
        try {
            // Only "HH:mm" is read, so the Date falls on the epoch day at that UTC time.
            // Formatting it with defaultCal then shows the same instant on the local clock.
            now = utcCal.parse(time);

            // 使用夏令时的时区, 小时数加 1
            if (defaultTz.inDaylightTime(new Date())) {
                int hour = now.getHours();
                hour+=1;

                if (hour > 24) {
                    hour -= 24;
                }
                String dt = hour + ":" + now.getMinutes();
                now = defaultCal.parse(dt);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return defaultCal.format(now);
    }
}

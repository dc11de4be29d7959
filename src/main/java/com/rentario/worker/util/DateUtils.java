/*
 * Holds the date patterns used across the app and formats millisecond times with them.
 */
package com.rentario.worker.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    // 服务端按日期查询订单的格式
    public static final String DATE_PATTERN = "yyyy-MM-dd";
    // 抢单、预约订单列表上的预约时间
    public static final String APPOINTMENT_PATTERN = "MM月dd日 HH:mm";
    // 当前已接订单的预约时间
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm";
    // 确认收款页面的预约时间
    public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    // 当前时间，毫秒
    public static long now() {
        return System.currentTimeMillis();
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * 按pattern格式化毫秒时间，使用本机时区。
     */
    public static String formatDate(long time, String pattern) {
        // A new SimpleDateFormat is built on every call, so no formatter instance is shared
        // between threads. For example, 0 with DATE_PATTERN gives 1970-01-01 on a device set to
        // UTC+8.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    public static String formatNow(String pattern) {
        return formatDate(now(), pattern);
    }
}

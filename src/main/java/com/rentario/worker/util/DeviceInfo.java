/*
 * Reads device identity values from Android: the ANDROID_ID setting and the SIM's line number.
 */
package com.rentario.worker.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class DeviceInfo {

    // 设备标识：Settings.Secure.ANDROID_ID
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * 本机号码。系统不提供（无权限或SIM卡未写号码）时返回空字符串。
     */
    public static String getPhoneNumber(Context context) {
        // Only the number lookup below is guarded; the system-service cast runs outside the try.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            String number = tm.getLine1Number();
            return number == null ? "" : number;
        } catch (SecurityException e) {
            return "";
        }
    }
}

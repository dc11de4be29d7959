/*
 * Reads the installed app's versionName from the package manager, returning an empty string when
 * the package lookup fails.
 */
package com.rentario.worker.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppInfoUtil {

    // 已安装的版本名（versionName）
    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}

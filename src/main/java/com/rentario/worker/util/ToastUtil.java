/*
 * Wraps Toast.makeText with LENGTH_SHORT, with one overload for text and one for a string resource
 * id; each call shows its toast at once.
 */
package com.rentario.worker.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 短时间显示的提示，文字或字符串资源。
 */
public class ToastUtil {

    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}

/*
 * Vibrates the device once for the given number of milliseconds through the system Vibrator
 * service.
 */
package com.rentario.worker.util;

import android.content.Context;
import android.os.Vibrator;

public class VibrateUtils {
    // p为震动时长（毫秒）
    public static void vibrate(Context context, long p) {
        Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vib.vibrate(p);
    }

}

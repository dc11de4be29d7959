/*
 * Static helpers that read and write app settings in SharedPreferences. Login data, push binding
 * flags and ids, alert mode, the last location, and the user id and password go into the default
 * preferences file. Country, province, city and city code each live in their own private file
 * under a key equal to the file name. Every write uses commit, which writes synchronously before
 * returning, and missing strings read back as "" unless another default is given. messageLog is
 * held in memory only.
 */
package com.rentario.worker.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.amap.api.maps2d.model.LatLng;
import com.rentario.worker.model.Region;
import com.rentario.worker.order.OrderEnums.NotifyMode;

public class PreferenceStore {
    /**
     * In-memory log filled by the push receiver's updateContent; it starts empty in each process
     * and is never written to a file here.
     */
    public static String messageLog = "";
    private static WorkerLogger logger = WorkerLogger.getInstance();

    public static String getCountry(Context context) {
        SharedPreferences sp = context.getSharedPreferences("country",
                Context.MODE_PRIVATE);
        // Returns "" until saveCountry has run.
        return sp.getString("country", "");
    }

    public static void saveLocation(Context context, LatLng location) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        Editor edit = sp.edit();

        // Latitude and longitude are narrowed to float, which keeps about 7 significant digits:
        // 39.9087243 comes back near 39.90872. getLocation reads the same keys.
        edit.putFloat("geoLat", (float) location.latitude);
        edit.putFloat("geoLng", (float) location.longitude);

        // commit blocks until the write finishes; its boolean result is ignored, as in every save
        // method here.
        edit.commit();
    }

    public static void saveAlertType(Context context, NotifyMode at) {
        SharedPreferences sp;
        Editor editor;
        sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        editor = sp.edit();
        // Stored as the enum's toString text; getAlertType matches it back by the same text.
        editor.putString("MESSAGE_ALERT_TYPE", at.toString());
        // Commit the edits!
        editor.commit();
    }

    /**
     * Region fields are stored under these keys: user id, user type, password, token and interval.
     * getUserInfo reads back the same mapping, so the two methods must change together.
     */
    public static void saveUserInfo(Context context, Region u) {
        SharedPreferences sp;
        Editor editor;

        sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        editor = sp.edit();

        editor.putString("Current_Login_User", u.getUserId());
        editor.putString("User_Type", u.getUserType());
        editor.putString("Current_Login_User_Password", u.getPassword());
        editor.putString("Token", u.getToken());
        // Interval is stored as an int; getUserInfo returns -1 if it was never saved.
        editor.putInt("Interval", u.getInterval());

        // Commit the edits!
        editor.commit();

    }

    public static void saveCountry(Context context, String country) {
        SharedPreferences sp = context.getSharedPreferences("country",
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString("country", country);
        // Commit the edits!
        editor.commit();
    }

    /**
     * Stores "ok" or "not" as a string rather than a boolean; the push receiver sets ok after a
     * bind and not after a successful unbind.
     */
    public static void saveBindFlag(Context context, boolean nextFlag) {
        String f = "not";
        if (nextFlag) {
            f = "ok";
        }
        SharedPreferences sp;
        Editor editor;
        sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        editor = sp.edit();
        editor.putString("bind_flag", f);
        // Commit the edits!
        editor.commit();
    }

    public static String getProvince(Context context) {
        SharedPreferences sp = context.getSharedPreferences("province",
                Context.MODE_PRIVATE);
        return sp.getString("province", "");
    }

    public static void saveProvince(Context context, String province) {
        SharedPreferences sp = context.getSharedPreferences("province",
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString("province", province);
        // Commit the edits!
        editor.commit();
    }

    /**
     * Same string encoding as saveBindFlag under send_bind_flag: set to not before the upload and
     * to ok once the upload callback runs.
     */
    public static void saveSendBindFlag(Context context, boolean nextFlag) {
        String f = "not";
        if (nextFlag) {
            f = "ok";
        }
        SharedPreferences sp;
        Editor editor;
        sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        editor = sp.edit();
        editor.putString("send_bind_flag", f);
        // Commit the edits!
        editor.commit();
    }

    public static String getCity(Context context) {
        SharedPreferences sp = context.getSharedPreferences("city",
                Context.MODE_PRIVATE);
        return sp.getString("city", "");
    }

    public static void saveCity(Context context, String city) {
        SharedPreferences sp = context.getSharedPreferences("city",
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString("city", city);
        // Commit the edits!
        editor.commit();
    }

    public static String getCityCode(Context context) {
        SharedPreferences sp = context.getSharedPreferences("citycode",
                Context.MODE_PRIVATE);
        return sp.getString("citycode", "");
    }

    public static void saveCityCode(Context context, String cityCode) {
        SharedPreferences sp = context.getSharedPreferences("citycode",
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString("citycode", cityCode);

        // Commit the edits!
        editor.commit();
    }

    /**
     * Reads UserId, a key separate from Current_Login_User written by saveUserInfo; gives "" when
     * unset or removed.
     */
    public static String getUserId(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sp.getString("UserId", "");
    }

    public static void saveBindChannelId(Context context, String channelId) {
        SharedPreferences sp;
        Editor editor;
        sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        editor = sp.edit();
        editor.putString("bind_channelId", channelId);
        // Commit the edits!
        editor.commit();
    }

    /**
     * Password is likewise separate from Current_Login_User_Password; after savePassword(null)
     * this returns "".
     */
    public static String getPassword(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sp.getString("Password", "");
    }

    public static void saveBindUserId(Context context, String userId) {
        SharedPreferences sp;
        Editor editor;
        sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        editor = sp.edit();
        editor.putString("bind_userId", userId);
        // Commit the edits!
        editor.commit();
    }

    /**
     * Rebuilds a Region from the keys saveUserInfo writes; unset values come back as "", user type
     * WORKER and interval -1.
     */
    public static Region getUserInfo(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        Region u = new Region();
        u.setUserId(sp.getString("Current_Login_User", ""));
        u.setUserType(sp.getString("User_Type", "WORKER"));
        u.setPassword(sp.getString("Current_Login_User_Password", ""));
        u.setToken(sp.getString("Token", ""));
        u.setInterval(sp.getInt("Interval", -1));
        return u;
    }

    /**
     * A null id removes the key, so getUserId returns "" again.
     */
    public static void saveUserId(Context context, String userId) {
        SharedPreferences sp;
        Editor editor;
        sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        editor = sp.edit();
        if (userId == null) {
            editor.remove("UserId");
        } else {
            editor.putString("UserId", userId);
        }
        editor.commit();
    }

    /**
     * Without a saved location both values default to 0, giving (0, 0).
     */
    public static LatLng getLocation(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        float lat = sp.getFloat("geoLat", 0);
        float lng = sp.getFloat("geoLng", 0);
        return new LatLng(lat, lng);
    }

    /**
     * A null password removes the key rather than storing null.
     */
    public static void savePassword(Context context, String pwd) {
        SharedPreferences sp;
        Editor editor;
        sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        editor = sp.edit();
        if (pwd == null) {
            editor.remove("Password");
        } else {
            editor.putString("Password", pwd);
        }
        editor.commit();
    }

    /**
     * Missing or unrecognised text falls back to SOUND_AND_SHAKE, so the result is never null.
     */
    public static NotifyMode getAlertType(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        String atString = sp.getString("MESSAGE_ALERT_TYPE",
                NotifyMode.SOUND_AND_SHAKE.toString());

        if (atString.equals(NotifyMode.SOUND_AND_SHAKE.toString())) {
            return NotifyMode.SOUND_AND_SHAKE;
        } else if (atString.equals(NotifyMode.SOUND.toString())) {
            return NotifyMode.SOUND;
        } else if (atString.equals(NotifyMode.SHAKE.toString())) {
            return NotifyMode.SHAKE;
        } else if (atString.equals(NotifyMode.SILENT.toString())) {
            return NotifyMode.SILENT;
        } else {
            return NotifyMode.SOUND_AND_SHAKE;
        }
    }
}

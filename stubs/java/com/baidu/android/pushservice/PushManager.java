// Stand-in, not the vendor library: a small replacement for running and testing this app here.
package com.baidu.android.pushservice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 替身（stand-in）：百度云推送 PushManager 的简单替代，仅用于在本地运行和测试本应用。
 * startWork 在本机完成绑定：user id 和 channel id 在本机生成并保存在 SharedPreferences 中，
 * 绑定结果（errorCode 0）以 {@link PushMessageReceiver#ACTION_RECEIVE} 广播发给本应用中
 * 声明了该action的receiver，由其 onBind 处理。
 */
public class PushManager {

	private static final String PREFS_NAME = "pushservice";

	/** setNotificationBuilder 设置的通知样式，按id保存 */
	private static final Map<Integer, CustomPushNotificationBuilder> notificationBuilders =
			new HashMap<Integer, CustomPushNotificationBuilder>();

	/**
	 * 开始推送服务并绑定。
	 *
	 * @param context   上下文
	 * @param loginType 登录方式，0为api key
	 * @param apiKey    应用的api key，作为绑定结果中的appid
	 */
	public static void startWork(Context context, int loginType, String apiKey) {
		// Binding happens on the device with no service call: the user and channel ids are random
		// UUIDs kept in preferences. The result always carries error code 0, whereas Baidu Push
		// gets both ids from its service.
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String userId = prefs.getString(PushMessageReceiver.KEY_USER_ID, null);
		String channelId = prefs.getString(PushMessageReceiver.KEY_CHANNEL_ID, null);
		if (userId == null || channelId == null) {
			userId = UUID.randomUUID().toString().replace("-", "");
			channelId = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(PushMessageReceiver.KEY_USER_ID, userId)
					.putString(PushMessageReceiver.KEY_CHANNEL_ID, channelId).commit();
		}

		JSONObject content = new JSONObject();
		try {
			content.put(PushMessageReceiver.KEY_APPID, apiKey);
			content.put(PushMessageReceiver.KEY_USER_ID, userId);
			content.put(PushMessageReceiver.KEY_CHANNEL_ID, channelId);
			content.put(PushMessageReceiver.KEY_REQUEST_ID, String.valueOf(System.currentTimeMillis()));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// 发给本应用中接收 ACTION_RECEIVE 的receiver
		Intent query = new Intent(PushMessageReceiver.ACTION_RECEIVE);
		query.setPackage(context.getPackageName());
		for (ResolveInfo info : context.getPackageManager().queryBroadcastReceivers(query, 0)) {
			Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE);
			intent.setComponent(new ComponentName(info.activityInfo.packageName,
					info.activityInfo.name));
			intent.putExtra(PushMessageReceiver.EXTRA_METHOD, PushMessageReceiver.METHOD_BIND);
			intent.putExtra(PushMessageReceiver.EXTRA_ERROR_MSG, 0);
			intent.putExtra(PushMessageReceiver.EXTRA_CONTENT, content.toString());
			context.sendBroadcast(intent);
		}
	}

	/**
	 * 保存通知样式。
	 *
	 * @param context 上下文
	 * @param id      样式id
	 * @param builder 通知样式
	 */
	public static void setNotificationBuilder(Context context, int id,
			CustomPushNotificationBuilder builder) {
		// The style is only kept in this map and is never applied to any notification.
		notificationBuilders.put(id, builder);
	}
}

// Stand-in, not the vendor library: a small replacement for running and testing this app here.
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 替身（stand-in）：百度云推送 PushMessageReceiver 的简单替代，仅用于在本地运行和测试本应用。
 * 推送服务的结果以广播送达：onReceive按action和extras分发到各回调。
 * <ul>
 * <li>透传消息：action {@link #ACTION_MESSAGE}，extras {@link #EXTRA_MESSAGE_STRING}（消息JSON）、
 * 可选 {@link #EXTRA_CUSTOM_CONTENT}，调用 onMessage。</li>
 * <li>接口结果：action {@link #ACTION_RECEIVE}，extras {@link #EXTRA_METHOD}（{@link #METHOD_BIND}
 * 或 {@link #METHOD_UNBIND}）、{@link #EXTRA_ERROR_MSG}（int，0为成功）、{@link #EXTRA_CONTENT}
 * （JSON：{@link #KEY_APPID}、{@link #KEY_USER_ID}、{@link #KEY_CHANNEL_ID}、{@link #KEY_REQUEST_ID}），
 * 调用 onBind 或 onUnbind。</li>
 * </ul>
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

	/** 透传消息的action */
	public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
	/** 接口调用结果（绑定、解绑）的action */
	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";

	/** 透传消息内容 */
	public static final String EXTRA_MESSAGE_STRING = "message_string";
	/** 自定义内容 */
	public static final String EXTRA_CUSTOM_CONTENT = "custom_content";
	/** 接口名 */
	public static final String EXTRA_METHOD = "method";
	/** 错误码，int */
	public static final String EXTRA_ERROR_MSG = "error_msg";
	/** 结果内容，JSON */
	public static final String EXTRA_CONTENT = "content";

	public static final String METHOD_BIND = "method_bind";
	public static final String METHOD_UNBIND = "method_unbind";

	/** EXTRA_CONTENT 中的键 */
	public static final String KEY_APPID = "appid";
	public static final String KEY_USER_ID = "user_id";
	public static final String KEY_CHANNEL_ID = "channel_id";
	public static final String KEY_REQUEST_ID = "request_id";

	/**
	 * Only the message, bind and unbind results reach a callback here: onReceive never calls
	 * onNotificationArrived, onNotificationClicked, onSetTags, onDelTags or onListTags. Baidu's
	 * receiver also delivers notification arrivals, notification clicks and tag results to those
	 * methods.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ACTION_MESSAGE.equals(action)) {
			onMessage(context, intent.getStringExtra(EXTRA_MESSAGE_STRING),
					intent.getStringExtra(EXTRA_CUSTOM_CONTENT));
		} else if (ACTION_RECEIVE.equals(action)) {
			String method = intent.getStringExtra(EXTRA_METHOD);
			int errorCode = intent.getIntExtra(EXTRA_ERROR_MSG, 0);
			String contentString = intent.getStringExtra(EXTRA_CONTENT);
			JSONObject content;
			try {
				content = new JSONObject(contentString == null ? "{}" : contentString);
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			String requestId = content.optString(KEY_REQUEST_ID, null);
			if (METHOD_BIND.equals(method)) {
				onBind(context, errorCode, content.optString(KEY_APPID, null),
						content.optString(KEY_USER_ID, null),
						content.optString(KEY_CHANNEL_ID, null), requestId);
			} else if (METHOD_UNBIND.equals(method)) {
				onUnbind(context, errorCode, requestId);
			}
		}
	}

	public abstract void onBind(Context context, int errorCode, String appid,
			String userId, String channelId, String requestId);

	public abstract void onUnbind(Context context, int errorCode, String requestId);

	public abstract void onMessage(Context context, String message,
			String customContentString);

	public abstract void onNotificationArrived(Context context, String title,
			String description, String customContentString);

	public abstract void onNotificationClicked(Context context, String title,
			String description, String customContentString);

	public abstract void onSetTags(Context context, int errorCode,
			List<String> successTags, List<String> failTags, String requestId);

	public abstract void onDelTags(Context context, int errorCode,
			List<String> successTags, List<String> failTags, String requestId);

	public abstract void onListTags(Context context, int errorCode,
			List<String> tags, String requestId);
}

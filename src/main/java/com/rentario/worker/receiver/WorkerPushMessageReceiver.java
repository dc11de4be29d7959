/*
 * Receives push service callbacks for the worker app and turns pass-through JSON messages into
 * order state, alerts and notifications. onMessage hands the payload to handlePushMessage, which
 * routes on pushCode, files each new order at the head of an order list held by WorkerApplication,
 * bumps the matching badge count and calls broadcastOrder. broadcastOrder plays the chosen alert,
 * sends two broadcasts and posts a notification. Grab and appointment orders also restart a 300 ms
 * timer whose ticks go through handler, which posts a shrinking countdown on EventBus. onBind
 * saves the push ids and uploads them, while tag and unbind callbacks append to a message log and
 * open MainActivity.
 */
package com.rentario.worker.receiver;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.rentario.worker.R;
import com.rentario.worker.activity.MainActivity;
import com.rentario.worker.activity.NotFinishOrderToPayActivity;
import com.rentario.worker.activity.OrderActivity;
import com.rentario.worker.application.WorkerApplication;
import com.rentario.worker.event.Amount;
import com.rentario.worker.event.Rate;
import com.rentario.worker.model.Order;
import com.rentario.worker.order.OrderEnums.NotifyMode;
import com.rentario.worker.order.OrderEnums.OrderType;
import com.rentario.worker.util.ApiRequests;
import com.rentario.worker.util.JsonResponseHandler;
import com.rentario.worker.util.PreferenceStore;
import com.rentario.worker.util.VibrateUtils;
import com.rentario.worker.util.WorkerLogger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * Push消息处理receiver：onBind处理绑定结果；onMessage接收透传消息；
 * onSetTags、onDelTags、onListTags是tag相关操作的回调；
 * onNotificationClicked在通知被点击时回调；onUnbind是解绑的回调。
 */
public class WorkerPushMessageReceiver extends PushMessageReceiver {
    /**
     * Seconds left in the countdown posted by handler; each 300 ms tick takes 0.3 off, so from
     * 15.0 it reaches zero after about 50 ticks, roughly 15 s. Both kinds of timer share this one
     * field.
     */
    private double countdown = 15.0;

	private WorkerLogger logger = WorkerLogger.getInstance();

	/**
	 * The most recently started timer and its task; each start method overwrites them and also
	 * stores them in WorkerApplication, where the handler and the next start look them up for
	 * cancelling.
	 */
	private TimerTask timerTask;
	private Timer timer;

	/**
	 * Built with no Looper argument, so it runs on the Looper of the thread that creates the
	 * receiver, and ticks from the background Timer threads reach EventBus there. what 1 comes
	 * from the grab-order timer and posts Rate; what 2 comes from the appointment timer and posts
	 * Amount.
	 */
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message message) {
			logger.warn("接受到message：" + message.what);
			switch (message.what) {
			case 1:
				if (countdown >= 0) {
					// 通知当前的倒计时
					EventBus.getDefault().post(new Rate(countdown));
					countdown -= 0.3;
				} else {
					// Once the countdown is below zero, the timer and task stored for grab orders
					// are cancelled so the ticks stop.
					Timer timer = WorkerApplication.getInstance().getOrderTimer();
					TimerTask task = WorkerApplication.getInstance().getOrderTask();
					timer.cancel();
					task.cancel();
				}
				break;
			case 2:
				if (countdown >= 0.0) {
					EventBus.getDefault().post(new Amount(countdown));
					countdown -= 0.3;
				} else {
					// Same stop step for the appointment countdown, using the check timer and
					// task.
					Timer timer = WorkerApplication.getInstance().getCheckTimer();
					TimerTask task = WorkerApplication.getInstance().getCheckTask();
					timer.cancel();
					task.cancel();
				}
			}
			super.handleMessage(message);
		}
	};

    /**
     * Starts a Timer that sends what 1 to handler at once and then every 300 ms, and registers it
     * as the application's order timer so the handler can stop it when the countdown runs out and
     * the next grab order can cancel it.
     */
    private void startGrabOrderTimer() {
        timerTask = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        };
        // true makes the timer thread a daemon, so it does not keep the process alive.
        timer = new Timer(true);
        timer.schedule(timerTask, 0, 300);
        WorkerApplication.getInstance().setOrderTimer(timer);
        WorkerApplication.getInstance().setOrderTask(timerTask);
    }

	/**
	 * Plays the bundled sound, vibrates for 500 ms, or both, as the two flags say.
	 */
	@TargetApi(21)
	private void playSoundAndVibrate(Context context, boolean sound, boolean shake) {
		if (sound) {
            // Up to 4 simultaneous streams on the notification audio stream; a new SoundPool is
            // created for every alert.
            SoundPool sp = new SoundPool(4, AudioManager.STREAM_NOTIFICATION, 100);
            final int soundID = sp.load(context, R.raw.sound, 1);

            // 加载完成后再播放
            sp.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    // Plays soundID at full left and right volume, priority 1, no loop (0) and
                    // normal rate (1).
                    soundPool.play(soundID, 1, 1, 1, 0, 1);
                }
            });
		}
		if (shake) {
			VibrateUtils.vibrate(context, 500);
		}
	}

	/**
	 * Linear scan that treats two orders as the same when their order numbers are equal; an empty
	 * list gives false. Used to drop repeated pushes before an order is added to a list.
	 */
	private boolean containsOrder(List<Order> list, Order order) {
		boolean contain = false;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getNo().equals(order.getNo())) {
				contain = true;
				break;
			}
		}
		return contain;
	}

    /**
     * Same as startGrabOrderTimer, but the first tick comes after 1 s and the messages use what 2.
     */
    private void startAppointmentTimer() {
        timerTask = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 2;
                handler.sendMessage(message);
            }
        };
        timer = new Timer(true);
        // Stored as the check timer and task so handler case 2 and the next appointment order can
        // cancel them; the order timer slot used by grab orders is left alone.
        timer.schedule(timerTask, 1000, 300);
        WorkerApplication.getInstance().setCheckTimer(timer);
        WorkerApplication.getInstance().setCheckTask(timerTask);
    }

	/**
	 * 绑定请求的结果回调。绑定成功且尚未上传时，把channel id和user id保存并上传到应用server。
	 * 
	 * @param context
	 *            BroadcastReceiver的执行Context
	 * @param errorCode
	 *            绑定接口返回值，0 - 成功
	 * @param appid
	 *            应用id
	 * @param userId
	 *            应用user id
	 * @param channelId
	 *            应用channel id
	 * @param requestId
	 *            向服务端发起的请求id
	 */
	@Override
	public void onBind(Context context, int errorCode, String appid,
			String userId, String channelId, String requestId) {

		logger.info("bind success channelId:" + channelId + " userId:" + userId);
		logger.info("是否已经上传绑定信息：" + WorkerApplication.getInstance().isPushBound());
		// Only a successful bind that supplies both ids continues. isPushBound stops a
		// second upload once one has succeeded in this process.
		if (errorCode == 0 && userId != null && channelId != null) {
			if (WorkerApplication.getInstance().isPushBound()) {
				// 已经上传
				return;
			} else {
				// The bind flag and both ids are saved first and the send flag is reset to not
				// sent; uploadBindInfo sets it to ok in its handleJson callback.
				PreferenceStore.saveBindFlag(context, true);
				PreferenceStore.saveBindChannelId(context, channelId);
				PreferenceStore.saveBindUserId(context, userId);
				PreferenceStore.saveSendBindFlag(context, false);
				uploadBindInfo(context, channelId, userId);
			}
		}
	}

	/**
	 * delete tags 的回调
	 */
	@Override
	public void onDelTags(Context context, int errorCode,
			List<String> successTags, List<String> failTags, String requestId) {
		String responseString = "onDelTags errorCode=" + errorCode
				+ " sucessTags=" + successTags + " failTags=" + failTags
				+ " requestId=" + requestId;
		Log.d("PushMessageReceiver", responseString);
		// Tag callbacks are only logged: updateContent adds a timestamped line to the message log
		// and brings MainActivity forward.
		updateContent(context, responseString);
	}

	/**
	 * listTags 的回调
	 */
	@Override
	public void onListTags(Context context, int errorCode, List<String> tags,
			String requestId) {
		String responseString = "onListTags errorCode=" + errorCode + " tags="
				+ tags;
		Log.d("PushMessageReceiver", responseString);
		updateContent(context, responseString);
	}

	/**
	 * 接收透传消息的回调接口
	 * 
	 * @param context
	 *            透传消息到达时的执行上下文
	 * @param message
	 *            透传消息内容
	 * @param customContentString
	 *            自定义内容
	 */
	@Override
	public void onMessage(Context context, String message,
			String customContentString) {
		String messageString = "透传消息 message=\"" + message
				+ "\" customContentString=" + customContentString;
		Log.i("PushMessageReceiver", messageString);
		handlePushMessage(context, message, customContentString);
	}

	/**
	 * 接收通知到达的回调，这里不做处理
	 */
	@Override
	public void onNotificationArrived(Context context, String title,
			String description, String customContentString) {
	}

	/**
	 * 接收通知点击的回调
	 * 
	 * @param context
	 *            通知点击时的执行上下文
	 * @param title
	 *            通知标题
	 * @param description
	 *            通知内容
	 * @param customContentString
	 *            自定义内容，为空或者json字符串
	 */
	@Override
	public void onNotificationClicked(Context context, String title,
			String description, String customContentString) {
		String notifyString = "通知点击 title=\"" + title + "\" description=\""
				+ description + "\" customContent=" + customContentString;
		Log.d("PushMessageReceiver", notifyString);

		// 自定义内容获取方式，mykey和myvalue对应通知推送时自定义内容中设置的键和值
		if (!TextUtils.isEmpty(customContentString)) {
			JSONObject customJson = null;
			try {
				customJson = new JSONObject(customContentString);
				String myvalue = null;
				if (!customJson.isNull("mykey")) {
					myvalue = customJson.getString("mykey");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * setTags() 的回调函数。
	 * 
	 * @param context
	 * @param errorCode
	 *            错误码
	 * @param sucessTags
	 *            设置成功的tag
	 * @param failTags
	 *            设置失败的tag
	 * @param requestId
	 *            请求的id
	 */
	@Override
	public void onSetTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
		String responseString = "onSetTags errorCode=" + errorCode
				+ " sucessTags=" + sucessTags + " failTags=" + failTags
				+ " requestId=" + requestId;
		Log.d("PushMessageReceiver", responseString);
		updateContent(context, responseString);
	}

	/**
	 * unbind() 的回调函数。
	 * 
	 * @param context
	 * @param errorCode
	 *            错误码。0表示解绑定成功
	 * @param requestId
	 *            请求的id
	 */
	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		String responseString = "onUnbind errorCode=" + errorCode
				+ " requestId = " + requestId;
		Log.d("PushMessageReceiver", responseString);
		// 解绑定成功，设置未绑定flag，
		if (errorCode == 0) {
			// Only a successful unbind clears the bind flag; a failed one leaves it as it was, and
			// the result is logged either way.
			PreferenceStore.saveBindFlag(context, false);
		}
		updateContent(context, responseString);
	}

	/**
	 * Appends one line to the in-memory PreferenceStore.messageLog and starts MainActivity. A
	 * newline is added only when the log already has text, so it never starts with a blank line;
	 * after onUnbind with code 0 at 14:05:09 the added line reads "14-05-09: onUnbind errorCode=0
	 * requestId = r1".
	 */
	private void updateContent(Context context, String content) {
		Log.d("PushMessageReceiver", "updateContent");
		String logText = "" + PreferenceStore.messageLog;

		if (!logText.equals("")) {
			logText += "\n";
		}

		SimpleDateFormat sdf = new SimpleDateFormat("HH-mm-ss");
		logText += sdf.format(new Date()) + ": ";
		logText += content;

		PreferenceStore.messageLog = logText;

		Intent intent = new Intent();
		intent.setClass(context.getApplicationContext(), MainActivity.class);
		// The receiver context is not an Activity, so the new-task flag is needed to start one
		// from it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.getApplicationContext().startActivity(intent);
	}

	/**
	 * Routes a pass-through message on its pushCode: A001 carries an order, A002 a cash payment,
	 * A003 a cancelled order. Other codes, a missing pushCode and an empty message are ignored.
	 * Any JSONException, including a missing required key, is printed and drops the rest of the
	 * message.
	 */
	private void handlePushMessage(Context context, String message,
			String customContentString) {

		if (TextUtils.isEmpty(message)) {
			return;
		}
		JSONObject jsonOb;
		try {
			jsonOb = new JSONObject(message);

			String pushCode = null;
			if (!jsonOb.isNull("pushCode")) {
				pushCode = jsonOb.getString("pushCode");
			}
			// Calling equals on the literal keeps a null pushCode out of every branch.
			if ("A001".equals(pushCode)) {
				// 订单消息
				if (!jsonOb.isNull("order")) {
					JSONObject orderJsonOb = jsonOb.getJSONObject("order");
					Order order = new Order(orderJsonOb);

					// Status is checked before type, so a cancelled appointment or real-time order
					// goes to the finished list, not to the list for its type.
					if ("CUSTOMERCANCEL".equals(order.getStatus())
							|| "STAFFCANCEL".equals(order.getStatus())) {
						// 客户取消、或者员工撤单
						if (!containsOrder(WorkerApplication.getInstance().getFinishedOrders(), order)) {
							// New items go to index 0, so each list keeps the newest order first,
							// and the badge grows by one per order that was not already there.
							WorkerApplication.getInstance().getFinishedOrders().add(0, order);
							int cancelBadgeCount = WorkerApplication.getInstance().getCancelBadgeCount();
							WorkerApplication.getInstance().setCancelBadgeCount(cancelBadgeCount + 1);

							broadcastOrder(context, "取消订单", "订单："
									+ order.getNo() + " 已取消", OrderType.CANCEL);
						}
					} else if ("APPOINTMENT".equals(order.getType())) {
						// 预约单
						if (!containsOrder(WorkerApplication.getInstance().getAcceptedOrders(), order)) {

							// While the refresh count is 0, the order is posted straight away and
							// notifyEnabled is cleared. Otherwise only notifyEnabled is set. The count
							// goes up on every new order.
							int appointmentRefreshCount = WorkerApplication.getInstance().getAppointmentRefreshCount();
							if (appointmentRefreshCount == 0) {
								EventBus.getDefault().post(order);
								WorkerApplication.getInstance().setNotifyEnabled(false);
							} else {
								WorkerApplication.getInstance().setNotifyEnabled(true);
							}

							WorkerApplication.getInstance().getAcceptedOrders().add(0, order);

							WorkerApplication.getInstance().setAppointmentRefreshCount(appointmentRefreshCount + 1); // 刷新页面的作用
							int appointmentBadgeCount = WorkerApplication.getInstance().getAppointmentBadgeCount();
							WorkerApplication.getInstance().setAppointmentBadgeCount(appointmentBadgeCount + 1); // 预约单，红色圆点作用

							broadcastOrder(context, "预约订单", "有新预约订单，订单编号："
									+ order.getNo(), OrderType.APPOINTSERVICE);

							// Any running appointment countdown is stopped before a new one
							// starts, so two timers never send what 2 at once. The null checks
							// cover the first appointment order, when nothing has been stored yet.
							Timer timer = WorkerApplication.getInstance().getCheckTimer();
							TimerTask task = WorkerApplication.getInstance().getCheckTask();
							if (timer != null && task != null) {
								timer.cancel();
								task.cancel();
							}
							startAppointmentTimer();
						}
					} else if ("REALTIME".equals(order.getType())) {
						// 实时单

						if (order.isSpecify()) {
							// 指派订单
							if (!containsOrder(WorkerApplication.getInstance().getDoingOrders(), order)) {
								// Assigned orders are checked against and added to the doing list;
								// they start no countdown.
								WorkerApplication.getInstance().getDoingOrders().add(0, order);
								int assignedBadgeCount = WorkerApplication.getInstance().getAssignedBadgeCount();
								WorkerApplication.getInstance().setAssignedBadgeCount(assignedBadgeCount + 1);

								broadcastOrder(context, "指派订单", "有新指派订单，订单编号："
										+ order.getNo(), OrderType.APPOINTWORKER);
							}
						} else {
							// 抢单
							if (!containsOrder(WorkerApplication.getInstance().getNewOrders(), order)) {

								// Same pattern as appointment orders: the order is posted at once
								// while the quick refresh count is 0, otherwise notifyEnabled is
								// set; the count then goes up.
								int quickRefreshCount = WorkerApplication.getInstance().getQuickRefreshCount();
								if (quickRefreshCount == 0) {
									EventBus.getDefault().post(order);
									WorkerApplication.getInstance().setNotifyEnabled(false);
								} else {
									WorkerApplication.getInstance().setNotifyEnabled(true);
								}

								WorkerApplication.getInstance().getNewOrders().add(0, order);
								WorkerApplication.getInstance().setQuickRefreshCount(quickRefreshCount + 1); // 刷新页面的作用
								int quickBadgeCount = WorkerApplication.getInstance().getQuickBadgeCount();
								WorkerApplication.getInstance().setQuickBadgeCount(quickBadgeCount + 1); // 抢单，红色圆点作用

								broadcastOrder(context, "抢单", "有新抢单，订单编号："
										+ order.getNo(), OrderType.QUICK);

								// Restarts the grab-order countdown for this order, cancelling the
								// previous one first.
								Timer timer = WorkerApplication.getInstance().getOrderTimer();
								TimerTask task = WorkerApplication.getInstance().getOrderTask();
								if (timer != null && task != null) {
									timer.cancel();
									task.cancel();
								}
								startGrabOrderTimer();
							}
						}

					}
				}
			} else if ("A002".equals(pushCode)) {
				// 现金付款成功

				String orderNo = jsonOb.getString("orderNo");
				// orderNo and amt are required here; if either is missing, getString or getDouble
				// throws and nothing is broadcast or shown.
				double amt = jsonOb.getDouble("amt");

				// 发送广播
				Intent broadcastIntent = new Intent("money broadcast action");
				// Receivers for this action learn that a payment arrived; the extra carries no
				// order number or amount.
				broadcastIntent.putExtra("Money", "money");
				context.sendBroadcast(broadcastIntent);

				showNotification(context, "现金付款", "订单：" + orderNo + " 已付现金"
						+ amt + "元");
			} else if ("A003".equals(pushCode)) {
				// 取消订单
				logger.info("push:" + jsonOb);
				// Unlike A001, the order key is required; a message without it ends in the
				// JSONException handler. A cancelled order is then added only once, as in the
				// cancel branch of A001.
				JSONObject orderJsonOb = jsonOb.getJSONObject("order");
				Order order = new Order(orderJsonOb);

				if (!containsOrder(WorkerApplication.getInstance().getFinishedOrders(), order)) {
					WorkerApplication.getInstance().getFinishedOrders().add(0, order);
					int cancelBadgeCount = WorkerApplication.getInstance().getCancelBadgeCount();
					WorkerApplication.getInstance().setCancelBadgeCount(cancelBadgeCount + 1);

					broadcastOrder(context, "取消订单", "订单：" + order.getNo()
							+ " 已取消", OrderType.CANCEL);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 新消息通知
	 *
	 * @param context
	 * @param title
	 * @param content
	 */
    private void showNotification(final Context context, final String title, final String content) {
        playAlert(context);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Sound and vibration come from playAlert, which follows the chosen NotifyMode
        builder.setAutoCancel(true).setContentTitle(title).setContentText(content).setSmallIcon(R.drawable.icon).setDefaults(Notification.DEFAULT_LIGHTS);

		Intent intent = new Intent(context, NotFinishOrderToPayActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for this activity and
		// refreshes its extras.
		PendingIntent contextIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(contextIntent);
		Notification notify = builder.build();
		// The fixed id 101 makes a new cash notification replace the previous one rather than
		// stack.
		nm.notify(101, notify);
	}

	/**
	 * Announces a new or cancelled order: plays the alert once, sends the same ORDER_TYPE extra
	 * under two actions so two sets of receivers can react, then posts the order notification,
	 * which plays no alert itself.
	 */
	private void broadcastOrder(Context context, String title, String content,
								OrderType ot) {
        playAlert(context);
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("BROADCAST_ACTION_ORDER_MESSAGE");
        // OrderType is an enum, so it travels as a Serializable extra and is read back under
        // ORDER_TYPE.
        broadcastIntent.putExtra("ORDER_TYPE", ot);
        context.sendBroadcast(broadcastIntent);

        Intent broadcastIntentForMain = new Intent();
        broadcastIntentForMain.putExtra("ORDER_TYPE", ot);
        broadcastIntentForMain.setAction("BROADCAST_ACTION_ORDER_MESSAGE_MAIN");
        context.sendBroadcast(broadcastIntentForMain);

        showOrderNotification(context, title, content, ot);
	}

    /**
     * Turns the saved NotifyMode into sound and vibrate flags: SOUND_AND_SHAKE gives both, SHAKE
     * vibration only, SOUND sound only, SILENT neither, and any other mode both.
     */
    private void playAlert(final Context context) {
        boolean shake = false;
        boolean sound = false;
        NotifyMode mode = PreferenceStore.getAlertType(context);
        switch (mode) {
            case SOUND_AND_SHAKE:
                shake = true;
                sound = true;
                break;
            case SHAKE:
                shake = true;
                break;
            case SILENT:
                break;
            case SOUND:
                sound = true;
                break;
            default:
                shake = true;
                sound = true;
                break;
        }
        // 播放声音或者震动
        playSoundAndVibrate(context, sound, shake);
    }

	/**
	 * The flags are set only in the success callback. If the upload fails, isPushBound
	 * stays false and the next successful onBind uploads again.
	 */
	private void uploadBindInfo(final Context context, String channelId,
			String userId) {
		// 向服务器上传channelId和userId
		ApiRequests.subscribeChannel(context, channelId, userId,
				new JsonResponseHandler() {
					@Override
					public void handleJson(String rawJsonData, JSONObject jsonObject) {
						log.info("上传绑定信息成功！");
						// Both flags are set only in this callback, so a request that never
						// reaches it leaves the send flag at not sent.
						PreferenceStore.saveSendBindFlag(context, true);
						WorkerApplication.getInstance().setPushBound(true);
					}
				});
	}

	public void showOrderNotification(Context context, String title,
			String content, OrderType ot) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context);
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Sound and vibration come from playAlert, which follows the chosen NotifyMode
		builder.setAutoCancel(true).setContentTitle(title)
				.setContentText(content).setSmallIcon(R.drawable.icon)
				.setDefaults(Notification.DEFAULT_LIGHTS);

		// Tapping opens OrderActivity with the order type as an extra.
		Intent intent = new Intent(context, OrderActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("ORDER_TYPE", ot);
		PendingIntent contextIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(contextIntent);

		Notification notify = builder.build();
		// Order notifications share id 100, so each replaces the last; FLAG_UPDATE_CURRENT makes
		// the tap carry the newest ORDER_TYPE.
		nm.notify(100, notify);
	}
}

/*
 * Holds the app-wide state for the worker app. onCreate publishes the singleton, creates the four
 * order lists, loads the saved user info, configures the image loader and starts a daemon timer.
 * Each minute the timer posts message 1 to messageHandler. On the main thread, messageHandler
 * repeats the push setup, prunes expired orders from every list and broadcasts
 * BROADCAST_ACTION_ORDER_CHECK. Activities enter and leave the shared stack through the base
 * activity classes, so clearActivities can finish every screen at once.
 */
package com.rentario.worker.application;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.rentario.worker.model.Order;
import com.rentario.worker.model.Region;
import com.rentario.worker.util.DateUtils;
import com.rentario.worker.util.PreferenceStore;
import com.rentario.worker.util.StringUtils;
import com.rentario.worker.util.WorkerLogger;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

public class WorkerApplication extends Application {
	
	// 单例模式
	private static WorkerApplication instance;
	
	/**
	 * Set in onCreate and used by checkUserInfo to reload the stored user info, so it is null
	 * until onCreate has run.
	 */
	private static Context context;

	// 日志工具实例
	public WorkerLogger logUtil = WorkerLogger.getInstance();

	// activity管理栈
	private Stack<Activity> activityStack;

	/**
	 * onCreate sets this to false, but every startPush call sets it to true, and the push timer
	 * calls startPush right after startup.
	 */
	private boolean loggedIn;

	// 超时时长
	private int timeoutSeconds;

	// 预约单刷新次数
	private int appointmentRefreshCount;

	// 抢单刷新次数
	private int quickRefreshCount;

	// 预约单红点数
	private int appointmentBadgeCount;

	// 指派单红点数
	private int assignedBadgeCount;

	// 取消单红点数
	private int cancelBadgeCount;

	// 抢单红点数
	private int quickBadgeCount;

	// 新订单列表
	private List<Order> newOrders;

	// 已接受订单列表
	private List<Order> acceptedOrders;

	// 进行中订单列表
	private List<Order> doingOrders;

	// 已完成订单列表
	private List<Order> finishedOrders;

	// 用户信息
	private Region userInfo;

	// 当前订单
	private Order currentOrder;

	// 定时控件
	private Timer orderTimer;
	/**
	 * Only the push timer and task are created in this class; the order and check pairs are just
	 * stored through their setters for other code to share.
	 */
	private Timer pushTimer;
	private Timer checkTimer;
	private TimerTask orderTask;
	private TimerTask pushTask;
	private TimerTask checkTask;
	
	// 绑定标志
	private boolean pushBound;

	// 通知标志
	private boolean notifyEnabled;

	/**
	 * Returns the object assigned in onCreate, or null if called before the Application has been
	 * created.
	 */
	public static WorkerApplication getInstance() {
		return instance;
	}

	/**
	 * Must run before any ImageLoader use, so onCreate calls it. Disk files get MD5 names and a 50
	 * MiB cap, and memory keeps one decoded size per image. Loader threads run two steps below
	 * normal priority, and LIFO serves the newest request first.
	 */
	public static void initImageLoader(Context context) {
		// create ImageLoader configuration
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024) // 50 MiB
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs().build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	/**
	 * 移除过期订单信息
	 */
	private void removeExpired(List<Order> allOrders) {
		if (allOrders != null && allOrders.size() > 0) {
			for (int i = 0; i < allOrders.size(); i++) {
				Order item = allOrders.get(i);
				// An order expires once now minus its serial number, in milliseconds, reaches
				// timeoutSeconds * 1000. With the default 600 s the limit is 600000, so serialNo
				// 1000000 is removed at time 1600000 and kept at 1599999.
				if (
						DateUtils.getCurrentTime() - item.getSerialNo() >= (WorkerApplication.getInstance().getTimeoutSeconds() * 1000)) {
					allOrders.remove(item);
					// Removal shifts the later elements down one index; stepping back makes sure
					// the element right after a removed one is still checked.
					i--;
				}
			}
		}
	}

	/**
	 * 判断用户信息是否存在
	 */
	private boolean hasValidUserInfo() {
		// Complete means all four strings are non-empty and the interval is neither 0 nor -1.
		return userInfo != null && !StringUtils.isEmpty(userInfo.getUserId())
				&& !StringUtils.isEmpty(userInfo.getToken())
				&& !StringUtils.isEmpty(userInfo.getPassword())
				&& !StringUtils.isEmpty(userInfo.getUserType())
				&& (userInfo.getInterval() != 0 && userInfo.getInterval() != -1);
	}

	/**
	 * Scans from the oldest entry and returns the first activity whose simple class name equals
	 * name, or null. The stack exists only after the first addActivity call.
	 */
	public Activity findActivity(String name) {
		Activity target = null;
		for (Activity activity : activityStack) {
			if (activity.getClass().getSimpleName().equals(name)) {
				target = activity;
				break;
			}
		}
		return target;
	}

	public void setTimeoutSeconds(int timeoutSeconds) {
		this.timeoutSeconds = timeoutSeconds;
	}

	public void addActivity(Activity activity) {
		if (activityStack == null) {
			activityStack = new Stack<Activity>();
		}
		activityStack.add(activity);
		logUtil.debug("MyActivityManager size = " + activityStack.size());
	}

	public void setCurrentOrder(Order currentOrder) {
		this.currentOrder = currentOrder;
	}

	public void setUserInfo(Region userInfo) {
		this.userInfo = userInfo;
	}

	public void setOrderTimer(Timer orderTimer) {
		this.orderTimer = orderTimer;
	}

	public void setOrderTask(TimerTask orderTask) {
		this.orderTask = orderTask;
	}

	public void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}

	/**
	 * Created as a field while the Application is built on the main thread, so messages run there.
	 * Only what == 1 is handled.
	 */
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1: {
				// The broadcast is sent last, so receivers see lists that are already pruned.
				rebindPush(getApplicationContext());

				removeExpired(getInstance().newOrders);
				removeExpired(getInstance().acceptedOrders);
				removeExpired(getInstance().doingOrders);
				removeExpired(getInstance().finishedOrders);

				Intent intent = new Intent();
				intent.setAction("BROADCAST_ACTION_ORDER_CHECK");
				sendBroadcast(intent);
				break;
			}
			}
		}
	};

	/**
	 * Stack.lastElement throws NoSuchElementException when the stack is empty.
	 */
	public Activity getTopActivity() {
		return activityStack.lastElement();
	}

	public void setAppointmentBadgeCount(int appointmentBadgeCount) {
		this.appointmentBadgeCount = appointmentBadgeCount;
	}

	/**
	 * The base activities also call this from onDestroy, so finish may run on an activity that is
	 * already finishing.
	 */
	public void removeActivity(Activity activity) {
		if (activityStack != null && activityStack.size() > 0) {
			if (activity != null) {
				activity.finish();
				activityStack.remove(activity);
			}
		}
	}

	public void rebindPush(Context context) {
		logUtil.info("判断重新绑定！");
		startPush(context);
	}

	public void setCheckTimer(Timer checkTimer) {
		this.checkTimer = checkTimer;
	}

	public void setCheckTask(TimerTask checkTask) {
		this.checkTask = checkTask;
	}

	public void setPushBound(boolean pushBound) {
		this.pushBound = pushBound;
	}

	public boolean isPushBound() {
		return pushBound;
	}

	/**
	 * Finishes screens from the top down; each removeActivity call drops one entry, which is what
	 * ends the loop.
	 */
	public void clearActivities() {
		if (null != activityStack) {
			while (activityStack.size() > 0) {
				Activity activity = getTopActivity();
				// A null entry could never be removed, so the loop stops instead of spinning on
				// it.
				if (activity == null) {
					break;
				}
				removeActivity(activity);
			}
		}
	}

	public void setAssignedBadgeCount(int assignedBadgeCount) {
		this.assignedBadgeCount = assignedBadgeCount;
	}

	/**
	 * Starts Baidu push work, then registers notification builder 1. Its layout and view ids are
	 * looked up by resource name, and getIdentifier gives 0 for a missing name. The notifications
	 * clear when tapped, make no sound or vibration, and show the app icon.
	 */
	public void startPush(Context context) {
		getInstance().setLoggedIn(true);
		
		PushManager.startWork(context, 0, "YOUR_BAIDU_PUSH_API_KEY");
		
		Resources res = getResources();
		String pn = getPackageName();
		CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
				res.getIdentifier("order_notification", "layout", pn), res
						.getIdentifier("order_notification_image", "id", pn),
				res.getIdentifier("order_notification_title", "id", pn), res
						.getIdentifier("order_notification_context", "id", pn));
		cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
		cBuilder.setNotificationSound(null);
		cBuilder.setNotificationVibrate(null);
		cBuilder.setStatusbarIcon(getApplicationInfo().icon);
		cBuilder.setLayoutDrawable(res.getIdentifier("launch_logo", "drawable",
				pn));
		PushManager.setNotificationBuilder(this, 1, cBuilder);
	}

	public void setNotifyEnabled(boolean notifyEnabled) {
		this.notifyEnabled = notifyEnabled;
	}

	public List<Order> getAcceptedOrders() {
		return acceptedOrders;
	}

	public void setCancelBadgeCount(int cancelBadgeCount) {
		this.cancelBadgeCount = cancelBadgeCount;
	}

	public List<Order> getDoingOrders() {
		return doingOrders;
	}

	public void setQuickBadgeCount(int quickBadgeCount) {
		this.quickBadgeCount = quickBadgeCount;
	}

	public List<Order> getNewOrders() {
		return newOrders;
	}

	public void setAppointmentRefreshCount(int appointmentRefreshCount) {
		this.appointmentRefreshCount = appointmentRefreshCount;
	}

	public List<Order> getFinishedOrders() {
		return finishedOrders;
	}

	public void setQuickRefreshCount(int quickRefreshCount) {
		this.quickRefreshCount = quickRefreshCount;
	}

	public Order getCurrentOrder() {
		return currentOrder;
	}

	public int getTimeoutSeconds() {
		return this.timeoutSeconds;
	}

	/**
	 * Only when the in-memory info is incomplete is it replaced by the stored copy and checked
	 * again, so this call may change userInfo.
	 */
	public boolean checkUserInfo() {
		boolean exists = false;
		if (hasValidUserInfo()) {
			exists = true;
		} else {
			userInfo = PreferenceStore.getUserInfo(context);
			exists = hasValidUserInfo();
		}
		return exists;
	}

	public Region getUserInfo() {
		return this.userInfo;
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

	public int getAppointmentBadgeCount() {
		return appointmentBadgeCount;
	}

	public int getAssignedBadgeCount() {
		return assignedBadgeCount;
	}

	public int getCancelBadgeCount() {
		return this.cancelBadgeCount;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		context = getApplicationContext();
		instance = this;

		// 初始化订单列表
		instance.newOrders = new ArrayList<Order>();
		instance.acceptedOrders = new ArrayList<Order>();
		instance.doingOrders = new ArrayList<Order>();
		instance.finishedOrders = new ArrayList<Order>();

		// 初始化信息
		// 超时10分钟
		instance.timeoutSeconds = 10 * 60;
		instance.userInfo = new Region();
		instance.loggedIn = false;

		instance.userInfo = PreferenceStore.getUserInfo(context);
		instance.pushBound = false;

		// 初始化图片缓存加载器
		initImageLoader(getApplicationContext());

		// 推送信息定时刷新控件
		pushTimer = new Timer(true);
		// Runs on the Timer's daemon thread and only posts a message, so the pruning and push work
		// happen on the main thread. It has no initial delay and repeats every 60000 ms.
		pushTask = new TimerTask() {

			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				messageHandler.sendMessage(message);
			}
		};
		// 1分钟执行一次
		pushTimer.schedule(pushTask, 0, 1 * 60 * 1000);
	}

	public int getQuickBadgeCount() {
		return quickBadgeCount;
	}

	public Timer getOrderTimer() {
		return orderTimer;
	}

	public TimerTask getOrderTask() {
		return orderTask;
	}

	public Timer getCheckTimer() {
		return this.checkTimer;
	}

	public TimerTask getCheckTask() {
		return this.checkTask;
	}

	public int getAppointmentRefreshCount() {
		return appointmentRefreshCount;
	}

	public int getQuickRefreshCount() {
		return quickRefreshCount;
	}

	public boolean isNotifyEnabled() {
		return notifyEnabled;
	}

}

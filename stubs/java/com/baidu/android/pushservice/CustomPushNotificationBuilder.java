// Stand-in, not the vendor library: a small replacement for running and testing this app here.
package com.baidu.android.pushservice;

import android.net.Uri;

/**
 * 替身（stand-in）：百度云推送自定义通知样式的简单替代，仅用于在本地运行和测试本应用。
 * 只保存给定的布局、控件id和通知设置。
 */
public class CustomPushNotificationBuilder {

	/**
	 * Every value is only stored and nothing reads these fields, so no notification ever uses this
	 * layout, unlike in Baidu Push.
	 */
	private int layoutId;
	private int layoutIconId;
	private int layoutTitleId;
	private int layoutTextId;
	private int notificationFlags;
	private Uri notificationSound;
	private long[] notificationVibrate;
	private int statusbarIcon;
	private int layoutDrawable;

	/**
	 * @param layoutId      通知布局
	 * @param layoutIconId  布局中图标的id
	 * @param layoutTitleId 布局中标题的id
	 * @param layoutTextId  布局中内容的id
	 */
	public CustomPushNotificationBuilder(int layoutId, int layoutIconId,
			int layoutTitleId, int layoutTextId) {
		this.layoutId = layoutId;
		this.layoutIconId = layoutIconId;
		this.layoutTitleId = layoutTitleId;
		this.layoutTextId = layoutTextId;
	}

	public void setNotificationFlags(int notificationFlags) {
		this.notificationFlags = notificationFlags;
	}

	public void setNotificationSound(Uri notificationSound) {
		this.notificationSound = notificationSound;
	}

	public void setNotificationVibrate(long[] notificationVibrate) {
		this.notificationVibrate = notificationVibrate;
	}

	public void setStatusbarIcon(int statusbarIcon) {
		this.statusbarIcon = statusbarIcon;
	}

	public void setLayoutDrawable(int layoutDrawable) {
		this.layoutDrawable = layoutDrawable;
	}
}

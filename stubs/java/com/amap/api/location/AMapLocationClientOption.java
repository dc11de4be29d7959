// Stand-in, not the vendor library: a small replacement for running and testing this app here.
package com.amap.api.location;

/**
 * 替身（stand-in）：高德定位参数的简单替代，仅用于在本地运行和测试本应用。
 * 只保存设置，由 AMapLocationClient 读取。
 */
public class AMapLocationClientOption {

	/** 定位模式 */
	public enum AMapLocationMode {
		/** 高精度模式 */
		Hight_Accuracy
	}

	/**
	 * The client reads only needAddress, onceLocation and interval; the mode, Wi-Fi scan and mock
	 * settings are stored but ignored, unlike in the AMap SDK.
	 */
	AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
	boolean needAddress = true;
	boolean onceLocation = false;
	boolean wifiActiveScan = true;
	boolean mockEnable = false;
	/** 定位间隔，毫秒 */
	long interval = 2000;

	public void setLocationMode(AMapLocationMode locationMode) {
		this.locationMode = locationMode;
	}

	public void setNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	public void setOnceLocation(boolean onceLocation) {
		this.onceLocation = onceLocation;
	}

	public void setWifiActiveScan(boolean wifiActiveScan) {
		this.wifiActiveScan = wifiActiveScan;
	}

	public void setMockEnable(boolean mockEnable) {
		this.mockEnable = mockEnable;
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}
}

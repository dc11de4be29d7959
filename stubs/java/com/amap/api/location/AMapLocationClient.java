// Stand-in, not the vendor library: a small replacement for running and testing this app here.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

/**
 * 替身（stand-in）：高德定位客户端的简单替代，仅用于在本地运行和测试本应用。
 * 定位结果取自Android LocationManager的最后已知位置（先GPS，再NETWORK），在主线程回调监听器：
 * 单次定位时回调一次，否则每隔interval毫秒回调一次，直到 onDestroy。
 */
public class AMapLocationClient {

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private AMapLocationListener listener;

	private final Runnable locateTask = new Runnable() {
		@Override
		public void run() {
			listener.onLocationChanged(locate());
			if (!option.onceLocation) {
				handler.postDelayed(this, option.interval);
			}
		}
	};

	public AMapLocationClient(Context context) {
		this.context = context.getApplicationContext();
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	/**
	 * 开始定位，第一次结果在主线程下一次处理消息时回调。
	 */
	public void startLocation() {
		handler.removeCallbacks(locateTask);
		handler.post(locateTask);
	}

	/**
	 * 停止定位，不再回调。
	 */
	public void onDestroy() {
		handler.removeCallbacks(locateTask);
	}

	private AMapLocation locate() {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// Positions are only the last known GPS location, then the last known network one, never a
		// fresh fix; the AMap SDK locates by itself instead.
		Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		if (location == null) {
			return new AMapLocation(AMapLocation.ERROR_NO_FIX, "没有可用的定位结果");
		}
		return new AMapLocation(location, option.needAddress);
	}
}

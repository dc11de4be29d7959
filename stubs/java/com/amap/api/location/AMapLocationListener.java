// Stand-in, not the vendor library: a small replacement for running and testing this app here.
package com.amap.api.location;

/**
 * 替身（stand-in）：高德定位回调接口的简单替代，仅用于在本地运行和测试本应用。
 */
public interface AMapLocationListener {

	/**
	 * 定位结果回调，errorCode为0时为有效定位。
	 */
	void onLocationChanged(AMapLocation location);
}

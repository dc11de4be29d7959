// Stand-in, not the vendor library: a small replacement for running and testing this app here.
package com.amap.api.location;

import android.location.Location;
import android.os.Bundle;

/**
 * 替身（stand-in）：高德定位结果的简单替代，仅用于在本地运行和测试本应用。
 * 有定位时errorCode为0并带经纬度；地址取自 Location 的extras（键 "country"、"province"、
 * "city"、"citycode"）。没有定位时errorCode非0，errorInfo说明原因。
 */
public class AMapLocation {

	/** 没有可用的定位结果 */
	static final int ERROR_NO_FIX = 1;

	private int errorCode;
	private String errorInfo = "success";
	private double latitude;
	private double longitude;
	private String country;
	private String province;
	private String city;
	private String cityCode;

	/** 由Android的定位生成，needAddress时带地址 */
	AMapLocation(Location location, boolean needAddress) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		Bundle extras = location.getExtras();
		// The address comes only from the Location's extras, whereas the AMap SDK looks it up
		// itself; with needAddress false or no extras, all four fields stay null.
		if (needAddress && extras != null) {
			country = extras.getString("country");
			province = extras.getString("province");
			city = extras.getString("city");
			cityCode = extras.getString("citycode");
		}
	}

	/** 定位失败 */
	AMapLocation(int errorCode, String errorInfo) {
		this.errorCode = errorCode;
		this.errorInfo = errorInfo;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getCountry() {
		return country;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getCityCode() {
		return cityCode;
	}
}

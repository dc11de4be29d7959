/*
 * Keeps location updates running while the service is bound and passes each fix on to the rest of
 * the app. Binding reads a user type and an interval in seconds from the intent, swaps in a
 * default interval when none was given, and starts a continuous high-accuracy location client.
 * Each successful fix is stored in the latitude and longitude fields, broadcast to the app, and
 * reported to the server through ApiRequests. onDestroy releases the client that binding created.
 */
package com.rentario.worker.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.rentario.worker.util.ApiRequests;
import com.rentario.worker.util.JsonResponseHandler;
import com.rentario.worker.util.WorkerLogger;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateLocationService extends Service {

	private WorkerLogger logger = WorkerLogger.getInstance();
	private AMapLocationClient locationClient;
	
	/**
	 * Compared against HTTP 200 in the report callback, and only a match there lets the success
	 * message be logged.
	 */
	private int statusCode;
	
	/**
	 * Last successful fix. Both start at 0.0 and are overwritten on every later fix with error
	 * code 0.
	 */
	Double latitude = 0.0;
	Double longitude = 0.0;

	/**
	 * Makes a new client, listener and option set, then starts locating without stopping. interval
	 * is in seconds and is multiplied by 1000, so 300 becomes 300000 ms. Each call replaces the
	 * locationClient field.
	 */
	private void startLocating(int interval) {
		//初始化client  
	    locationClient = new AMapLocationClient(this.getApplicationContext());     	    
	    //初始化定位参数  
	    AMapLocationClientOption mLocationOption = new AMapLocationClientOption();  
	    //设置定位监听  
	    AMapLocationListener mLocationListener = new AMapLocationListener() {
			
			@Override
			public void onLocationChanged(final AMapLocation aLocation) {
				logger.info("onLocationChanged 回调！");
				// Only a non-null fix with error code 0 is used. A failed fix leaves the stored
				// coordinates as they were and sends nothing.
				if (aLocation != null) {
					if (aLocation.getErrorCode() == 0) {
						latitude = aLocation.getLatitude();
						longitude = aLocation.getLongitude();
						logger.info("updateLocationService: location lat:" + latitude + " lng:" + longitude);
						// Receivers registered for this action get the new coordinates as the
						// double extras geoLat and geoLng.
						Intent intent = new Intent();
						intent.setAction("BROADCAST_ACTION_CHANGE_LOCATION");
						intent.putExtra("geoLat", latitude);
						intent.putExtra("geoLng", longitude);
						sendBroadcast(intent);
						// Sends the fix to the server with type "1". parseResponse turns the
						// response body into a JSONObject.
						ApiRequests.reportLocationWithType(UpdateLocationService.this, latitude, longitude, "1", new JsonResponseHandler() {
							
							@Override
							protected JSONObject parseResponse(String content, boolean isFailure) throws JSONException {
								log.info(content);
								return new JSONObject(content);
							}
							
							@Override
							public void handleJson(String content, JSONObject json) {
								// The success field must be present and equal the string "true".
								// If it is missing, getString throws JSONException, which is
								// caught and printed here.
								if (statusCode == HttpStatus.SC_OK) {
									try {
										if (json.getString("success")
												.equals("true")) {
											log.info("上传位置信息成功！");
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						});
					}
				}
			}
		};
	    //给定位客户端对象设置定位监听  
	    locationClient.setLocationListener(mLocationListener);
	    //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式  
	    mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);  
	    //设置是否需要显示地址信息  
	    mLocationOption.setNeedAddress(true);  
	    //设置是否只定位一次  
	    mLocationOption.setOnceLocation(false);  
	    //设置是否强制刷新WIFI  
	    mLocationOption.setWifiActiveScan(true);  
	    //设置不允许模拟位置  
	    mLocationOption.setMockEnable(false);  
	    //设置定位间隔,单位毫秒  
	    mLocationOption.setInterval(interval * 1000);  
	    //给定位客户端对象设置定位参数  
	    locationClient.setLocationOption(mLocationOption);
	    //启动定位 
	    locationClient.startLocation();
	}
	
	private void startForUserType(String userType, int interval) {
		logger.info("userType :" + userType );
		logger.info("interval:" + interval);
		// Both -1 and 0 mean no interval was given. WORKER then gets 300 s, and every other type,
		// null included, gets 600 s. Any other value passes through unchanged, negative ones too.
		if (interval == -1 || interval == 0) {
			if ("WORKER".equals(userType)) {
				interval = 5 * 60;
			} else {
				interval = 10 * 60;
			}
		}
		logger.info("interval:" + interval);
		startLocating(interval);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		logger.info("location update service on bind");
		// If the interval extra is missing, this returns 200 seconds. The defaults above don't
		// replace it, because they apply only to -1 and 0.
		String userType = intent.getStringExtra("userType");
		int interval = intent.getIntExtra("interval", 200);
		startForUserType(userType, interval);
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		logger.info("location update service on create");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		logger.info("location update service on destroy");
		// Stops and releases the client that startLocating created.
		locationClient.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		logger.info("location update service on start");
		return super.onStartCommand(intent, flags, startId);
	}
	
}

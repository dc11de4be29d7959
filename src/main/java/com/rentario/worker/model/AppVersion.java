/*
 * Turns a JSONObject into a read-only app-version record of user type, app type, integer version
 * and URL.
 */
package com.rentario.worker.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AppVersion implements Serializable{
	
	private static final long serialVersionUID = 9078035688493869087L;
	private String userType, appType;
	private int version;
	private String url;
	
	public AppVersion() {
		
	}
	
	/**
	 * A key that is absent or JSON null yields "" or 0, so {"version":3} gives empty strings and
	 * version 3. A value that cannot be converted throws, is printed, and leaves every later field
	 * null or 0.
	 */
	public AppVersion(JSONObject json){
		try {
			this.userType = (json.isNull("userType") ? "" : json.getString("userType"));
			this.appType = (json.isNull("appType") ? "" : json.getString("appType"));
			this.version = (json.isNull("version") ? 0 : json.getInt("version"));
			this.url = (json.isNull("url") ? "" : json.getString("url"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getAppType() {
		return appType;
	}

	public String getUrl() {
		return url;
	}

	public String getUserType() {
		return userType;
	}

	public int getVersion() {
		return version;
	}

}

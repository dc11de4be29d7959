/*
 * Parses a location record from JSON: id, coordinates, phone, a timestamp string, and a type that
 * is either HOUSE or VEHICLE.
 */
package com.rentario.worker.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Store {
	
	public enum StoreType{
		HOUSE, VEHICLE
	}
	
	private String storeId, phoneNo;
	private double latitude, longitude;
	private StoreType storeType;
	private String timestamp;
	
	public Store() {
		
	}
	
	public Store(JSONObject json){
		try {
			// No key is null-guarded. Any missing key throws, is printed, and leaves that field
			// and all later ones unset, storeType included.
			this.storeId = json.getString("storeId");
			this.latitude = json.getDouble("latitude");
			this.longitude = json.getDouble("longitude");
			this.phoneNo = json.getString("phoneNo");
			this.timestamp = json.getString("timestamp");
			String type = json.getString("storeType");
			// Matching is exact and case-sensitive, so any other string, e.g. "house", leaves
			// storeType null.
			if(type.equals("HOUSE")){
				this.storeType = StoreType.HOUSE;
			}else if(type.equals("VEHICLE")){
				this.storeType = StoreType.VEHICLE;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	public double getLatitude() {
		return latitude;
	}


	public double getLongitude() {
		return longitude;
	}


	public String getPhoneNo() {
		return phoneNo;
	}


	public StoreType getStoreType() {
		return storeType;
	}

}

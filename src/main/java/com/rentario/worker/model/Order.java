/*
 * Turns a JSONObject describing one order into a Serializable, read-only object. It holds customer
 * and worker ids, address and coordinates, status, type, amount, long time values, and lists of
 * item names and photo strings. Every key is guarded by isNull, so an absent or null key becomes
 * "", 0, 0.0 or false. Once parsing reaches them, the two lists end up empty rather than null. The
 * JSON key "amt" feeds getAmount.
 */
package com.rentario.worker.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.rentario.worker.util.DateUtils;

public class Order implements Serializable{
	private static final long serialVersionUID = 1989427287892154537L;
	private String customerId, workerId, no;
	private String customerName, kind, type;
	private String date, address, status, duty, phoneNo, description;
	private String sound;
	private double amount, latitude, longitude;
	/**
	 * Boxed, so it stays null when the no-arg constructor is used or when parsing stops before the
	 * last step.
	 */
	private Long serialNo;
	private List<String> itemNames, photos;
	private boolean specify;
	private long beginTime, endTime, appointmentTime;
	
	
	public Order() {
		
	}
	
	/**
	 * Fields are filled top to bottom. A value of the wrong type, such as a non-numeric string
	 * under latitude, throws JSONException, which is printed, and every field after it keeps null,
	 * 0 or false.
	 */
	public Order(JSONObject json){
		try {
			this.address =(json.isNull("address") ? "" : json.getString("address"));
			this.amount = (json.isNull("amt") ? 0.0 : json.getDouble("amt"));
			this.beginTime = (json.isNull("beginTime") ? 0L : json.getLong("beginTime"));
			this.customerId = (json.isNull("customerId") ? "" : json.getString("customerId"));
			this.customerName = (json.isNull("customerName") ? "" : json.getString("customerName"));
			this.description = (json.isNull("description") ? "" : json.getString("description"));
			this.date = (json.isNull("date") ? "" : json.getString("date"));
			this.duty = (json.isNull("duty") ? "" : json.getString("duty"));
			this.endTime = (json.isNull("endTime") ? 0L : json.getLong("endTime"));
			// The list is created before the key is checked, so it is empty, not null, when
			// itemNames is missing; entries keep JSON array order.
			itemNames = new ArrayList<String>();
			if(!json.isNull("itemNames")){
				JSONArray arr = json.getJSONArray("itemNames");
				for(int i = 0; i < arr.length();i++){
					itemNames.add(arr.getString(i));
				}
			}
			
			this.kind = (json.isNull("kind") ? "" : json.getString("kind"));
			this.latitude = (json.isNull("latitude") ? 0.0 : json.getDouble("latitude"));
			this.longitude = (json.isNull("longitude") ? 0.0 :json.getDouble("longitude"));
			this.no = (json.isNull("no") ? "" : json.getString("no"));
			this.phoneNo = (json.isNull("phoneNo") ? "" : json.getString("phoneNo"));
			// Same rule as itemNames: the list is empty when photos is absent.
			photos = new ArrayList<String>();
			if(!json.isNull("photos")){
				JSONArray arr = json.getJSONArray("photos");
				for(int i = 0; i < arr.length();i++){
					photos.add(arr.getString(i));
				}
			}
			this.sound = (json.isNull("sound") ? "" : json.getString("sound"));
			this.status = (json.isNull("status") ? "" : json.getString("status"));
			this.type =  (json.isNull("type") ? "" : json.getString("type"));
			this.specify = (json.isNull("specify") ? false : json.getBoolean("specify"));
			this.workerId = (json.isNull("workerId") ? "" : json.getString("workerId"));
			this.appointmentTime = (json.isNull("appointmentTime") ? 0 : json.getLong("appointmentTime"));
			// Not taken from the JSON: each parsed order gets whatever DateUtils.now() returns at
			// construction.
			this.serialNo = DateUtils.now();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getAddress() {
		return address;
	}

	public double getAmount() {
		return amount;
	}

	public long getBeginTime() {
		return beginTime;
	}

	public String getDescription() {
		return description;
	}

	public String getDate() {
		return date;
	}

	public long getEndTime() {
		return endTime;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getNo() {
		return no;
	}

	public String getPhoneNo() {
		return phoneNo;
	}

	public List<String> getPhotos() {
		return photos;
	}

	public String getSound() {
		return sound;
	}

	public String getStatus() {
		return status;
	}

	public String getType() {
		return type;
	}

	public boolean isSpecify() {
		return specify;
	}


	public long getAppointmentTime() {
		return appointmentTime;
	}

	public Long getSerialNo() {
		return serialNo;
	}
	
}

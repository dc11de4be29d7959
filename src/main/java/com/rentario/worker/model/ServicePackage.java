/*
 * Reads a priced package from JSON: id, name, price, sequence number and a reference time held as
 * a double, with "" or 0 for absent or null keys.
 */
package com.rentario.worker.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ServicePackage implements Serializable{

	private static final long serialVersionUID = 8993550296255117577L;
	
	private String id;
	private String name;
	private double price;
	private int seqNo;
	private double refTime;
	
	public ServicePackage() {
		
	}
	
	public ServicePackage(JSONObject json){
		try {
			this.id = (json.isNull("id") ? "" : json.getString("id"));
			this.name = (json.isNull("name") ? "" : json.getString("name"));
			this.price = (json.isNull("price") ? 0.0 : json.getDouble("price"));
			this.seqNo = (json.isNull("seqNo") ? 0 : json.getInt("seqNo"));
			// The JSON key is all lowercase, "reftime". Because org.json keys are case-sensitive,
			// a value sent as "refTime" is not matched and the field falls back to 0.0.
			this.refTime = (json.isNull("reftime") ? 0.0 : json.getDouble("reftime"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getName() {
		return name;
	}

	public double getPrice() {
		return price;
	}

	public double getRefTime() {
		return refTime;
	}
}

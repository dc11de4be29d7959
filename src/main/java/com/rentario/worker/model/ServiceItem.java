/*
 * Reads a priced service entry from JSON: id, name, price, sequence number and a remark, with ""
 * or 0 for absent or null keys.
 */
package com.rentario.worker.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceItem implements Serializable{
	private static final long serialVersionUID = 7460310985217137553L;
	private String id;
	private String name;
	private double price;
	private int seqNo;
	private String remark;
	
	public ServiceItem() {
		
	}
	
	/**
	 * A conversion failure is printed and ends parsing, so with an unreadable seqNo the remark
	 * stays null.
	 */
	public ServiceItem(JSONObject json){
		try {
			this.id = (json.isNull("id") ? "" : json.getString("id"));
			this.name = (json.isNull("name") ? "" : json.getString("name"));
			this.price = (json.isNull("price") ? 0.0 : json.getDouble("price"));
			this.seqNo = (json.isNull("seqNo") ? 0 : json.getInt("seqNo"));
			this.remark = (json.isNull("remark") ? "" : json.getString("remark"));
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

	public String getRemark() {
		return remark;
	}

}

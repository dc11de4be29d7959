/*
 * Reads a product's id, name, price, sequence number and trademark from a JSONObject, with "" or 0
 * for absent or null keys; none of the values change afterwards.
 */
package com.rentario.worker.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Product implements Serializable{
	
	private static final long serialVersionUID = -7317854853668426438L;
	private String id;
	private String name;
	private double price;
	private int seqNo;
	private String trademark;
	
	public Product() {
		
	}
	
	/**
	 * Reading stops at the first value that cannot be converted. For example, a non-numeric price
	 * leaves price, seqNo and trademark unset, while id and name are already filled.
	 */
	public Product(JSONObject json){
		try {
			this.id = (json.isNull("id") ? "" : json.getString("id"));
			this.name = (json.isNull("name") ? "" : json.getString("name"));
			this.price = (json.isNull("price") ? 0.0 : json.getDouble("price"));
			this.seqNo = (json.isNull("seqNo") ? 0 : json.getInt("seqNo"));
			this.trademark = (json.isNull("trademark") ? "" : json.getString("trademark"));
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

	public String getTrademark() {
		return trademark;
	}

}

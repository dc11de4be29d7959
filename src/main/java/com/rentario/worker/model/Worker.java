/*
 * Builds a worker summary from a JSONObject with no null guards, so every key read must be present
 * and convertible. Only the rank, worker name and total income have getters.
 */
package com.rentario.worker.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Worker implements Serializable{
	private static final long serialVersionUID = 1286146077622287699L;
	private String workerId;
	private String workerName;
	private double latitude;
	private double longitude;
	private int yos;
	private int numberOfOrder;
	private float rank;
	private String photoUrl;
	private double totalIncome;
	private String nativePlace;
	private ArrayList<String> itemNames;
    
	public Worker() {
		
	}
	
	/**
	 * Keys are read in the listed order, and the first missing one stops parsing. Without
	 * itemNames, for example, the list stays null and yos and totalIncome stay 0.
	 */
	public Worker(JSONObject json){
		try {
			this.workerId = json.getString("workerId");
			this.workerName = json.getString("workerName");
			this.latitude = json.getDouble("latitude");
			this.longitude = json.getDouble("longitude");
			this.nativePlace = json.getString("nativePlace");
			this.numberOfOrder = json.getInt("numberOfOrder");
			// Rank arrives as a double and is narrowed to float, so 4.7 is kept as the nearest
			// float value.
			this.rank = (float) json.getDouble("rank");
			this.photoUrl = json.getString("photoUrl");
			JSONArray arr = json.getJSONArray("itemNames");
			itemNames = new ArrayList<String>();
			for(int i = 0; i < arr.length(); i++){
				itemNames.add(arr.getString(i));
			}
			this.yos = json.getInt("yos");
			this.totalIncome = json.getDouble("totalIncome");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public float getRank() {
		return rank;
	}

	public String getWorkerName() {
		return workerName;
	}
	
	public double getTotalIncome() {
		return totalIncome;
	}
    
}

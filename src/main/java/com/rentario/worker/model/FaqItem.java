/*
 * Builds one FAQ entry (id, sequence number, question, answer) from a JSONObject, with "" or 0 for
 * absent or null keys.
 */
package com.rentario.worker.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class FaqItem implements Serializable{

	private static final long serialVersionUID = 1097074795182736306L;
	private String id;
	private int seqNo;
	private String question;
	private String answer;
	
	public FaqItem() {
		
	}
	
	/**
	 * Keys are read in field order. A value that cannot be converted throws JSONException, which
	 * is printed, and every later field keeps null or 0.
	 */
	public FaqItem(JSONObject json){
		try {
			this.id = (json.isNull("id") ? "" : json.getString("id"));
			this.seqNo = (json.isNull("seqNo") ? 0 : json.getInt("seqNo"));
			this.question = (json.isNull("question") ? "" : json.getString("question"));
			this.answer = (json.isNull("answer") ? "" : json.getString("answer"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getAnswer() {
		return answer;
	}

	public String getQuestion() {
		return question;
	}

	public int getSeqNo() {
		return seqNo;
	}
	
	
}

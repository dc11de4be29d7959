package com.rentario.worker.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Plain holder with no validation; every field stays null until set, except the four lists.
 */
public class Form implements Serializable{
	
	private static final long serialVersionUID = 6959312338583630071L;
	
	private String title, subject, remark, comment, reason, result, note, memo, extra, tail;
	private byte[] signature;
	private String content;
	/**
	 * The lists start empty and their getters return the same instances, so callers fill and edit
	 * them in place.
	 */
	private ArrayList<OrderItem> checkItems = new ArrayList<OrderItem>();
	private ArrayList<OrderItem> repairItems = new ArrayList<OrderItem>();
	private ArrayList<OrderItem> beforeItems = new ArrayList<OrderItem>();
	private ArrayList<OrderItem> afterItems = new ArrayList<OrderItem>();
	
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Keeps the caller's array itself, so later changes to that array show up here.
	 */
	public void setSignature(byte[] signature) {
		this.signature = signature;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public byte[] getSignature() {
		return signature;
	}
	public String getTitle() {
		return title;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public String getSubject() {
		return subject;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getRemark() {
		return remark;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public String getComment() {
		return comment;
	}
	public void setReason(String reason) {
		this.reason = reason;
	}
	public String getReason() {
		return reason;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public String getResult() {
		return result;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public String getNote() {
		return note;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public String getMemo() {
		return memo;
	}
	public void setExtra(String extra) {
		this.extra = extra;
	}
	public String getExtra() {
		return extra;
	}
	public void setTail(String tail) {
		this.tail = tail;
	}
	
	public ArrayList<OrderItem> getCheckItems() {
		return checkItems;
	}
	public ArrayList<OrderItem> getRepairItems() {
		return repairItems;
	}
	public ArrayList<OrderItem> getBeforeItems() {
		return beforeItems;
	}
	public ArrayList<OrderItem> getAfterItems() {
		return afterItems;
	}
	public String getTail() {
		return tail;
	}
	
}

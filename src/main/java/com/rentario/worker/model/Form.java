/*
 * Collects the values of one multi-part form in memory: free-text strings, a photo as raw bytes, a
 * referee phone, and four lists of OrderItem grouped as repair, install, maintain and other. The
 * scalar values are written and read through paired setters and getters and start as null. The
 * four lists are created with the object and have no setters, so callers fill them by adding to
 * the list each getter returns.
 */
package com.rentario.worker.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Form implements Serializable{
	
	private static final long serialVersionUID = 6959312338583630071L;
	
	/**
	 * All ten strings start null and are stored exactly as passed, with no checks.
	 */
	private String name, userId, password, workYears, idCard, otherPhone, activeArea, nativePlace, address, experience;
	/**
	 * setPhoto keeps the caller's array reference, so later writes to that array show through
	 * getPhoto.
	 */
	private byte[] photo;
	private String refereePhone;
	/**
	 * Never null: each list exists from construction, and its getter hands out that same instance
	 * rather than a copy.
	 */
	private ArrayList<OrderItem> repairItems = new ArrayList<OrderItem>();
	private ArrayList<OrderItem> installItems = new ArrayList<OrderItem>();
	private ArrayList<OrderItem> maintainItems = new ArrayList<OrderItem>();
	private ArrayList<OrderItem> otherItems = new ArrayList<OrderItem>();
	
	public String getRefereePhone() {
		return refereePhone;
	}
	public void setRefereePhone(String refereePhone) {
		this.refereePhone = refereePhone;
	}

	public void setPhoto(byte[] photo) {
		this.photo = photo;
	}
	public void setName(String name) {
		this.name = name;
	}
	public byte[] getPhoto() {
		return photo;
	}
	public String getName() {
		return name;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getUserId() {
		return userId;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getPassword() {
		return password;
	}
	public void setWorkYears(String workYears) {
		this.workYears = workYears;
	}
	public String getWorkYears() {
		return workYears;
	}
	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}
	public String getIdCard() {
		return idCard;
	}
	public void setOtherPhone(String otherPhone) {
		this.otherPhone = otherPhone;
	}
	public String getOtherPhone() {
		return otherPhone;
	}
	public void setActiveArea(String activeArea) {
		this.activeArea = activeArea;
	}
	public String getActiveArea() {
		return activeArea;
	}
	public void setNativePlace(String nativePlace) {
		this.nativePlace = nativePlace;
	}
	public String getNativePlace() {
		return nativePlace;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getAddress() {
		return address;
	}
	public void setExperience(String experience) {
		this.experience = experience;
	}
	
	public ArrayList<OrderItem> getRepairItems() {
		return repairItems;
	}
	public ArrayList<OrderItem> getInstallItems() {
		return installItems;
	}
	public ArrayList<OrderItem> getMaintainItems() {
		return maintainItems;
	}
	public ArrayList<OrderItem> getOtherItems() {
		return otherItems;
	}
	public String getExperience() {
		return experience;
	}
	
}

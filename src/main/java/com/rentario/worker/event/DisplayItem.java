/*
 * Pairs a display name with a Drawable icon; both stay null until their setters are called.
 */
package com.rentario.worker.event;

import android.graphics.drawable.Drawable;

public class DisplayItem {
	private String name;
	private Drawable icon;
	
	public String getName() {
		return name;
	}
	public void setIcon(Drawable icon) {
		this.icon = icon;
	}
	public void setName(String name) {
		this.name = name;
	}
	
}

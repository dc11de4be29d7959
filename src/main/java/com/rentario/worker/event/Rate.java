/*
 * Holds one double set in the constructor; no method changes it afterwards.
 */
package com.rentario.worker.event;

public class Rate {
	private double value;
	public Rate(double value) {
		this.value = value;
	}
	public double getValue() {
		return value;
	}
}

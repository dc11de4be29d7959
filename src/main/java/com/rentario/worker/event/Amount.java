/*
 * Wraps one double that is set at construction and only read afterwards.
 */
package com.rentario.worker.event;

public class Amount {
	private double value;
	public Amount(double value) {
		this.value = value;
	}
	public double getValue() {
		return value;
	}
}

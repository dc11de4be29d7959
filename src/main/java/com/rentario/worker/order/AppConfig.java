/*
 * Holds a single app-wide DEBUG switch, set to false.
 */
package com.rentario.worker.order;

public class AppConfig {

	public static final Boolean DEBUG = false;

}

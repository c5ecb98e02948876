/*
 * Holds one compile-time flag, QQUSESDK, which is false.
 */
package com.bratetix.microy.utils;

public class ApiConfig {

	public static final boolean QQUSESDK = false;
}

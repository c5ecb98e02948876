/*
 * Holds one shared static array of thumbnail URLs, null until assigned.
 */
package com.bratetix.model;

public class Images {

	public static String[] imageThumbUrls;

}

/*
 * Keeps the signed-in user's session in one private SharedPreferences file named by TAG. Static
 * setters write the user id, name, token, a social-login flag, the IS_SHOWER string and a
 * birthday, and static getters read them back with null, false or "0" defaults. Every write goes
 * through commit(), so it reaches disk before the call returns. Callers need no instance, because
 * each method opens the file from the Context it is given. login fills the session, clear wipes
 * it, and isLogin checks only whether a user id is present.
 */
package com.bratetix.iuandroid.star258;

import android.content.Context;
import android.content.SharedPreferences;

public class MicroyPref {

	private static final String TAG = "com.bratetix.microy.pref";
	
	private static final String IS_SNS = "is_sns";
	
	private static final String IS_SHOWER = "is_shower";
	
	private static final String USER_ID = "user_id";
	
	private static final String USER_NAME = "user_name";
	
	private static final String TOKEN = "token";
	
	private static final String BIRTHDAY = "birthday";
	
	/**
	 * Removes every key, birthday included, so isLogin and isShower return false afterwards.
	 */
	public static void clear(Context context) {
		SharedPreferences pref = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		pref.edit().clear().commit();
	}
	
	/**
	 * Convenience overload that records the session as not SNS-based.
	 */
	public static void login(Context context, String userId, String name, String token, String isShower) {
		login(context, userId, name, false, token, isShower);
	}
	
	/**
	 * Overwrites user id, name, token, SNS flag and IS_SHOWER in one commit, and leaves the stored
	 * birthday as it was.
	 */
	public static void login(Context context, String userId, String name, boolean isSns, String token, String isShower) {
		SharedPreferences pref = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		pref.edit()
			.putString(USER_ID, userId)
			.putString(USER_NAME, name)
			.putString(TOKEN, token)
			.putBoolean(IS_SNS, isSns)
			.putString(IS_SHOWER, isShower)
			.commit();
	}
	
	public static void setUserName(Context context, String name) {
		SharedPreferences pref = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		pref.edit().putString(USER_NAME, name).commit();
	}
	
	public static void setBirthday(Context context, String birthday) {
		SharedPreferences pref = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		pref.edit().putString(BIRTHDAY, birthday).commit();
	}
	
	public static boolean isLogin(Context context) {
		SharedPreferences pref = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		// Only the user id decides the logged-in state, so a stored token without a user id still
		// counts as logged out.
		return pref.getString(USER_ID, null) != null;
	}
	
	public static boolean isSns(Context context) {
		SharedPreferences pref = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		return pref.getBoolean(IS_SNS, false);
	}
	
	public static boolean isShower(Context context) {
		SharedPreferences pref = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		// Any stored value other than "0" counts as true, and a missing key defaults to "0" and
		// gives false.
		String string = pref.getString(IS_SHOWER, "0");
		return !string.equals("0");
	}
	public static String getRoomnumber(Context context) {
		SharedPreferences pref = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		// Reads the same IS_SHOWER key as isShower but returns the raw string, or null when
		// nothing was stored.
		return pref.getString(IS_SHOWER, null);
	}
	public static String getUserId(Context context) {
		SharedPreferences pref = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		return pref.getString(USER_ID, null);
	}
	
	public static String getToken(Context context) {
		SharedPreferences pref = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		return pref.getString(TOKEN, null);
	}
	
	public static String getUserName(Context context) {
		SharedPreferences pref = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		return pref.getString(USER_NAME, null);
	}
	
	public static String getBirthday(Context context) {
		SharedPreferences pref = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		return pref.getString(BIRTHDAY, null);
	}
}

/*
 * Collects the server addresses and wraps org.json lookups so callers get fallback values instead
 * of exceptions. A reply body goes through parse, then isSuccess checks its code field, then the
 * parse helpers pull out fields; each helper accepts a null object, which parse returns for empty
 * or invalid text.
 */
package com.bratetix.microy.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiHandler {
	
	public static final String UNIONID    = "100011";
	public static final String VER        = "1.6";
	
	/**
	 * The server addresses are settings: the API root comes from the system property
	 * star258.host and the chat server from star258.room (the ones NetConfig reads), both on this
	 * machine when not given; the media server (RTMP) is the API host's machine.
	 */
	public static String DOMAIN     = System.getProperty("star258.host", "http://127.0.0.1:8080/");
	/**
	 * Static fields initialize in declaration order, so HOST, AVATAR_URL and ROOMUSERS are built
	 * from DOMAIN once at class load; assigning DOMAIN later does not change them.
	 */
	public static String HOST       = DOMAIN + "iumobile/apis/index.php?u=" + UNIONID + "&";
	public static String AVATAR_URL = DOMAIN + "apis/avatar.php?uid=%s&_t=%d";
	public static String ROOMUSERS  = DOMAIN + "ajax/get_room_users.php?";
	
	public static String MEDIA      = DOMAIN.replaceFirst("^[a-z]+://([^/:]+).*$", "rtmp://$1/");
	public static String LIVE_ADDR  = MEDIA + "livehub/";
	public static String CHAT_ADDR  = System.getProperty("star258.room", "rtmp://127.0.0.1/Chat_live12345/");
	public static final String LIVE_PREFIX = "liveshow";
	public static final String LIVE_HUB = "livehub";

    public static String LIVE_ADDR_REC  = MEDIA.replaceFirst("^rtmp://([^/]+)/$", "$1");


    public static String getAvatar(String uid) {
		// The current time in milliseconds fills the %d slot, so each call gives a different URL
		// for the same uid.
		return String.format(AVATAR_URL, uid, System.currentTimeMillis());
	}
	
	public static JSONObject parse(String content) {
		if (!TextUtils.isEmpty(content)) {
			try {
				return new JSONObject(content);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public static int parseInt(JSONObject json, String key) {
		// Returns -1 only for a null object; a missing key yields optInt's 0.
		return json != null ? json.optInt(key) : -1;
	}
	
	public static String parseString(JSONObject json, String key) {
		String content = null;
		
		if (json != null) {
			Object value = json.opt(key);
			// The value must be a JSON string; a missing key or JSON null gives an empty string,
			// while a null object gives null.
			content = (value != null && value != JSONObject.NULL) ? (String) value : "";
		}
		
		return content;
	}
	
	public static boolean parseBoolean(JSONObject json, String key) {
		return json != null ? json.optBoolean(key) : false;
	}

	public static float parseDouble(JSONObject json, String key) {
		// Narrows the double to float; NaN comes back for a null object and, from optDouble, for a
		// missing key.
		return json != null ? (float)json.optDouble(key) : Float.NaN;
	}
	
	public static long parseLong(JSONObject json, String key) {
		return json != null ? json.optLong(key) : 0;
	}
	
	public static List<JSONObject> parseList(JSONObject json, String key) {
		List<JSONObject> content = new ArrayList<JSONObject>();
		
		if (json != null) {
			JSONArray list = json.optJSONArray(key);
			
			if (list != null) {
				for (int i = 0 ; i < list.length() ; i++) {
					// optJSONObject gives null for elements that are not objects, so the list can
					// hold null entries.
					content.add(list.optJSONObject(i));
				}
			}
		}
		
		return content;
	}
	
	public static List<String> parseStringList(JSONObject json, String key) {
		List<String> content = new ArrayList<String>();
		
		if (json != null) {
			JSONArray list = json.optJSONArray(key);
			
			if (list != null) {
				for (int i = 0 ; i < list.length() ; i++) {
					content.add(list.optString(i));
				}
			}
		}
		
		return content;
	}
	
	public static JSONObject parseJson(JSONObject json, String key) {
		return json != null ? json.optJSONObject(key) : null;
	}
	
	public static Date parseDate(JSONObject json, String key) {
		if (json != null) {
			String value = parseString(json, key);
			if (!TextUtils.isEmpty(value)) {
				// Expects year/month/day and 24-hour time in the default locale; a missing, empty
				// or unparseable value gives null.
				SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
				try {
					return format.parse(value);
				} catch (ParseException ex) {}
			}
		}
		
		return null;
	}
	
	public static int getResult(JSONObject json) {
		return ApiHandler.parseInt(json, "result");
	}
	
	public static boolean isSuccess(JSONObject json) {
		// A null object parses as -1, so a failed parse counts as failure.
		return ApiHandler.parseInt(json, "code") == 200;
	}
	
	public static String getMessage(JSONObject json) {
		return ApiHandler.parseString(json, "message");
	}
}

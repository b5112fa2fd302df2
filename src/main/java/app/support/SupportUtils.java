/*
 * Static helpers that each return a fixed value whatever their input: an empty string, empty JSON
 * arrays, false, or null. report does nothing, so the callback is never invoked.
 */
package app.support;

import android.content.Context;

import report.ReportCallback;

import java.util.Map;

import app.viewtrack.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class SupportUtils {
	
	public static String getDefaultString(){
		return "";
	}
	public static JSONArray getAppList(Context context){
		return new JSONArray();
	}
	public static JSONArray getRunningApps(Context context){
		return new JSONArray();
	}
	
	public static void report(RequestParams rps, JSONObject json,
		Map<String, String> headers, boolean zipped, ReportCallback response) {
	}
	
	public static boolean isValid(String value){
		return false;
	}
	
	/**
	 * Returns null, so callers must handle a missing user id.
	 */
	public static String getUserId(Context context){
		return null;
	}
	
	public static boolean hasItems(JSONArray items){
		return false;
	}
}

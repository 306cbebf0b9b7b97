/*
 * Reads values from org.json objects without throwing: each getter returns null or a default when
 * the object is null, the key is absent, or the value can't be read as the wanted type. The
 * shorter overloads delegate with defaults of "", 0 and 0.0.
 */
package com.telvalix.shapp.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtility {

	/**
	 * Returns null, not an empty object, on every failure, so callers must check for null.
	 */
	public static JSONObject getJSONObject(JSONObject jo,String key){
		if(jo==null)return null;
		// has() is checked first, so an absent key returns directly instead of going through the
		// caught exception.
		if(jo.has(key)){
			try {
				return jo.getJSONObject(key);
			} catch (JSONException e) {
				return null;
			}
		}
		return null;
	}
	
	public static JSONArray getJSONArray(JSONObject jo,String key){
		if(jo==null)return null;
		if(jo.has(key)){
			try {
				return jo.getJSONArray(key);
			} catch (JSONException e) {
				return null;
			}
		}
		return null;
	}
	
	public static String getJSONString(JSONObject jo,String key){
		return getJSONString(jo, key, "");
	}
	
	public static String getJSONString(JSONObject jo,String key,String defaultvalue){
		if(jo==null)return defaultvalue;
		if(jo.has(key)){
			try {
				return jo.getString(key);
			} catch (JSONException e) {
				return defaultvalue;
			}
		}
		return defaultvalue;
	}
	
	public static int getJSONInt(JSONObject jo,String key){
		return getJSONInt(jo, key, 0);
	}
	
	public static int getJSONInt(JSONObject jo,String key,int defaultvalue){
		if(jo==null)return defaultvalue;
		if(jo.has(key)){
			try {
				return jo.getInt(key);
			} catch (JSONException e) {
				return defaultvalue;
			}
		}
		return defaultvalue;
	}
	
	public static double getJSONDouble(JSONObject jo,String key){
		return getJSONDouble(jo, key, 0);
	}
	
	public static double getJSONDouble(JSONObject jo,String key,double defaultvalue){
		if(jo==null)return defaultvalue;
		if(jo.has(key)){
			try {
				return jo.getDouble(key);
			} catch (JSONException e) {
				return defaultvalue;
			}
		}
		return defaultvalue;
	}
	
	public static String getJSONArrayString(JSONArray ja,int index){
		return getJSONArrayString(ja, index,"");
	}
	
	public static String getJSONArrayString(JSONArray ja,int index,String defaultvalue){
		if(ja==null)return defaultvalue;
		// The index must lie in 0..length-1: for an array of 3 items, an index of 3 or -1 gives
		// the default.
		if(index<0 || index >= ja.length())return defaultvalue;
		try {
			return ja.getString(index);
		} catch (JSONException e) {
			return defaultvalue;
		}
	}
}

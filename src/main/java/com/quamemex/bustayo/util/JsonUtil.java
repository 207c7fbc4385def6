/*
 * Wraps org.json getters so a missing or mistyped key gives a fallback value instead of a checked
 * JSONException.
 */
package com.quamemex.bustayo.util;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil implements Serializable {

	public static String getString(String key, JSONObject object){
		String value;
		try {
            // getString turns a JSON null into the text "null", which is mapped back to Java null
            // here; a missing key gives "" instead.
            value = "null".equals(object.getString(key)) ? null : object.getString(key);
		} catch (JSONException e) {
			value = "";
			e.printStackTrace();
		}
		return value;
	}

    public static boolean getBoolean(String key, JSONObject object){
        try {
            return "null".equals(object.getBoolean(key)) ? null : object.getBoolean(key);
        } catch (JSONException e) {
            e.printStackTrace();
            // A missing or non-boolean value reads as false.
            return false;
        }
    }

    public static JSONObject getJSONObject(String key, JSONObject object){
        // Stays null when the key is absent or not an object; the stack trace is printed.
        JSONObject json_obj = null;
        try {
            json_obj = object.getJSONObject(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json_obj;
    }


    public static JSONArray getJSONArray(String key, JSONObject object){
        // Stays null on failure, with no logging at all.
        JSONArray json_array = null;
        try {
            json_array = object.getJSONArray(key);
        } catch (JSONException e) {

        }
        return json_array;
    }
}

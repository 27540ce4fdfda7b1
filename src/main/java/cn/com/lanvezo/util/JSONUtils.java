/*
 * Wraps org.json getters so that a missing or mistyped field is logged and null is returned
 * instead of an exception, and serializes objects through one shared Gson instance.
 */
package cn.com.lanvezo.util;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {
	
	private static Gson gson=new Gson();
	
	public static String getString(JSONObject response,String name){
		String res=null;
		try {
			res = response.getString(name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return res;
	}
	
	public static Integer getStatus(JSONObject response){
		Integer res=null;
		try {
			res= response.getInt("status");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return res;
	}

	public static String getStringFromObject(Object o){
		return o!=null?gson.toJson(o):null;
	}
	
	
	
}

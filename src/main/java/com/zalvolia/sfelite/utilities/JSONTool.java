/*
 * Small helpers for reading JSON: field lookup returning null instead of throwing, copying a
 * JSONArray into a String list, and parsing an HTTP response body into a JSONObject.
 */
package com.zalvolia.sfelite.utilities;

import cz.msebera.android.httpclient.HttpResponse;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONTool {

	public static String handleNull (JSONObject jobj, String field){
		String return_string;
		if(jobj != null) {
			try {
				// getString throws for a missing field, so a missing field and a null object both
				// give null.
				return_string = jobj.getString(field);
			} catch (JSONException e) {
				return_string =  null;
			}
		} else {
			return_string =  null;
		}
		return return_string;
	}
	
	public  static ArrayList<String> toArrayList(JSONArray jArr) {
		ArrayList<String> ret_array = null;
		if(jArr != null) {
			ret_array = new ArrayList<>();
			for (int i=0;i<jArr.length();i++){
				try {
					// An element that cannot be read as a String is skipped, so the list can be
					// shorter than the array.
					ret_array.add(jArr.getString(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return ret_array;
	}
	
	public static JSONObject responseJSONObject(HttpResponse response) {
		
		JSONObject jsonData = new JSONObject();
		
		try {
			//retrieve the json object
            StringBuffer stringbuf = new StringBuffer("");
            InputStream _content = response.getEntity().getContent();
            InputStreamReader is_r = new InputStreamReader(_content, "UTF-8");
            // Reads one UTF-8-decoded char at a time; the byte round trip below yields the same
            // string.
            int line = is_r.read();
			while( line != -1 ) {
				stringbuf.append((char) line);
				line = is_r.read();
			}
			_content.close(); 
			byte [] bstring_convert = stringbuf.toString().getBytes("UTF-8");
			String endodedString = new String(bstring_convert, "UTF-8");
			jsonData = new JSONObject(endodedString);
			
		}catch (Exception e) {
			e.printStackTrace();
		}
		// Any read or parse failure returns an empty JSONObject rather than null.
		return jsonData;
	}
	

}

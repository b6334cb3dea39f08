/*
 * Holds a server reply as a table of tag-to-value strings shared with subclasses. parseResponse
 * fills the table from an HTTP response, decrypting it with RC4 first when asked to. The reply
 * code lives under "2J01" and the message under "2J02".
 */
package com.zalvolia.sfelite.host.response;

import android.util.Log;

import com.zalvolia.sfelite.constants.RC4;

import cz.msebera.android.httpclient.HttpResponse;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

public class ResponseData {
	/**
	 * Protected so subclasses can replace it; Hashtable rejects null keys and values.
	 */
	protected Hashtable<String, String> data = new Hashtable<String, String>();
	private RC4 rc4 = new RC4();
	private HttpResponse response;

	public ResponseData() {

	}
	
	public void setValue(String sTag, String sValue) {
		data.put(sTag, sValue);
	}
	
	public String getValue(String sTag) {
		return data.get(sTag);
	}
	
	public void setResponseCode(String sResponseCode) {
		data.put("2J01", sResponseCode);
	}
	
	public String getResponseCode() {
		return data.get("2J01");
	}	
	
	public void setResponseMessage(String sResponseMessage) {
		data.put("2J02", sResponseMessage);
	}
	
	public String getResponseMessage() {
		// The message is trimmed and every '#' is removed, so "#__EMPTY__#" compares equal to
		// "__EMPTY__".
		if (data.get("2J02") == null) return null;
		else return data.get("2J02").trim().replace("#", "");
	}
	
	public Hashtable<String, String> getDataTable() {
		return data;
	}
	
	// Lines are "tag=value"; the last line is not parsed
	public void parseStr(String sResponse) {
		String[] vSplitData = sResponse.split("\n");
		for (int i = 0; i < vSplitData.length - 1; i++) {
			// A value containing '=' splits into more than two parts and the line is skipped. A
			// line without '=', or one like "a=" whose trailing empty part is dropped, stores an
			// empty value.
			String[] vResult = vSplitData[i].split("=");
			if (vResult.length == 2) data.put(vResult[0], vResult[1]);
			else if (vResult.length == 1) data.put(vResult[0], "");
		}
	}
	
	public void parseResponse(HttpResponse response) {
		parseResponse(response, false);
	}
	
	/**
	 * Any failure, including a null response or entity, is caught and printed, and the table is
	 * left unchanged, so getResponseCode returns whatever was there before.
	 */
	public void parseResponse(HttpResponse response, boolean bIsEncrypted) {
		try {
			StringBuffer sb  = new StringBuffer("");
			InputStream is	 = response.getEntity().getContent();
			InputStreamReader isr  = new InputStreamReader(is, "UTF-8");
			
			int i = isr.read();
			while (i != -1) {
				sb.append((char)i);
				i = isr.read();
			}
			is.close();
			
			byte[] bytes = sb.toString().getBytes("UTF-8");
			String sResult = new String(bytes, "UTF-8");
            if (bIsEncrypted) {
            	Log.d("Encrypted", "YES");
            	sResult = rc4.decrypt(sResult);
            }
            Log.d("ResponseData", sResult);
            parseStr(sResult);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}	
	
	public void setResponse(HttpResponse response) {
		this.response = response;
	}
	
	public HttpResponse getResponse() {
		return this.response;
	}

}

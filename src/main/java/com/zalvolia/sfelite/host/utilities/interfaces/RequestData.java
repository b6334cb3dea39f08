/*
 * Contract for a request whose values live in a JSONObject returned by getJsonObject, plus a host
 * URL and an owner to notify.
 */
package com.zalvolia.sfelite.host.utilities.interfaces;

import org.json.JSONObject;

public interface RequestData {

	void setHostURL(String URL);

	String getHostURL();

	RequestDataOwner getOwner();

	void setValue(String key, Object data);

	String getStringValue(String data);

	Object getValue(String key);

	JSONObject getJsonObject();

}

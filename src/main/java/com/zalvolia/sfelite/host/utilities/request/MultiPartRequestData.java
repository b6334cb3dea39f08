/*
 * Request for a multipart post. Its values sit in a JSONObject that HttpMultipartPostHandler sends
 * as one string part, and its FileAttachment is sent as a file part. setData and setMapping store
 * under the shared DATA and MAPPING keys.
 */
package com.zalvolia.sfelite.host.utilities.request;

import static com.zalvolia.sfelite.host.utilities.data.Keys.DATA;
import static com.zalvolia.sfelite.host.utilities.data.Keys.MAPPING;

import com.zalvolia.sfelite.host.utilities.interfaces.RequestData;
import com.zalvolia.sfelite.host.utilities.interfaces.RequestDataOwner;
import com.zalvolia.sfelite.object.utility.FileAttachment;

import org.json.JSONException;
import org.json.JSONObject;

public class MultiPartRequestData implements RequestData {

	private RequestDataOwner owner;
	private String URL;
	private FileAttachment attachment;
	private JSONObject object;

	public MultiPartRequestData(RequestDataOwner owner) {
		this.owner = owner;
		object = new JSONObject();
	}

	@Override
	public void setHostURL(String URL) {
		this.URL = URL;
	}

	@Override
	public String getHostURL() {
		return this.URL;
	}

	@Override
	public RequestDataOwner getOwner() {
		return owner;
	}

	public void setData(Object data) {
		setValue(DATA, data);
	}

	public void setMapping(Object data) {
		setValue(MAPPING, data);
	}

	public FileAttachment getFileAttachment() {
		return attachment;
	}

	public void setFileAttachment(FileAttachment attachment) {
		this.attachment = attachment;
	}

	/**
	 * Returns null, after printing a stack trace, whenever getString throws, for example on a
	 * missing key. A null result can therefore mean either absent or unreadable.
	 */
	@Override
	public String getStringValue(String key) {
		try {
			return object.getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public Object getValue(String key) {
		try {
			return object.get(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * A put replaces any earlier value under the same key. A JSONException, which put throws for a
	 * non-finite number, is only printed, and the value is not stored.
	 */
	@Override
	public void setValue(String key, Object data) {
		try {
			object.put(key,data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Returns the live object, not a copy, so changes made through it show in later getValue calls
	 * and in what is posted.
	 */
	@Override
	public JSONObject getJsonObject() {
		return object;
	}

}

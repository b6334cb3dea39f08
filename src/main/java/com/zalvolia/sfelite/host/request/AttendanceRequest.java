/*
 * Wraps a single device-number field for an attendance request; more keys can be appended through
 * setValue.
 */
package com.zalvolia.sfelite.host.request;

import com.zalvolia.sfelite.host.utilities.interfaces.old.RequestData;
import com.zalvolia.sfelite.host.utilities.interfaces.old.RequestDataOwner;

import java.util.ArrayList;
import java.util.Hashtable;

public class AttendanceRequest implements RequestData {
	private String URL;
	private String id;
	private Hashtable<String, String> values;
	private ArrayList<String> keys;
	private RequestDataOwner owner;
	
	/**
	 * With only 3J01 preset, countItems() is 1, so a POST through the handler sends this value as
	 * the whole body as long as no other key is added.
	 */
	public AttendanceRequest(RequestDataOwner owner)	{
		this.values = new Hashtable<String, String>();
		this.keys = new ArrayList<String>();
		keys.add("3J01"); //deviceNumber

		
		this.owner = owner;
	}

	@Override
	public int countItems() {
		return keys.size();
	}

	@Override
	@Deprecated
	public String getId() {
		return id;
	}

	@Override
	public String getKeyAt(int index) {
		return keys.get(index);
	}

	@Override
	public RequestDataOwner getOwner() {
		return owner;
	}

	@Override
	public String getValueAt(int index) {
		// Returns null for 3J01 until setDeviceId runs.
		return values.get(keys.get(index));
	}

	@Override
	@Deprecated
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getValue(String key) {
		return values.get(key);
	}

	@Override
	public void setValue(String key, String value) {
		// Adding any second key raises countItems() to 2, after which the handler's POST sends an
		// empty body.
		if ( !keys.contains(key) )
			keys.add(key);
		values.put(key, value);
	}

	@Override
	public void setHostURL(String url) {
		URL = url;
		
	}

	@Override
	public String getHostURL() {
		return URL;
	}

	@Override
	public void setOwner(RequestDataOwner owner) {
		this.owner = owner;
	}
	
	public void setDeviceId(String deviceId)	{
		setValue("3J01", deviceId);
	}	
}

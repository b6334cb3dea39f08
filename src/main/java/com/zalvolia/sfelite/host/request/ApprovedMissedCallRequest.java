/*
 * Holds a device id and a missed-call timestamp under two preset keys with text values; the
 * request handler reads them by index in key order.
 */
package com.zalvolia.sfelite.host.request;

import com.zalvolia.sfelite.host.utilities.interfaces.old.RequestData;
import com.zalvolia.sfelite.host.utilities.interfaces.old.RequestDataOwner;

import java.util.ArrayList;
import java.util.Hashtable;

public class ApprovedMissedCallRequest implements RequestData{
	private RequestDataOwner owner;
	private Hashtable<String, String> values;
	private ArrayList<String> keys;
	private String id;
	private String URL;

	/**
	 * Keys 3J01 and 3G01 are listed with no values, so countItems() is 2 before any setter runs,
	 * and a GET omits whichever value is still unset.
	 */
	public ApprovedMissedCallRequest(RequestDataOwner owner)	{
		this.values = new Hashtable<String, String>();
		this.keys = new ArrayList<String>();
		keys.add("3J01");	//DeviceId/DeviceNumber
		keys.add("3G01");	//MissCallTimeStamp

		this.owner = owner;
	}

	@Override
	public RequestDataOwner getOwner() {
		return owner;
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
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setOwner(RequestDataOwner owner) {
		this.owner = owner;
	}

	@Override
	public int countItems() {
		return keys.size();
	}

	@Override
	public String getKeyAt(int index) {
		return keys.get(index);
	}

	@Override
	public String getValueAt(int index) {
		return values.get(keys.get(index));
	}

	@Override
	public void setValue(String key, String value) {
		// Setting an existing key replaces its value without adding a second entry; a new key goes
		// after the preset two, and a null value throws because values is a Hashtable.
		if ( !keys.contains(key) )
			keys.add(key);
		values.put(key, value);
	}

	@Override
	public String getValue(String key) {
		return values.get(key);
	}

	public void setDeviceId(String deviceId)	{
		setValue("3J01", deviceId);
	}

	public void setMissCallTimeStamp(String missCallTimeStamp)	{
		setValue("3G01", missCallTimeStamp);
	}
}

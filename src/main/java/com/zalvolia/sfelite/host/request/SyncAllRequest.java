/*
 * Holds the key-value fields of a sync request, starting with no keys, so index order follows the
 * order fields are first set. The no-argument constructor leaves the owner null until setOwner is
 * called. The IMEI and device id setters append their key themselves before calling setValue.
 */
package com.zalvolia.sfelite.host.request;

import com.zalvolia.sfelite.host.utilities.interfaces.old.RequestData;
import com.zalvolia.sfelite.host.utilities.interfaces.old.RequestDataOwner;

import java.util.ArrayList;
import java.util.Hashtable;

public class SyncAllRequest implements RequestData {

	private Hashtable<String, String> values;
	private RequestDataOwner owner;
	private ArrayList<String> keys;
	private String URL;
	private String id;

	public SyncAllRequest() {
		this.values = new Hashtable<String, String>();
		this.keys = new ArrayList<String>();
	}

	public SyncAllRequest(RequestDataOwner owner) {
		this();
		this.owner = owner;
	}

	@Override
	public int countItems() {
		return this.keys.size();
	}

	@Override
	public String getHostURL() {
		return this.URL;
	}

	@Override
	public String getKeyAt(int position) {
		return this.keys.get(position);
	}

	@Deprecated
	@Override
	public String getId() {
		return this.id;
	}

	@Override
	public RequestDataOwner getOwner() {
		return this.owner;
	}

	@Override
	public String getValueAt(int position) {
		return this.values.get(keys.get(position));
	}

	@Deprecated
	@Override
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getValue(String key) {
		return values.get(key);
	}

	@Override
	public void setValue(String key, String value) {
		if (!keys.contains(key))
			this.keys.add(key);
		this.values.put(key, value);
	}

	@Override
	public void setHostURL(String URL) {
		this.URL = URL;
	}

	@Override
	public void setOwner(RequestDataOwner owner) {
		this.owner = owner;
	}

	public void setImei(String imei) {
		// Appends the key before setValue checks it, so each call registers 1J03 once more. For
		// example, setImei then setDeviceId once each gives keys 1J03 and 3J01 with countItems 2,
		// while calling setImei twice lists 1J03 at two indexes.
		this.keys.add("1J03");
		this.setValue("1J03", imei);
	}

	public void setDeviceId(String deviceId) {
		this.keys.add("3J01");
		this.setValue("3J01", deviceId);
	}

	public void setUserName(String userName) {
		// Relies only on setValue, so repeated calls keep a single 1J01 entry, unlike the two
		// setters above.
		this.setValue("1J01", userName);
	}
}

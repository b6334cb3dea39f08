/*
 * Holds the device id, cycle set id and cycle number for a call report under three preset keys,
 * with the numeric setters storing decimal text.
 */
package com.zalvolia.sfelite.host.request;

import com.zalvolia.sfelite.host.utilities.interfaces.old.RequestData;
import com.zalvolia.sfelite.host.utilities.interfaces.old.RequestDataOwner;

import java.util.ArrayList;
import java.util.Hashtable;

public class CallReportRequest implements RequestData {

	private RequestDataOwner owner;
	private Hashtable<String, String> values;
	private ArrayList<String> keys;
	private String id;
	private String URL;

	/**
	 * The keys are preset in the order 3J01, 3M01, 3M02, which fixes both the index order and the
	 * query order; their values stay null until set.
	 */
	public CallReportRequest(RequestDataOwner owner) {
		this.values = new Hashtable<String, String>();
		this.keys = new ArrayList<String>();
		keys.add("3J01"); // DeviceId/DeviceNumber
		keys.add("3M01"); // CycleSetId
		keys.add("3M02"); // CycleNumber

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
		// A repeated key keeps its first position and only its value changes; a null value throws
		// because values is a Hashtable.
		if (!keys.contains(key))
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

	public void setDeviceId(String deviceId) {
		setValue("3J01", deviceId);
	}

	/**
	 * For example, a cycle set id of 42 is stored as "42", and a negative id keeps its minus sign.
	 */
	public void setCycleSetId(long cyclesetId) {
		setValue("3M01", String.valueOf(cyclesetId));
	}

	public void setCycleNumber(int cycleNumber) {
		setValue("3M02", String.valueOf(cycleNumber));
	}

}

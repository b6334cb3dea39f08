/*
 * Asks for timeline data by carrying a device id, a doctor id and a timeline date under three
 * preset keys, which a sender reads back by index in that order. The named setters write through
 * setValue, which also accepts extra keys and appends them after the preset three.
 */
package com.zalvolia.sfelite.host.request;

import com.zalvolia.sfelite.host.utilities.interfaces.old.RequestData;
import com.zalvolia.sfelite.host.utilities.interfaces.old.RequestDataOwner;

import java.util.ArrayList;
import java.util.Hashtable;

public class TimelineDownloadRequest implements RequestData {

	private Hashtable<String, String> values;
	private RequestDataOwner owner;
	private ArrayList<String> keys;
	private String URL;
	private String id;

	public TimelineDownloadRequest(RequestDataOwner owner) {
		this.values = new Hashtable<String, String>();
		this.keys = new ArrayList<String>();

		// Preset so the three fields keep indexes 0 to 2 whatever order their setters run; fields
		// not yet set read as null.
		this.keys.add("3J01");
		this.keys.add("3T05");
		this.keys.add("3T06");

		this.owner = owner;
	}

	@Override
	public int countItems() {
		return this.keys.size();
	}

	@Deprecated
	@Override
	public String getId() {
		return this.id;
	}

	@Override
	public String getKeyAt(int index) {
		return this.keys.get(index);
	}

	@Override
	public RequestDataOwner getOwner() {
		return this.owner;
	}

	@Override
	public String getValueAt(int index) {
		return this.values.get(this.keys.get(index));
	}

	@Deprecated
	@Override
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getValue(String key) {
		return this.values.get(key);
	}

	@Override
	public void setValue(String key, String value) {
		if (!this.keys.contains(key))
			this.keys.add(key);

		this.values.put(key, value);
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
	public void setOwner(RequestDataOwner owner) {
		this.owner = owner;
	}

	public void setDeviceId(String deviceId) {
		this.setValue("3J01", deviceId);
	}

	public void setDoctorId(long doctorId) {
		// The long is sent as its decimal text, e.g. 42 becomes "42", and a negative id keeps its
		// minus sign.
		this.setValue("3T05", String.valueOf(doctorId));
	}

	public void setTimelineDate(String timelineDate) {
		this.setValue("3T06", timelineDate);
	}

}

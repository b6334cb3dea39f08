/*
 * Collects the named string fields of a multipart signature upload and serves them back by
 * position or by name. The owner and the file attachment are also handed to the superclass. Keys
 * start as flag, data and mapping in that order, and setValue appends any new key at the end, so
 * getKeyAt reports keys in first-insertion order. The pic flag, data, mapping, device, IMEI and
 * user name setters all route through setValue.
 */
package com.zalvolia.sfelite.host.request;

import com.zalvolia.sfelite.host.utilities.interfaces.old.RequestData;
import com.zalvolia.sfelite.host.utilities.interfaces.old.RequestDataOwner;
import com.zalvolia.sfelite.host.utilities.request.old.MultiPartRequestData;
import com.zalvolia.sfelite.object.utility.FileAttachment;

import java.util.ArrayList;
import java.util.Hashtable;

public class MultiPartSignatureRequest extends MultiPartRequestData implements RequestData {

	private Hashtable<String, String> values;
	private RequestDataOwner owner;
	private ArrayList<String> keys;
	/**
	 * setHostURL and getHostURL use only this field and never call the superclass versions.
	 */
	private String URL;
	private String id;

	public MultiPartSignatureRequest(RequestDataOwner owner) {
		super(owner);

		this.values = new Hashtable<String, String>();
		this.keys = new ArrayList<String>();
		// Preset so flag, data and mapping hold indexes 0 to 2 whatever order their setters run;
		// countItems starts at 3.
		this.keys.add("flag");
		this.keys.add("data");
		this.keys.add("mapping");

		this.owner = owner;
	}

	@Override
	@Deprecated
	public void setId(String id) {
		this.id = id;
	}

	@Override
	@Deprecated
	public String getId() {
		return this.id;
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
	public RequestDataOwner getOwner() {
		return owner;
	}

	@Override
	public String getValueAt(int index) {
		return values.get(keys.get(index));
	}

	@Override
	public String getValue(String key) {
		return values.get(key);
	}

	@Override
	public void setValue(String key, String value) {
		// Adds the key only on first use, so repeated sets overwrite without growing the list:
		// after construction countItems is 3, the first setDeviceId makes it 4, and a second
		// setDeviceId leaves it at 4. Hashtable rejects null, so a null value throws
		// NullPointerException after a new key has already been appended.
		if (!keys.contains(key))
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

	public void setPicFlag(String flag) {
		this.setValue("flag", flag);
	}

	@Override
	public void setData(String data) {
		this.setValue("data", data);
	}

	@Override
	public void setMapping(String mapping) {
		this.setValue("mapping", mapping);
	}

	@Override
	public FileAttachment getFileAttachment() {
		return super.getFileAttachment();
	}

	@Override
	public void setFileAttachment(FileAttachment fileAttachment) {
		super.setFileAttachment(fileAttachment);
	}
	
	public void setDeviceId(String deviceId) {
		this.setValue("DEVICE", deviceId);
	}

	public void setImei(String imei) {
		this.setValue("IMEI", imei);
	}

	public void setUserName(String userName) {
		this.setValue("USERNAME", userName);
	}

}

/*
 * Carries the fields of a signature upload as string values under fixed keys, and lets a sender
 * walk them by index in a set order. The constructor registers all eight keys up front, so
 * countItems is at least 8 and the index order does not depend on the order the named setters are
 * called. Each named setter writes one key through setValue, and any value never set reads back as
 * null.
 */
package com.zalvolia.sfelite.host.request;

import com.zalvolia.sfelite.host.utilities.interfaces.old.RequestData;
import com.zalvolia.sfelite.host.utilities.interfaces.old.RequestDataOwner;

import java.util.ArrayList;
import java.util.Hashtable;

public class SignatureSendRequest implements RequestData {

	private Hashtable<String, String> values;
	private RequestDataOwner owner;
	private ArrayList<String> keys;
	private String URL;
	private String id;

	public SignatureSendRequest(RequestDataOwner owner) {
		this.values = new Hashtable<String, String>();
		this.keys = new ArrayList<String>();

		// Registration order, not call order, decides what getKeyAt returns: device id, then
		// signature data, filename, image, mapping, pic flag, user name and IMEI.
		keys.add("3J01");
		keys.add("1M04");
		keys.add("1M02");
		keys.add("1M01");
		keys.add("1M03");
		keys.add("1M05");
		keys.add("1J01");
		keys.add("1J03");

		this.owner = owner;
	}

	@Override
	public int countItems() {
		return keys.size();
	}

	@Deprecated
	@Override
	public String getId() {
		return this.id;
	}

	@Override
	public String getKeyAt(int position) {
		return keys.get(position);
	}

	@Override
	public RequestDataOwner getOwner() {
		return owner;
	}

	@Override
	public String getValueAt(int position) {
		return values.get(keys.get(position));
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
		// Keys beyond the preset eight are appended after them; a preset key is only overwritten.
		if (!keys.contains(key))
			this.keys.add(key);

		this.values.put(key, value);
	}

	@Override
	public String getHostURL() {
		return this.URL;
	}

	@Override
	public void setHostURL(String URL) {
		this.URL = URL;
	}

	@Override
	public void setOwner(RequestDataOwner owner) {
		this.owner = owner;
	}

	public void setDeviceId(String deviceId) {
		this.setValue("3J01", deviceId);
	}

	public void setSignatureImage(String signatureImage) {
		this.setValue("1M01", signatureImage);
	}

	public void setSignatureFilename(String signatureFilename) {
		this.setValue("1M02", signatureFilename);
	}

	public void setSignatureData(String signatureData) {
		this.setValue("1M04", signatureData);
	}

	public void setSignatureMapping(String signatureMapping) {
		this.setValue("1M03", signatureMapping);
	}

	public void setSignaturePicFlag(String signaturePicFlag) {
		this.setValue("1M05", signaturePicFlag);
	}

	public void setImei(String imei) {
		this.setValue("1J03", imei);
	}

	public void setUserName(String userName) {
		this.setValue("1J01", userName);
	}

}

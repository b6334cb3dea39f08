/*
 * Carries the activation fields as ordered keys with text values; unset keys yield null from
 * getValueAt, and setValue appends any new key after the three preset ones.
 */
package com.zalvolia.sfelite.host.request;

import com.zalvolia.sfelite.host.utilities.interfaces.old.RequestData;
import com.zalvolia.sfelite.host.utilities.interfaces.old.RequestDataOwner;

import java.util.ArrayList;
import java.util.Hashtable;

public class ActivationRequest implements RequestData {
	private String URL;
	private String id;
	private Hashtable<String, String> values;
	private ArrayList<String> keys;
	private RequestDataOwner owner;

	/**
	 * Leaves owner null until setOwner is called; the handler posts neither success nor failure
	 * for a request without an owner.
	 */
	public ActivationRequest()	{
		this.values = new Hashtable<String, String>();
		this.keys = new ArrayList<String>();
		keys.add("L301"); // activationKey
		keys.add("L302"); // source
		keys.add("L303"); // deviceModel
	}

	/**
	 * Presets the same three keys in the same order as the no-argument constructor, which fixes
	 * the order of query pairs in a GET.
	 */
	public ActivationRequest(RequestDataOwner owner) {
		this.values = new Hashtable<String, String>();
		this.keys = new ArrayList<String>();
		keys.add("L301"); // activationKey
		keys.add("L302"); // source
		keys.add("L303"); // deviceModel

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

	/**
	 * The index follows insertion order in keys, so index 0 is L301.
	 */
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
		// Hashtable rejects null, so a null value, for example a null model passed to
		// setDeviceModel, throws NullPointerException.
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

	public void setActivationKey(String activationKey) {
		setValue("L301", activationKey);
	}

	public void setSource(String source) {
		setValue("L302", source);
	}
	
	public void setDeviceModel(String deviceModel) {
		setValue("L303", deviceModel);
	}

}

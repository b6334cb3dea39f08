/*
 * Generic keyed request with no preset keys and no named setters: callers add every field through
 * setValue. The sender reads the fields back through countItems, getKeyAt and getValueAt in
 * first-insertion order. Values are held in a Hashtable beside the ordered key list.
 */
package com.zalvolia.sfelite.host.request;

import com.zalvolia.sfelite.host.utilities.interfaces.old.RequestData;
import com.zalvolia.sfelite.host.utilities.interfaces.old.RequestDataOwner;

import java.util.ArrayList;
import java.util.Hashtable;

public class SyncVersionRequest implements RequestData {

	private Hashtable<String, String> values;
	private RequestDataOwner owner;
	private ArrayList<String> keys;
	private String URL;
	/**
	 * Read and written only by the deprecated getId and setId.
	 */
	private String id;

	public SyncVersionRequest(RequestDataOwner owner) {
		this.owner = owner;
		this.keys = new ArrayList<String>();
		this.values = new Hashtable<String, String>();
	}

	@Override
	public int countItems() {
		return this.keys.size();
	}
	
	@Override
	public void setHostURL(String URL) {
		this.URL = URL;
	}

	@Override
	public String getHostURL() {
		return this.URL;
	}

	@Deprecated
	@Override
	public String getId() {
		return this.id;
	}

	@Override
	public String getKeyAt(int position) {
		return this.keys.get(position);
	}

	@Override
	public RequestDataOwner getOwner() {
		return this.owner;
	}

	@Override
	public String getValueAt(int position) {
		return this.values.get(this.keys.get(position));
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
		// Skips a known key so countItems counts distinct keys; e.g. setValue("a","1"),
		// setValue("b","2"), setValue("a","3") gives count 2, and getValueAt(0) returns "3".
		if(!this.keys.contains(key))
			this.keys.add(key);
		
		this.values.put(key, value);
	}

	@Override
	public void setOwner(RequestDataOwner owner) {
		this.owner = owner;
	}

}

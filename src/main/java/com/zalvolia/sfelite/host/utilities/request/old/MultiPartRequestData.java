/*
 * Request in the string-based contract whose only keys are data and mapping, stored in a Hashtable
 * and exposed by position in that fixed order. Index 0 is always data and index 1 is mapping, so
 * getValueAt returns null for whichever was never set. It also carries an optional file
 * attachment, an id and a replaceable owner.
 */
package com.zalvolia.sfelite.host.utilities.request.old;

import com.zalvolia.sfelite.host.utilities.interfaces.old.RequestData;
import com.zalvolia.sfelite.host.utilities.interfaces.old.RequestDataOwner;
import com.zalvolia.sfelite.object.utility.FileAttachment;

import java.util.Hashtable;

public class MultiPartRequestData implements RequestData {

	private RequestDataOwner owner;
	private String URL, id;
	private String[] keys;
	private Hashtable<String, String> values;
	private FileAttachment attachment;

	public MultiPartRequestData(RequestDataOwner owner) {

		this.keys = new String[]{"data", "mapping"};
		this.owner = owner;
		this.values = new Hashtable<String, String>();
	}


	@Override
	public int countItems() {
		return keys.length;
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
	public String getId() {
		return id;
	}

	/**
	 * The index must be 0 or 1; any other value throws ArrayIndexOutOfBoundsException.
	 */
	@Override
	public String getKeyAt(int index) {
		return keys[index];
	}

	@Override
	public RequestDataOwner getOwner() {
		return owner;
	}

	@Override
	public String getValueAt(int index) {
		return values.get(keys[index]);
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Writes straight into the table under data, without setValue's key check. Hashtable rejects a
	 * null value with NullPointerException, and the same holds for setMapping.
	 */
	public void setData(String data) {
		values.put("data", data);
	}

	public void setMapping(String data) {
		values.put("mapping", data);
	}
	public FileAttachment getFileAttachment() {
		return attachment;
	}

	public void setFileAttachment(FileAttachment attachment) {
		this.attachment = attachment;
	}

	@Override
	public String getValue(String key) {
		return values.get(key);
	}

	@Override
	public void setValue(String key, String value) {
		// only keys known to this request are stored
		for (String _key : keys) {
			if(_key.equalsIgnoreCase(key)) {
				values.put(key, value);
				break;
			}
		}

	}


	@Override
	public void setOwner(RequestDataOwner owner) {
		this.owner = owner;
	}

}

/*
 * Holds the two form fields of a multipart upload, data and flag, plus a file attachment, and lets
 * a sender read them back by index through countItems, getKeyAt and getValueAt. The key array is
 * fixed, so countItems is always 2, and getValueAt returns null for a field that was never set.
 * The host URL is passed to the superclass, while the attachment and request id are kept only in
 * this class's own fields.
 */
package com.zalvolia.sfelite.host.request;

import com.zalvolia.sfelite.host.utilities.interfaces.old.RequestData;
import com.zalvolia.sfelite.host.utilities.interfaces.old.RequestDataOwner;
import com.zalvolia.sfelite.host.utilities.request.old.MultiPartRequestData;
import com.zalvolia.sfelite.object.utility.FileAttachment;

import java.util.Hashtable;

public class MultiPartSendDBRequest extends MultiPartRequestData implements
		RequestData {

	private Hashtable<String, String> values;
	private RequestDataOwner owner;
	/**
	 * Fixed index order of the fields; setData and setFlag must write under exactly these names,
	 * or getValueAt will look up a different key and return null.
	 */
	private String[] keys = { "data", "flag" };
	private FileAttachment attachment;
	private String id;

	public MultiPartSendDBRequest(RequestDataOwner owner) {
		super(owner);
		this.owner = owner;
		this.values = new Hashtable<String, String>();
	}

	@Override
	public int countItems() {
		return this.keys.length;
	}

	@Override
	public FileAttachment getFileAttachment() {
		return attachment;
	}

	@Override
	public String getHostURL() {
		return super.getHostURL();
	}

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
		// Looks up the key at the index first, so an index outside 0 to 1 throws
		// ArrayIndexOutOfBoundsException before the Hashtable is consulted.
		return values.get(keys[index]);
	}

	@Override
	public void setData(String data) {
		values.put("data", data);
	}

	@Override
	public void setFileAttachment(FileAttachment attachment) {
		this.attachment = attachment;
	}

	@Override
	public void setHostURL(String URL) {
		super.setHostURL(URL);
	}

	public void setFlag(String flag) {
		values.put("flag", flag);
	}
	
	public void setRequestId(String id)
	{
		this.id = id;
	}
	
	public String getRequestId()
	{
		return this.id;
	}
	
}

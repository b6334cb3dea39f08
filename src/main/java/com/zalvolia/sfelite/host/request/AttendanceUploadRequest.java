/*
 * Collects attendance upload fields as ordered keys with text values, plus a record id kept
 * alongside them. The image, signature and attendance setters append their key before calling
 * setValue, while setUserName and setDeviceId go through setValue alone.
 */
package com.zalvolia.sfelite.host.request;

import com.zalvolia.sfelite.host.utilities.interfaces.old.RequestData;
import com.zalvolia.sfelite.host.utilities.interfaces.old.RequestDataOwner;

import java.util.ArrayList;
import java.util.Hashtable;

public class AttendanceUploadRequest implements RequestData {

	private Hashtable<String, String> values;
	private ArrayList<String> keys;
	private String id;
	private String URL;
	private RequestDataOwner owner;

	/**
	 * Not in keys, so it is never sent; it is only carried by the object.
	 */
	private String recordId;
	
	public AttendanceUploadRequest(RequestDataOwner owner)	{
		this.values = new Hashtable<String, String>();
		this.keys = new ArrayList<String>();
		keys.add("3J01"); // DeviceId/DeviceNumber
		this.owner = owner;		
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
		if ( !keys.contains(key) )
			keys.add(key);
		values.put(key, value);
	}

	@Override
	public String getValue(String key) {
		return values.get(key);
	}
	/**
	 * 1J01 is not preset, so it is appended at whatever point this setter is called relative to
	 * the other setters.
	 */
	public void setUserName(String userName)	{
		setValue("1J01", userName);
	}
	
	public void setDeviceId(String deviceId)	{
		setValue("3J01", deviceId);
	}
	
	/**
	 * After keys.add, setValue finds the key already present and adds nothing more, so each call
	 * lists AT01 once again; calling this twice leaves it twice in keys, counted twice by
	 * countItems and sent twice in a GET.
	 */
	public void setAttendanceDetails(String jsonString)	{
		keys.add("AT01");
		setValue("AT01", jsonString);
	}
	
	public void setSignatureImage(String signatureImage)	{
		keys.add("1M01");
		setValue("1M01", signatureImage);
	}
	
	public void setSignatureFilename(String sigFilename) {
		keys.add("1M02");
		setValue("1M02", sigFilename);
	}
	public void setImage(String img)	{
		keys.add("1M06");
		setValue("1M06", img);
	}	
	public void setImageFilename(String imgFilename)	{
		keys.add("1M07");
		setValue("1M07", imgFilename);
	}

	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}

	public String getRecordId() {
		return recordId;
	}

    /**
     * Lists each key's value on its own line in key order, skipping 1M01 and 1M06; an unset key
     * prints as "null", and a key listed twice prints twice.
     */
    @Override
    public String toString() {
        String retVal = "";
        for (String it : keys) {
            if(it.equals("1M01") || it.equals("1M06"))
                continue;
            retVal += values.get(it) + "\n";
        }
        return retVal;
    }
}

/*
 * Holds the key/value pairs of one download request: keys keeps the send order, values holds the
 * text for each key, and the typed setters write through setValue. The handler reads the request
 * through countItems, getKeyAt and getValueAt.
 */
package com.zalvolia.sfelite.host.request;

import com.zalvolia.sfelite.host.utilities.interfaces.old.RequestData;
import com.zalvolia.sfelite.host.utilities.interfaces.old.RequestDataOwner;

import java.util.ArrayList;
import java.util.Hashtable;

public class ACPDownloadRequest implements RequestData{
	private RequestDataOwner owner;
	private Hashtable<String, String> values;
	private ArrayList<String> keys;
	private String id;
	private String URL;

	/**
	 * The three keys are listed without values, so getValueAt returns null for each until its
	 * setter runs, and getMethod leaves those keys out.
	 */
	public ACPDownloadRequest(RequestDataOwner owner)	{
		this.values = new Hashtable<String, String>();
		this.keys = new ArrayList<String>();
		keys.add("3J01");	//DeviceId/DeviceNumber
		keys.add("3M01");	//CycleSetId
		keys.add("3M02");	//CycleNumber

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
	public String getKeyAt(int index)	{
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
		// A key is listed only once however often it is set; because values is a Hashtable, a null
		// value throws NullPointerException.
		if ( !keys.contains(key) )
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

	public void setDeviceId(String deviceId)	{
		setValue("3J01", deviceId);
	}

	public void setCycleSetId(long cyclesetId)	{
		setValue("3M01", String.valueOf(cyclesetId));
	}

	public void setCycleNumber(int cycleNumber)	{
		setValue("3M02", String.valueOf(cycleNumber));
	}
	public void setLastSyncDate(String lastSync)	{
		// String.valueOf turns a null argument into the text "null", so this setter stores that
		// text instead of throwing.
		setValue("lastSyncDate", String.valueOf(lastSync));
	}
}

/*
 * Builds a keyed request carrying off-territory calls, their reschedules, joint-call details and
 * activity notes. Each of these is turned into one string, either by the object's own serialize
 * method or by Serializer.serializeGroup for a list. Values sit in a Hashtable, while a separate
 * key list fixes the order a sender reads them through countItems, getKeyAt and getValueAt. Only
 * the device id key is registered up front, so other fields appear in the order their setters are
 * first called.
 */
package com.zalvolia.sfelite.host.request;

import com.zalvolia.sfelite.host.request.utilities.manager.Serializer;
import com.zalvolia.sfelite.host.utilities.interfaces.old.RequestData;
import com.zalvolia.sfelite.host.utilities.interfaces.old.RequestDataOwner;
import com.zalvolia.sfelite.object.ActivityDistrictManager;
import com.zalvolia.sfelite.object.ActivityNote;
import com.zalvolia.sfelite.object.OffTerritoryCall;
import com.zalvolia.sfelite.object.RescheduledOffTerritoryCall;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class OffTerritoryCallSendRequest implements RequestData {

	private Hashtable<String, String> values;
	private RequestDataOwner owner;
	private ArrayList<String> keys;
	private String URL;
	private String id;

	public OffTerritoryCallSendRequest(RequestDataOwner owner) {
		this.values = new Hashtable<String, String>();
		this.keys = new ArrayList<String>();

		// Registered up front so the device id is always at index 0, even before setDeviceId runs;
		// until then getValueAt(0) returns null.
		this.keys.add("3J01");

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

	@Deprecated
	@Override
	public void setId(String id) {
		this.id = id;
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
	public void setOwner(RequestDataOwner owner) {
		this.owner = owner;
	}
	
	@Override
	public String getValueAt(int position) {
		return values.get(keys.get(position));
	}

	@Override
	public String getValue(String key) {
		return values.get(key);
	}
	
	@Override
	public void setValue(String key, String value) {
		// A known key is not added again, so calling a setter twice replaces the value and keeps
		// countItems unchanged.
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

	public void setDeviceId(String deviceId) {
		this.setValue("3J01", deviceId);
	}

	public void setImei(String imei) {
		this.setValue("1J03", imei);
	}
	

	public void setUserName(String userName) {
		this.setValue("1J01", userName);
	}

	public void setRescheduledOffTerritoryCall(RescheduledOffTerritoryCall offTerritoryCallReschedule) {
		// Shares key 1L07 with the list form below, so whichever of the two is called last wins.
		this.setValue("1L07", offTerritoryCallReschedule.serialize());
	}

	public void setRescheduledOffTerritoryCalls(ArrayList<RescheduledOffTerritoryCall> rescheduledCalls) {
		this.setValue("1L07", Serializer.serializeGroup(rescheduledCalls));
	}

	public void setOffTerritoryCall(OffTerritoryCall offTerritoryCall) {
		// Shares key 3C17 with the list form below; a single call and a list call overwrite each
		// other.
		this.setValue("3C17", offTerritoryCall.serialize());
	}

	public void setOffTerritoryCalls(ArrayList<OffTerritoryCall> offTerritoryCalls) {
		this.setValue("3C17", Serializer.serializeGroup(offTerritoryCalls));
	}
	
	public void setJointCallDetails(
			ArrayList<ActivityDistrictManager> activityDistrictManagerList) {
		// Appends the key before setValue, which then finds it present and adds nothing more, so
		// the first call registers 3C19 once. A second call appends it again, so countItems rises
		// by one and both indexes read the same latest value.
		this.keys.add("3C19");
		this.setValue("3C19", Serializer.serializeGroup(activityDistrictManagerList));
	}


	public void setActivityNotes(List<ActivityNote> activityNotes) {
		// Same pattern as joint-call details: each call appends ACN01 again before storing the
		// serialized list.
		this.keys.add("ACN01");
		this.setValue("ACN01", Serializer.serializeGroup(activityNotes));
	}
}

/*
 * Builds the payload for sending missed calls. Two keys, device and missed-call list, are preset
 * at indexes 0 and 1. The missed calls are stored as the single text value that
 * Serializer.serializeGroup produces from the list. The pairs are read back in order through
 * getKeyAt and getValueAt.
 */
package com.zalvolia.sfelite.host.request;

import com.zalvolia.sfelite.host.request.utilities.manager.Serializer;
import com.zalvolia.sfelite.host.utilities.interfaces.old.RequestData;
import com.zalvolia.sfelite.host.utilities.interfaces.old.RequestDataOwner;
import com.zalvolia.sfelite.object.MissedCall;

import java.util.ArrayList;
import java.util.Hashtable;

public class MissedCallRequest implements RequestData {
    private Hashtable<String, String> values;
    private ArrayList<String> keys;
    private RequestDataOwner owner;
    private String id, URL;

    public MissedCallRequest(RequestDataOwner owner) {
        values = new Hashtable<>();
        keys = new ArrayList<>();
        keys.add("3J01");
        // Preset at index 1, so countItems() returns 2 from construction on, even before
        // setMissedCalls runs.
        keys.add("1N01");
        this.owner = owner;
    }

    @Override
    public int countItems() {
        return keys.size();
    }

    @Deprecated
    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getKeyAt(int i) {
        return keys.get(i);
    }

    @Override
    public RequestDataOwner getOwner() {
        return owner;
    }

    @Override
    public String getValueAt(int i) {
        // An unset preset key reads back as null here.
        return values.get(keys.get(i));
    }

    @Deprecated
    @Override
    public void setId(String s) {
        this.id = s;
    }

    @Override
    public String getValue(String s) {
        return values.get(s);
    }

    @Override
    public void setValue(String s, String s1) {
        // Repeated keys replace their value without growing the list.
        if (!keys.contains(s)) {
            keys.add(s);
        }
        values.put(s, s1);
    }

    @Override
    public void setHostURL(String s) {
        this.URL = s;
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
        setValue("3J01", deviceId);
    }

    public void setMissedCalls (ArrayList<MissedCall> missedCalls) {
        // Replaces any previous group in the "1N01" slot; the key stays at index 1.
        setValue("1N01", Serializer.serializeGroup(missedCalls));
    }


}

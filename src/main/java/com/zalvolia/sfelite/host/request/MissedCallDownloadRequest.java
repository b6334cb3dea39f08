/*
 * Builds the payload for downloading missed calls. Device, cycle set and cycle number are preset
 * in that order, at indexes 0 to 2. The typed setters turn their numbers into text before they are
 * stored. Callers read the pairs back by index through getKeyAt and getValueAt.
 */
package com.zalvolia.sfelite.host.request;

import com.zalvolia.sfelite.host.utilities.interfaces.old.RequestData;
import com.zalvolia.sfelite.host.utilities.interfaces.old.RequestDataOwner;

import java.util.ArrayList;
import java.util.Hashtable;

public class MissedCallDownloadRequest implements RequestData {
    private Hashtable<String, String> values;
    private ArrayList<String> keys;
    private RequestDataOwner owner;
    private String id, URL;

    public MissedCallDownloadRequest(RequestDataOwner owner) {
        values = new Hashtable<>();
        keys = new ArrayList<>();
        // Preset so the three keys are counted and indexed even before a value exists.
        keys.add("3J01");
        keys.add("3M01");
        keys.add("3M02");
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
        // A preset key with no value returns null; an index of countItems() or more throws
        // IndexOutOfBoundsException.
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
        // A key not in the preset three is appended at the end the first time it is set.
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

    public void setDeviceId (String deviceId) {
        setValue("3J01", deviceId);
    }

    public void setCycleSetId (long cycleSetId) {
        // The long is turned into text, for example 2048 becomes "2048".
        setValue("3M01", String.valueOf(cycleSetId));
    }

    public void setCycleNumber (int cycleNumber) {
        setValue("3M02", String.valueOf(cycleNumber));
    }
}

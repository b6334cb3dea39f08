/*
 * Builds the payload for a confirmation-status check. The cycle set, cycle number and last sync
 * date are listed at construction in that order, so they take indexes 0, 1 and 2 whether or not
 * they are set. The device key is not preset and is appended when setDeviceId first runs. Values
 * sit in a Hashtable, and getValueAt pairs each listed key with its value, or null if it is unset.
 */
package com.zalvolia.sfelite.host.request;

import com.zalvolia.sfelite.host.utilities.interfaces.old.RequestData;
import com.zalvolia.sfelite.host.utilities.interfaces.old.RequestDataOwner;

import java.util.ArrayList;
import java.util.Hashtable;

public class CheckConfirmationStatusRequest implements RequestData {
    private Hashtable<String, String> values;
    private ArrayList<String> keys;
    private RequestDataOwner owner;
    private String id, URL;

    public CheckConfirmationStatusRequest(RequestDataOwner owner) {
        values = new Hashtable<>();
        keys = new ArrayList<>();
        // Until their setters run, these three preset keys read back as null through getValueAt.
        keys.add("cycleSetId");
        keys.add("cycleNumber");
        keys.add("lastSyncDate");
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
        // Keys already listed keep their slot; only new keys are appended.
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
        // "3J01" is not preset here, so the first call puts it at index 3, after the three named
        // keys.
        setValue("3J01", deviceId);
    }

    public void setCycleSetId (long cycleSetId) {
        // The long is turned into text, for example 1024 becomes "1024".
        setValue("cycleSetId", String.valueOf(cycleSetId));
    }

    public void setCycleNumber (int cycleNumber) {
        setValue("cycleNumber", String.valueOf(cycleNumber));
    }

    public void setLastSyncDate (String lastSyncDate) {
        // String.valueOf with a null date stores the text "null" instead of null, so this setter
        // never hands null to the Hashtable.
        setValue("lastSyncDate", String.valueOf(lastSyncDate));
    }
}

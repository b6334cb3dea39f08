/*
 * Builds the payload for a dashboard download. The employee, cycle set and cycle number keys are
 * listed at construction, so they keep indexes 0 to 2. The broadcast date and version flag keys
 * join the list only when their setters first run, in call order. Values live in a Hashtable keyed
 * by the same strings, and getValueAt pairs each index with its key's value.
 */
package com.zalvolia.sfelite.host.request;

import com.zalvolia.sfelite.host.utilities.interfaces.old.RequestData;
import com.zalvolia.sfelite.host.utilities.interfaces.old.RequestDataOwner;

import java.util.ArrayList;
import java.util.Hashtable;

public class DashboardDownloadRequest implements RequestData {
    private Hashtable<String, String> values;
    private ArrayList<String> keys;
    private RequestDataOwner owner;
    private String id;
    private String URL;

    public DashboardDownloadRequest(RequestDataOwner owner) {
        values = new Hashtable<>();
        keys = new ArrayList<>();
        // Preset order fixes the first three indexes; unset preset keys read back as null.
        keys.add("EM01");
        keys.add("3M01");
        keys.add("3M02");
        this.owner = owner;
    }

    public void setEmployeeId (String employeeId) {
        setValue("EM01", employeeId);
    }

    public void setCycleSetId (long cycleSetId) {
        setValue("3M01", String.valueOf(cycleSetId));
    }

    /**
     * Unlike the other cycle-number setters in this package, this one takes a long; for example 7
     * is stored as "7".
     */
    public void setCycleNumber (long cycleNumber) {
        setValue("3M02", String.valueOf(cycleNumber));
    }

    public void setBroadcastLastModifiedDate(String broadcastLastModifiedDate) {
        // "3G01" is not preset. If setVersionFlag runs first, "VF01" is listed ahead of it.
        setValue("3G01", broadcastLastModifiedDate);
    }

    public void setVersionFlag(int versionFlag) {
        // The int becomes text, for example a flag of 2 is stored as "2".
        setValue("VF01", String.valueOf(versionFlag));
    }

    @Override
    public RequestDataOwner getOwner() {
        return owner;
    }

    @Override
    public void setHostURL(String s) {
        this.URL = s;
    }

    @Override
    public String getHostURL() {
        return URL;
    }

    /**
     * Not marked deprecated here, unlike setId and getId in the sibling request classes.
     */
    @Override
    public void setId(String s) {
        this.id = s;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setOwner(RequestDataOwner requestDataOwner) {
        this.owner = requestDataOwner;
    }

    @Override
    public int countItems() {
        return keys.size();
    }

    @Override
    public String getKeyAt(int i) {
        return keys.get(i);
    }

    @Override
    public String getValueAt(int i) {
        return values.get(keys.get(i));
    }

    @Override
    public void setValue(String s, String s1) {
        // A repeated key only has its value replaced, so countItems stays the same.
        if (!keys.contains(s)) {
            keys.add(s);
        }
        values.put(s, s1);
    }

    @Override
    public String getValue(String s) {
        return values.get(s);
    }


}

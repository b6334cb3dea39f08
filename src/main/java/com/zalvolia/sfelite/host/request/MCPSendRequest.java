/*
 * Builds the payload for sending an MCP plan. The device, user name, code, cycle set, cycle number
 * and plan detail keys are preset in that order, so they are indexed 0 to 5 before any value
 * exists. The off-territory plan key is appended only when its setter first runs. Plan lists go in
 * as the text that Serializer.serializeGroup produces.
 */
package com.zalvolia.sfelite.host.request;

import com.zalvolia.sfelite.host.request.utilities.manager.Serializer;
import com.zalvolia.sfelite.host.utilities.interfaces.old.RequestData;
import com.zalvolia.sfelite.host.utilities.interfaces.old.RequestDataOwner;
import com.zalvolia.sfelite.object.PlanDetail;
import com.zalvolia.sfelite.object.PlanDetailOffTerritory;

import java.util.ArrayList;
import java.util.Hashtable;

public class MCPSendRequest implements RequestData{
    private Hashtable<String, String> values;
    private ArrayList<String> keys;
    private RequestDataOwner owner;
    private String id, URL;

    public MCPSendRequest(RequestDataOwner owner) {
        values = new Hashtable<>();
        keys = new ArrayList<>();
        keys.add("3J01");
        keys.add("1J01");
        keys.add("1J03");
        keys.add("3M01");
        keys.add("3M02");
        // With six preset keys, countItems() returns 6 before any setter runs.
        keys.add("3M03");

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
        // Preset keys that were never set read back as null here.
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
        if (!keys.contains(s)) {
            keys.add(s);
        }
        // Hashtable.put throws NullPointerException if the value is null.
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

    public void setCycleSetId(long cycleSetId) {
        setValue("3M01", String.valueOf(cycleSetId));
    }

    public void setCycleNumber(int cycleNumber) {
        setValue("3M02", String.valueOf(cycleNumber));
    }

    public void setUserName(String userName) {
        setValue("1J01", userName);
    }

    public void setCode(String code ) {
        // Fills the "1J03" slot at index 2.
        setValue("1J03", code);
    }

    public void setPlanDetails(ArrayList<PlanDetail> planDetails) {
        // Fills the preset "3M03" slot at index 5.
        setValue("3M03", Serializer.serializeGroup(planDetails));
    }

    public void setPlanDetailsOffTerritory (ArrayList<PlanDetailOffTerritory> planDetailsOffTerritory) {
        // "3M04" is not preset, so the first call makes it the seventh key, at index 6.
        setValue("3M04", Serializer.serializeGroup(planDetailsOffTerritory));
    }
}

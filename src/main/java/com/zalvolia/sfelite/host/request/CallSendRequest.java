/*
 * Builds the key/value payload for sending call records through the RequestData interface. Keys
 * are kept in an ordered list and their values in a Hashtable. A caller walks the payload by
 * index, from zero up to countItems() minus one, pairing getKeyAt with getValueAt. Only the device
 * key is listed at construction; every other key joins the list the first time it is set, so its
 * position follows the order of setter calls.
 */
package com.zalvolia.sfelite.host.request;

import com.zalvolia.sfelite.host.request.utilities.manager.Serializer;
import com.zalvolia.sfelite.host.utilities.interfaces.old.RequestData;
import com.zalvolia.sfelite.host.utilities.interfaces.old.RequestDataOwner;
import com.zalvolia.sfelite.object.Call;
import com.zalvolia.sfelite.object.CallDistrictManager;
import com.zalvolia.sfelite.object.CallNote;
import com.zalvolia.sfelite.object.Institution;
import com.zalvolia.sfelite.object.RescheduledCall;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class CallSendRequest implements RequestData {
    /**
     * Lookup by key. Hashtable accepts no null keys or values, so passing null to setValue, or to
     * any setter that forwards null, throws NullPointerException.
     */
    private Hashtable <String, String> values;
    /**
     * Holds the send order. getValueAt maps an index to a key here, then looks that key up in
     * values.
     */
    private ArrayList<String> keys;
    private RequestDataOwner owner;
    private String id, URL;

    public CallSendRequest (RequestDataOwner owner) {
        values = new Hashtable<>();
        keys = new ArrayList<>();
        // Listed up front so the device key always sits at index 0, even before setDeviceId runs;
        // until then getValueAt(0) returns null.
        keys.add("3J01");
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
        // Returns null for a listed key that has no value yet. An index outside 0..countItems()-1
        // throws IndexOutOfBoundsException from the list.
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
        // Setting a key that is already listed replaces its value but keeps the position it was
        // first given.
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

    public void setImei (String code) {
        setValue("1J03", code);
    }

    public void setUserName (String userName) {
        setValue("1J01", userName);
    }

    public void setRescheduledCall (RescheduledCall rescheduledCall) {
        // The key is appended here before setValue, so setValue's contains check finds it and does
        // not append it again.
        keys.add("1L06");
        setValue("1L06", rescheduledCall.serialize());
    }

    public void setRescheduledCalls (ArrayList<RescheduledCall> rescheduledCalls) {
        keys.add("1L06");
        setValue("1L06", Serializer.serializeGroup(rescheduledCalls));
    }

    public void setCall (Call call) {
        keys.add("3C12");
        setValue("3C12", call.serialize());
    }

    public void setCalls (ArrayList<Call> calls) {
        keys.add("3C12");
        setValue("3C12", Serializer.serializeGroup(calls));
    }

    /**
     * Adds all the given call notes to the request.
     * @param callNotes
     */
    public void setCallNotes(List<CallNote> callNotes) {
        // Same pattern as the other group setters: the key is listed first, then filled with the
        // serialized group.
        keys.add("3C13");
        setValue("3C13", Serializer.serializeGroup(callNotes));
    }

    public void setJointCallDetails(ArrayList<CallDistrictManager> jointCallDetails) {
        keys.add("3C18");
        setValue("3C18", Serializer.serializeGroup(jointCallDetails));
    }

    public void setGeoTaggingDetails(ArrayList<Institution> geoTaggingDetails) {
        keys.add("3C20");
        setValue("3C20", Serializer.serializeGroup(geoTaggingDetails));
    }
}

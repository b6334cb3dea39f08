/*
 * Builds the payload for a doctor update. The device, doctor and institution-doctor mapping keys
 * are listed at construction in that order, so all three are counted and indexed before any value
 * is set. Each setter writes one of these keys. The doctor data goes in as the text produced by
 * serialize() or by Serializer.serializeGroup.
 */
package com.zalvolia.sfelite.host.request;

import com.zalvolia.sfelite.host.request.utilities.manager.Serializer;
import com.zalvolia.sfelite.host.utilities.interfaces.old.RequestData;
import com.zalvolia.sfelite.host.utilities.interfaces.old.RequestDataOwner;
import com.zalvolia.sfelite.object.Doctor;
import com.zalvolia.sfelite.object.InstitutionDoctorMap;

import java.util.ArrayList;
import java.util.Hashtable;

public class DoctorUpdateRequest implements RequestData {
    private Hashtable<String, String> values;
    private ArrayList<String> keys;
    private RequestDataOwner owner;
    private String id, URL;

    public DoctorUpdateRequest(RequestDataOwner owner) {
        values = new Hashtable<>();
        keys = new ArrayList<>();
        // With all three keys preset, countItems() returns 3 from construction on, and none of the
        // setters here adds a key.
        keys.add("3J01");
        keys.add("2K01");
        keys.add("2K00");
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
        if (!keys.contains(s)) {
            keys.add(s);
        }
        // Hashtable.put with a null value throws NullPointerException.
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

    public void setDeviceId(String device_id) {
        setValue("3J01", device_id);
    }

    public void setDoctor(Doctor doctor) {
        // setDoctor and setDoctors share "2K01". Whichever runs last replaces the other's value,
        // and the key keeps index 1.
        setValue("2K01", doctor.serialize());
    }

    public void setDoctors(ArrayList<Doctor> doctors) {
        setValue("2K01", Serializer.serializeGroup(doctors));
    }

    public void setInstDocMaps (ArrayList<InstitutionDoctorMap> mappings) {
        // Fills the preset "2K00" slot at index 2 with the serialized mapping group.
        setValue("2K00", Serializer.serializeGroup(mappings));
    }
}

/*
 * Holds one institution's master data, position and doctors. It serves as a checklist row,
 * labelled by its name through getLabel, and as a geo-tagging record through serialize. Only some
 * fields have getters. deliveryLeadTime, paymentTermId, contactPerson, billToId, shipToId and
 * institutionTypeId can be set but not read here.
 */
package com.zalvolia.sfelite.object;

import com.zalvolia.sfelite.host.request.utilities.manager.Serializable;
import com.zalvolia.sfelite.object.utility.CheckListViewItem;

import java.util.ArrayList;

/**
 * An institution with its doctors. Callers set the doctor list; clone() is shallow, so a clone
 * shares the doctor list until setDoctors gives it a new one.
 */
public class Institution extends CheckListViewItem implements Cloneable, Serializable {

    private long id;
    private String code;
    private String name;
    private String location;
    private int deliveryLeadTime;
    private long paymentTermId;
    private String contactPerson;
    private long billToId;
    private long shipToId;
    /**
     * Defaults to 0.0 until set; serialize writes it with Double.toString.
     */
    private double longitude;
    private double latitude;
    private boolean edited;
    private long institutionTypeId;
    /**
     * Null until setDoctors is called. getDoctors returns the list itself, so a change made
     * through it is seen by every clone that shares the list.
     */
    private ArrayList<Doctor> doctors;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setDeliveryLeadTime(int deliveryLeadTime) {
        this.deliveryLeadTime = deliveryLeadTime;
    }

    public void setPaymentTermId(long paymentTermId) {
        this.paymentTermId = paymentTermId;
    }

    public void setContactPerson(String contactPerson) {
        this.contactPerson = contactPerson;
    }

    public void setBillToId(long billToId) {
        this.billToId = billToId;
    }

    public void setShipToId(long shipToId) {
        this.shipToId = shipToId;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public boolean isEdited() {
        return edited;
    }

    public void setEdited(boolean edited) {
        this.edited = edited;
    }

    public void setInstitutionTypeId(long institutionTypeId) {
        this.institutionTypeId = institutionTypeId;
    }

    public ArrayList<Doctor> getDoctors() {
        return doctors;
    }

    public void setDoctors(ArrayList<Doctor> doctors) {
        this.doctors = doctors;
    }

    @Override
    public String getLabel() {
        // A null name gives a null label.
        return name;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies each field, inherited ones too, so doctors refers to the same list.
        // Implementing Cloneable lets the call succeed instead of throwing
        // CloneNotSupportedException.
        return super.clone();
    }

    /**
     * The geo-tagging record: id, location, longitude, latitude, in Institutions column order.
     */
    @Override
    public String serialize() {
        // A null location becomes an empty field, so the record always has four fields. Example:
        // id 5, no location, longitude 121.0 and latitude 14.5 give 5^^121.0^14.5.
        return id + "^" + (location != null ? location : "") + "^" + longitude + "^" + latitude;
    }
}

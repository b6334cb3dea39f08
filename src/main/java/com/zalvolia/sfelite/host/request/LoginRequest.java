/*
 * Builds the login payload of credentials and device details. Both constructors list the same
 * eight keys in the same order. They fill the device model and OS release from android.os.Build,
 * so those two values are present without any setter. The other preset keys stay null until their
 * setters run. The clear-data date, activation key and terms keys are appended only when first
 * set.
 */
package com.zalvolia.sfelite.host.request;

import android.os.Build;

import com.zalvolia.sfelite.host.utilities.interfaces.old.RequestData;
import com.zalvolia.sfelite.host.utilities.interfaces.old.RequestDataOwner;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Model for the Login Request.
 */

public class LoginRequest implements RequestData {
    private Hashtable<String, String> values;
    private ArrayList<String> keys;
    private RequestDataOwner owner;
    private String URL;
    private String id;

    /**
     * Leaves owner null; setOwner must run before anything reads getOwner.
     */
    public LoginRequest(){
        values = new Hashtable<>();
        keys = new ArrayList<>();

        keys.add("1J01");           //username
        keys.add("3A02");           //password
        keys.add("1J03");           //IMEI number
        keys.add("L306");           //app version
        keys.add("KM01");           //key id
        keys.add("KM03");           //key id reference
        keys.add("HC01");
        keys.add("OS01");

        // Read from the running device at construction time, not when the request is sent.
        values.put("HC01", Build.MODEL);
        values.put("OS01", Build.VERSION.RELEASE);
    }

    /**
     * Repeats the key list of the no-argument constructor, so any change to the preset keys has to
     * be made in both.
     */
    public LoginRequest(RequestDataOwner owner){
        values = new Hashtable<>();
        keys = new ArrayList<>();

        keys.add("1J01");           //username
        keys.add("3A02");           //password
        keys.add("1J03");           //IMEI number
        keys.add("L306");           //app version
        keys.add("KM01");           //key id
        keys.add("KM03");           //key id reference
        keys.add("HC01");
        keys.add("OS01");

        values.put("HC01", Build.MODEL);
        values.put("OS01", Build.VERSION.RELEASE);

        this.owner = owner;
    }

    public void setUsername(String username) {
        setValue("1J01", username);
    }

    public void setPassword(String password) {
        setValue("3A02", password);
    }

    public void setIMEI(String IMEI) {
        setValue("1J03", IMEI);
    }

    public void setAppVersion(String text, int code) {
        // Joins name and code with a caret; for example "3.2" and 41 give "3.2^41".
        setValue("L306", text + "^" + String.valueOf(code));
    }

    public void setClearDataDate(String clearDataDate) {
        // "L307", "L301" and "KM02" are not preset. Each is appended after the eight preset keys,
        // in the order its setter is first called.
        setValue("L307", clearDataDate);
    }

    public void setActivationKeyUsed(String activationKey) {
        setValue("L301", activationKey);
    }

    public void setKeyId(String keyId){
        setValue("KM01", keyId);
    }

    public void setKeyIdReference(String keyId){
        // Writes the preset "KM03" slot at index 5; setKeyId writes "KM01" at index 4.
        setValue("KM03", keyId);
    }

    public void setTermsAndPolicy(String value){
        setValue("KM02", value);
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
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getValue(String key) {
        return values.get(key);
    }

    @Override
    public void setValue(String key, String value) {
        // Preset keys such as "HC01" are already listed, so setting them only replaces the device
        // value stored at construction.
        if(!keys.contains(key)){
            keys.add(key);
        }
        values.put(key, value);
    }

    @Override
    public void setHostURL(String url) {
        this.URL = url;
    }

    @Override
    public String getHostURL() {
        return URL;
    }

    @Override
    public void setOwner(RequestDataOwner owner) {
        this.owner = owner;
    }
}

/*
 * Holds an activity's id, name and code and two requirement flags, each with a getter and a
 * setter. Both flags default to false, so nothing is required until they are set.
 */
package com.zalvolia.sfelite.object;

/**
 * An off-territory activity. OffTerritoryCall extends it and keeps its own id.
 */
public class OffTerritoryActivity {

    /**
     * Private, so a subclass reaches it only through getId and setId; a field of the same name in
     * a subclass is a separate field and leaves this one unchanged.
     */
    private long id;
    private String name;
    private String code;
    private boolean signatureRequired;
    private boolean pictureRequired;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean isSignatureRequired() {
        return signatureRequired;
    }

    public void setSignatureRequired(boolean signatureRequired) {
        this.signatureRequired = signatureRequired;
    }

    public boolean isPictureRequired() {
        return pictureRequired;
    }

    public void setPictureRequired(boolean pictureRequired) {
        this.pictureRequired = pictureRequired;
    }
}

/*
 * Holds one off-territory signature file: its row id, the call it belongs to, its stored path and
 * sent status, plus the activity id and call times used only by serialize. Those three are
 * write-only here, so set them before serializing or the line carries 0 and "null".
 */
package com.zalvolia.sfelite.object;

import com.zalvolia.sfelite.host.request.utilities.manager.Serializable;

/**
 * A signature taken for an off-territory call. status is the sent status of the file.
 */
public class OffTerritorySignature implements Serializable {

    private long id;
    private long offTerritoryCallId;
    private String path;
    private int status;
    private long offTerritoryActivityId;
    /**
     * Stored as the text given; no format is checked or applied here.
     */
    private String startDateTime;
    private String endDateTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getOffTerritoryCallId() {
        return offTerritoryCallId;
    }

    public void setOffTerritoryCallId(long offTerritoryCallId) {
        this.offTerritoryCallId = offTerritoryCallId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setOffTerritoryActivityId(long offTerritoryActivityId) {
        this.offTerritoryActivityId = offTerritoryActivityId;
    }

    public void setStartDateTime(String startDateTime) {
        this.startDateTime = startDateTime;
    }

    public void setEndDateTime(String endDateTime) {
        this.endDateTime = endDateTime;
    }

    /**
     * The mapping of the file to its call: activity id, call start, call end. Senders append the
     * file name.
     */
    @Override
    public String serialize() {
        // Same "^" layout as the photo record, unescaped; activity 3 with start S and end E gives
        // "3^S^E", and unset times print "null".
        return offTerritoryActivityId + "^" + startDateTime + "^" + endDateTime;
    }
}

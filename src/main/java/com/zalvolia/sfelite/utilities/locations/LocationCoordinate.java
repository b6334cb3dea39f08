/*
 * Holds one position reading: latitude, longitude, whether it came from a mock provider, the
 * reading time and a provider tag. Only the timestamp and provider can change after construction.
 */
package com.zalvolia.sfelite.utilities.locations;

import java.util.Date;

public class LocationCoordinate {
    private boolean mocked = false;
    private double latitude;
    private double longitude;
    private Date timeStamp = null;
    private String provider;

    /**
     * Leaves mocked false and leaves the timestamp and provider null, so anything calling
     * getTimeStamp() on such an object must handle null.
     */
    public LocationCoordinate(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public LocationCoordinate(double latitude, double longitude, boolean mocked, Date timeStamp, String provider) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.mocked = mocked;
        this.timeStamp = timeStamp;
        this.provider = provider;
    }

    public String getDescription() {
            // An unset timestamp prints as the text null.
            return "Latitude: " +  this.latitude + "\nLongitude: " +  this.longitude + "\nTimeStamp " +  this.timeStamp;
        }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public boolean isMocked() {
        return mocked;
    }

    public Date getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(Date timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }
}

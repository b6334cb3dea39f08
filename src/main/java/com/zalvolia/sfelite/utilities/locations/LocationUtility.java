/*
 * Keeps one app-wide location helper and restarts it with a movement threshold read from settings,
 * using either a foreground or a background setting key. The two LiveData objects are created once
 * and passed to every new helper, so their observers keep receiving values across restarts.
 * Getters forward to the current helper, returning a zero coordinate or a null address when there
 * is none. A helper error clears the reference.
 */
package com.zalvolia.sfelite.utilities.locations;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.zalvolia.sfelite.SFELiteApplication;
import com.zalvolia.sfelite.constants.SettingIdentifiersStrings;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;

public class LocationUtility implements GoogleLocationUtility.GoogleLocationUtilityListener {

    private static LocationUtility mInstance;
    private String mAddress = null;

    private GoogleLocationUtility mGoogleLocationUtility;

    private MutableLiveData<String> mLiveAddress;
    private MutableLiveData<LocationCoordinate> mLiveLocationCoordinate;

    //CallBack Parameters
    private static long REFRESH_INTERVAL = 1L;
    /**
     * Age limit in milliseconds (ten minutes) for the helper's isLocationValid check.
     */
    private static long LOCATION_VALIDITY = 600000L;
    private float displacement = 1f;

    /**
     * Resolved when the singleton is first built, so the application object must exist by then.
     */
    private Context mContext = SFELiteApplication.getApp().getApplicationContext();

    private LocationUtility() {
        this.mLiveAddress = new MutableLiveData<>();
        this.mLiveLocationCoordinate = new MutableLiveData<>();
    }

    public static LocationUtility getInstance() {
        // Created lazily on the first call; later calls return the same instance.
        if (mInstance == null){
            mInstance = new LocationUtility();
        }

        return mInstance;
    }

    public void startForegroundLocation(){
        try{
            // A missing setting makes parseFloat throw on null, and a non-numeric one throws a
            // format error. Both cases fall back to a 1 meter threshold.
            displacement = Float.parseFloat(DataLayer.setting.getValue(SettingIdentifiersStrings.JELYPOINT_LOCATION_DISTANCE_TRESHOLD.name()));
        } catch (Exception e) {
            displacement = 1f;
        }

        startGoogleLocationUtility();
    }

    public void startBackgroundLocation(){
        try{
            displacement = Float.parseFloat(DataLayer.setting.getValue(SettingIdentifiersStrings.JELYPOINT_LOCATION_DISTANCE_TRESHOLD_BACKGROUND.name()));
        } catch (Exception e) {
            displacement = 1f;
        }

        startGoogleLocationUtility();
    }

    /**
     * Each start removes the previous instance's location updates, then builds a new instance and
     * replaces the previous reference. mAddress is never assigned in this class, so each instance
     * starts with a null address.
     */
    private void startGoogleLocationUtility() {
        if (mGoogleLocationUtility != null) mGoogleLocationUtility.stopLocationUpdate();
        mGoogleLocationUtility = new GoogleLocationUtility(mContext, displacement, REFRESH_INTERVAL, LOCATION_VALIDITY, mAddress, mLiveAddress, mLiveLocationCoordinate, this);
        mGoogleLocationUtility.start();
    }

    public LocationCoordinate getLocationCoordinate(){
        LocationCoordinate locationCoordinate = mGoogleLocationUtility != null ? mGoogleLocationUtility.getLocationCoordinate() : null;

        if(locationCoordinate == null){
            // With no helper or no reading yet, callers get a coordinate at 0,0 with a null
            // timestamp rather than null.
            locationCoordinate = new LocationCoordinate(0, 0);
        }

        return locationCoordinate;
    }

    public String getAddress(){
        if(mGoogleLocationUtility != null){
            return mGoogleLocationUtility.getAddress();
        }

        return null;
    }

    @Override
    public void onGoogleLocationError() {
        // Afterwards the getters report no position or address until the next start. That start
        // skips stopping updates because no helper is held.
        mGoogleLocationUtility = null;
    }
}

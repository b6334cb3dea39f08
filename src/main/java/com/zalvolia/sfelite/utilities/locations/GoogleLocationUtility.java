/*
 * Wraps the fused location provider so that high-accuracy position readings stream into shared
 * LiveData, and turns each accepted reading into an address line by reverse geocoding. The
 * constructor builds the request from the displacement and interval it is given. start() registers
 * a callback on the main looper once both location permissions are granted. Each non-mock reading
 * clears the posted address, publishes a new coordinate, then schedules a background geocode that
 * posts the address when it finishes. The latest coordinate and address are also kept in fields
 * for the getters. A failed registration drops the provider and live data references and notifies
 * the listener.
 */
package com.zalvolia.sfelite.utilities.locations;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Looper;

import androidx.core.app.ActivityCompat;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import java.io.IOException;
import java.util.Date;
import java.util.List;

public class GoogleLocationUtility {

    /**
     * Latest accepted reading. It is written on the main looper and read by the background geocode
     * task and by the getters.
     */
    private LocationCoordinate mLocationCoordinate;
    private String mAddress;
    /**
     * Shared with the owner, so the owner's observers see the values posted here. stop() drops
     * this class's reference to both LiveData objects.
     */
    private MutableLiveData<LocationCoordinate> mLiveLocationCoordinate;
    private MutableLiveData<String> mLiveAddress;

    //Location Servies
    private FusedLocationProviderClient mLocationProvider;
    private LocationRequest mLocationRequest;
    private LocationCallback mLocationCallBack;
    //Location Parameters
    private long mLocationValidity;
    private float mDisplacement;
    private long mRefreshInterval;

    private Context mContext;

    private GoogleLocationUtilityListener mListener;

    public GoogleLocationUtility(Context context, float displacement, long refreshInterval, long locationValidity, String address, MutableLiveData<String> liveAddress, MutableLiveData<LocationCoordinate> coordinate, GoogleLocationUtilityListener listener){
        mContext = context;

        mDisplacement = displacement;
        mRefreshInterval = refreshInterval;
        mLocationValidity = locationValidity;

        mAddress = address;
        mLiveAddress = liveAddress;
        mLiveLocationCoordinate = coordinate;
        mListener = listener;

        initRequestProviders();
    }

    public void start(){
        startLocationUpdate();
    }

    private void stop(){
        mLocationProvider = null;
        mLocationRequest = null;

        mLiveAddress = null;
        mLiveLocationCoordinate = null;
    }

    /**
     * Must run before startLocationUpdate, which uses both objects built here. The interval is in
     * milliseconds and the smallest displacement is in meters, so a reading is delivered only
     * after the device moves at least that far.
     */
    private void initRequestProviders(){
        mLocationProvider = LocationServices.getFusedLocationProviderClient(mContext);
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(mRefreshInterval);
        mLocationRequest.setSmallestDisplacement(mDisplacement);

        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    private void startLocationUpdate(){
        mLocationCallBack = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                if(locationResult != null) {
                    updateLocationResult(locationResult.getLastLocation());
                }
            }

            @Override
            public void onLocationAvailability(LocationAvailability locationAvailability) {
                super.onLocationAvailability(locationAvailability);
            }
        };
        // Both fine and coarse permission must already be granted. Otherwise no updates are
        // requested and the listener is not called, so start() has no effect.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Callbacks are delivered on the main looper, so updateLocationResult and its field
            // writes run on the main thread.
            mLocationProvider.requestLocationUpdates(mLocationRequest, mLocationCallBack, Looper.getMainLooper()).addOnSuccessListener(unused -> {

            }).addOnFailureListener(e -> {
                // stop() runs before the listener is called, so this instance no longer holds the
                // provider, request or live data when the owner reacts.
                stop();
                mListener.onGoogleLocationError();
            });
        }
    }

    public void stopLocationUpdate(){
        // Removal matches by callback instance, so this must be the same object that was passed to
        // requestLocationUpdates.
        mLocationProvider.removeLocationUpdates(mLocationCallBack);
    }

    private void updateLocationResult(Location location){
        // Mock readings are dropped entirely, so the stored coordinate and the live data only
        // carry non-mock readings.
        if(location != null && !location.isFromMockProvider()) {
            // The address is cleared before the new coordinate is posted, so observers never pair
            // an old address with the new position. It stays null until the geocode for this
            // reading completes.
            mAddress = null;
            mLiveAddress.postValue(null);

            // Mock readings were filtered out above, so the mocked flag recorded here is false.
            // The timestamp is the reading time in epoch milliseconds.
            mLocationCoordinate = new LocationCoordinate(location.getLatitude(), location.getLongitude(), location.isFromMockProvider(), new Date(location.getTime()), "Google");
            mLiveLocationCoordinate.postValue(mLocationCoordinate);

            processGeoCoder();
        }
    }

    private void processGeoCoder(){
        AsyncTask.execute(() -> {
            // Reads the field when the task runs, not when it was queued. If a newer reading has
            // arrived by then, the newer coordinate is the one geocoded.
            LocationCoordinate locationCoordinate = mLocationCoordinate;
            if(locationCoordinate != null){
                updateGeolocationResult(locationCoordinate);
            }
        });
    }

    private void updateGeolocationResult(LocationCoordinate coordinate){
        String result;
        try{
            result = null;
            Geocoder geocoder = new Geocoder(mContext);
            try {
                // Asks for at most one result and keeps its first address line. A null or empty
                // list leaves the result null.
                List<Address> addresss = geocoder.getFromLocation(coordinate.getLatitude(), coordinate.getLongitude(), 1);
                if (addresss != null && addresss.size() > 0) {
                    result = addresss.get(0).getAddressLine(0);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Throwable innerException){
            mAddress = null;
            mLiveAddress.postValue(null);
            throw innerException;
        }
        mAddress = result;
        // postValue is used because this runs on a background thread.
        mLiveAddress.postValue(result);
    }

    /**
     * Returns null until the first non-mock reading arrives.
     */
    public LocationCoordinate getLocationCoordinate(){
        if(mLocationCoordinate == null){
            return null;
        }

        return mLocationCoordinate;
    }

    public Double getLatitude(){
        if(mLocationCoordinate == null){
            return null;
        }
        return mLocationCoordinate.getLatitude();
    }

    public Double getLongitude(){
        if(mLocationCoordinate == null){
            return null;
        }
        return mLocationCoordinate.getLongitude();
    }

    public String getAddress(){
        return mAddress;
    }

    public boolean isLocationValid(){
        if(mLocationCoordinate != null){
            long nowTime = new Date().getTime();
            long locationTime = mLocationCoordinate.getTimeStamp().getTime();

            // Valid only when the reading is strictly newer than now minus the validity window.
            // For example, with a 600000 ms window and now at 1000000, a reading at 500000 passes
            // (500000 > 400000), while a reading at exactly 400000 fails.
            return (locationTime > nowTime - mLocationValidity);
        }
        return false;
    }

    public boolean isMocked(){
        return mLocationCoordinate != null && mLocationCoordinate.isMocked();
    }

    public interface GoogleLocationUtilityListener {
        public void onGoogleLocationError();
    }
}

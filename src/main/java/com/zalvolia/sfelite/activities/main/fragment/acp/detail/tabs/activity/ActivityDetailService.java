/*
 * Holds one off-territory call together with its activity definition and photo record, and manages
 * that photo. The constructor loads the activity by the call's activity id and the photo by the
 * call's id. savePhoto stores a compressed copy of a captured image in the directory named by the
 * "SIGNATURE_STORAGE_OPTION" preference and records its path. deletePhoto removes both the record
 * and the file.
 */
package com.zalvolia.sfelite.activities.main.fragment.acp.detail.tabs.activity;

import android.content.Context;
import android.util.Log;

import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.object.OffTerritoryActivity;
import com.zalvolia.sfelite.object.OffTerritoryCall;
import com.zalvolia.sfelite.object.OffTerritoryPhoto;
import com.zalvolia.sfelite.utilities.FileUtils;
import com.zalvolia.sfelite.utilities.ImageUtility;
import com.zalvolia.sfelite.utilities.TimerUtil;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import java.io.File;

public class ActivityDetailService {

    private Context mContext;
    private OffTerritoryCall mActivityCall;
    private OffTerritoryActivity mActivity;
    private OffTerritoryPhoto mActivityPhoto;

    private PreferencesManager prefs;

    /**
     * Activity Detail Service constructor
     * @param context
     */
    public ActivityDetailService(Context context, OffTerritoryCall activityCall){
        mContext = context;
        mActivityCall = activityCall;

        initVariables();
    }

    private void initVariables(){
        prefs = PreferencesManager.getInstance(mContext);

        // Loaded only here, so replacing the call through setActivityCall keeps the old activity
        // and photo.
        mActivity = DataLayer.offTerritoryActivityLayer.get(mActivityCall.getOffTerritoryActivityId());

        mActivityPhoto = DataLayer.offTerritoryPhotoLayer.getByCallId(mActivityCall.getId());
    }

    /**
     * check if activity is editable
     * @return true if editable otherwise false
     */
    public boolean isEditable(){
        // Only status 15 counts as editable. Every other status makes the screen read-only.
        return mActivityCall.getStatus() == 15;
    }


    /**
     * Save photo taken by rep from camera
     * @param path
     * @return true if success otherwise false
     */
    public boolean savePhoto(String path){
        try{
            // The file name takes a timestamp to the second, in yyyyMMddHHmmss format. Two saves
            // in the same second therefore target the same name.
            String timestamp = TimerUtil.getInstance().getCurrentDate().getDate("yyyyMMddHHmmss");
            File file = new File(path);

            // save file
            FileUtils.copy(
                    ImageUtility.compressImage(
                            mContext,
                            file,
                            200),
                    new File( prefs.getString("SIGNATURE_STORAGE_OPTION"),
                              "off_territory_photo_"+timestamp)
            );

            // delete uncompressed version of file
            FileUtils.deleteFile(file.getAbsolutePath());

            // Rebuilt from the same directory and name as the copy target, so the existence check
            // below looks at the file just written.
            String photoPath = prefs.getString("SIGNATURE_STORAGE_OPTION")
                    + File.separator
                    + "off_territory_photo_"
                    + timestamp;

            // save photo details
            if(new File(photoPath).exists()){
                // Reuses the loaded record when there is one, so a retake passes the same object
                // to updateInsert with the new path. Status resets to 0.
                if(mActivityPhoto == null) mActivityPhoto = new OffTerritoryPhoto();

                mActivityPhoto.setOffTerritoryCallId(mActivityCall.getId());
                mActivityPhoto.setPath(photoPath);
                mActivityPhoto.setStatus(0);

                // A result of zero or less counts as a failure. The new file is deleted so no file
                // is left without a record, and the fragment then shows an alert.
                if( DataLayer.offTerritoryPhotoLayer.updateInsert(mActivityPhoto) <= 0){
                    Log.d(getClass().getSimpleName(),"Delete File");
                    FileUtils.deleteFile(new File(prefs.getString("SIGNATURE_STORAGE_OPTION")).getAbsolutePath()
                            + File.separator
                            + "off_territory_photo_"
                            + timestamp);

                    return false;
                }
            }

            return true;
        }catch (Exception e){
            e.printStackTrace();

            return false;
        }
    }

    /**
     * Delete photo details and photo file
     */
    public void deletePhoto(){
        // Needs a loaded photo. Clearing the field afterwards makes getActivityPhoto return null,
        // which is how loadPhoto knows to offer the camera again.
        DataLayer.offTerritoryPhotoLayer.deleteByCallId(mActivityPhoto.getOffTerritoryCallId());
        FileUtils.deleteFile(mActivityPhoto.getPath());

        mActivityPhoto = null;
    }

    // Getters and setters
    ///////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * @return {@link #mActivityCall}
     */
    public OffTerritoryCall getActivityCall(){return mActivityCall;}

    /**
     * @return {@link #mActivity}
     */
    public OffTerritoryActivity getActivity(){return mActivity;}

    /**
     *
     * @return {@link #mActivityPhoto}
     */
    public OffTerritoryPhoto getActivityPhoto(){return mActivityPhoto;}

    /**
     * Setter for {@link #mActivityCall}
     * @param activityCall
     */
    public void setActivityCall(OffTerritoryCall activityCall) {mActivityCall = activityCall;}
}

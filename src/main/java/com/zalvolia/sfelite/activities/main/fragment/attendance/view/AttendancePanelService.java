/*
 * Answers the panel's questions about one TimeLog: whether it has a recorded time, whether remarks
 * or a photo are still required, and whether a photo or signature exists. It works these out from
 * the log's fields, the data layer keyed by log id, and two settings read once in the constructor.
 * It also moves captured photo and signature files into folders named in preferences and records
 * the new name and path on the log. setTimeLog swaps the log, but the two settings are not read
 * again.
 */
package com.zalvolia.sfelite.activities.main.fragment.attendance.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zalvolia.sfelite.constants.SettingIdentifiersStrings;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.object.TimeLog;
import com.zalvolia.sfelite.object.TimeLogPhoto;
import com.zalvolia.sfelite.object.TimeLogSignature;
import com.zalvolia.sfelite.utilities.FileUtils;
import com.zalvolia.sfelite.utilities.TimerUtil;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import java.io.File;

public class AttendancePanelService {

    private PreferencesManager prefs;
    private Context mContext;

    /**
     * Set from the ATTENDANCE_REMARKS_REQUIRED and ATTENDANCE_PICTURE_REQUIRED settings ("1" is
     * required). While they stay false, the required checks return false.
     */
    private boolean isRemarksRequired = false;
    private boolean isPhotoRequired = false;

    private TimeLog mTimeLog;

    public AttendancePanelService(Context context, TimeLog timeLog) {
        mContext = context;
        mTimeLog = timeLog;

        prefs = PreferencesManager.getInstance(mContext);
        isRemarksRequired = "1".equals(DataLayer.setting.getValue(SettingIdentifiersStrings.ATTENDANCE_REMARKS_REQUIRED.name()));
        isPhotoRequired = "1".equals(DataLayer.setting.getValue(SettingIdentifiersStrings.ATTENDANCE_PICTURE_REQUIRED.name()));
    }

    public boolean isRemarksRequired() {
        // A non-empty remarks string clears the requirement even when the setting is on.
        return isRemarksRequired && (mTimeLog.getRemarks() == null || mTimeLog.getRemarks().isEmpty());
    }

    public boolean isPhotoRequired() {
        // Presence is checked through the data layer by log id, not through the log's own image
        // fields.
        return isPhotoRequired && !hasPhoto();
    }

    public boolean hasPhoto() {
        return DataLayer.timeLogLayer.hasImage(mTimeLog.getId());
    }

    public TimeLogPhoto getTimeLogPhoto() {
        return DataLayer.timeLogPhotoLayer.getPhotoByTimeLogId(mTimeLog.getId());
    }

    public TimeLogSignature getTimeLogSignature() {

        TimeLogSignature signature = DataLayer
                .timeLogSignatureLayer.getSignatureByTimeLogId(mTimeLog.getId());

        return signature;
    }

    /**
     * Returns null unless the log is saved (id above 0), has a photo row and the file exists.
     * BitmapFactory.decodeFile also returns null for a file it cannot decode.
     */
    public Bitmap getPhoto() {
        if (mTimeLog != null && mTimeLog.getId() > 0) {
            TimeLogPhoto photo = DataLayer.timeLogPhotoLayer.getPhotoByTimeLogId(mTimeLog.getId());

            if (photo != null) {
                File file = new File(photo.getLocalPath());
                if (file.exists()) {
                    return BitmapFactory.decodeFile(file.getAbsolutePath());
                }
            }
        }

        return null;
    }

    public boolean hasSignature() {
        return DataLayer.timeLogLayer.hasSignature(mTimeLog.getId());
    }

    public TimeLog getTimeLog() {
        return mTimeLog;
    }

    public void setTimeLog(TimeLog timeLog) {
        this.mTimeLog = timeLog;
    }

    public boolean hasTime() {
        // This is the test that moves the panel from capture mode to view mode.
        return mTimeLog != null && mTimeLog.getTime() != null && mTimeLog.getTime().length() > 0;
    }

    public boolean savePhoto(File file) {
        try {
            // The new name is "attendance_" plus a 14-digit yyyyMMddHHmmss timestamp, with no
            // extension.
            File imageFolder = new File(prefs.getString("ATTENDANCE_IMAGE_STORAGE_OPTION"));
            String fileName = "attendance_" + TimerUtil.getInstance().getCurrentDate().getDate("yyyyMMddHHmmss");
            File newFile = new File(imageFolder + File.separator + fileName);
            FileUtils.copy(file, newFile);
            // The captured file is deleted after the copy, and the catch deletes it too if copying
            // throws, so it is removed either way. The log fields are set only on success.
            FileUtils.deleteFile(file.getAbsolutePath());

            mTimeLog.setImageFilename(fileName);
            mTimeLog.setImagePath(newFile.getAbsolutePath());

            return true;
        } catch (Exception ex) {
            FileUtils.deleteFile(file.getAbsolutePath());
        }

        return false;
    }

    public boolean saveSignature(File file) {

        try {
            // get the name of the folder where to save the signature
            String signatureFolder = prefs.getString("SIGNATURE_STORAGE_OPTION");
            // Built like the photo name, with a "signature_" prefix and the same 14-digit
            // timestamp.
            String fileName = "signature_" + TimerUtil.getInstance().getCurrentDate().getDate("yyyyMMddHHmmss");
            File newFile = new File(signatureFolder, fileName);
            FileUtils.copy(file, newFile);
            FileUtils.deleteFile(file.getAbsolutePath());

            // Joins folder and name as a string, which points to the same location as newFile.
            String path = signatureFolder + File.separator + fileName;
            mTimeLog.setSignatureFilename(fileName);
            mTimeLog.setSignaturePath(path);

            return true;
        } catch (Exception ex) {
            FileUtils.deleteFile(file.getAbsolutePath());
        }

        return false;
    }
}

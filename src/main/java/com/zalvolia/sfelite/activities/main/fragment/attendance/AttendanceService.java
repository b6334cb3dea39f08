/*
 * Holds the current day's time-in and time-out TimeLog pair for the user named by the PMRNAME
 * preference, and writes all changes through DataLayer. The constructor loads today's time-in row,
 * attaches its photo and signature paths, and inserts rows that are missing. After that a time-in
 * log always exists, and a time-out log exists whenever a time-in row was found. The photo and
 * signature saves replace any earlier row and file and build an upload path. recordAttendance
 * stamps time, coordinates and batch header, and callers re-run initTimeLogs afterwards so the
 * time-out row picks up the time-in's batch header.
 */
package com.zalvolia.sfelite.activities.main.fragment.attendance;

import android.content.Context;

import com.zalvolia.sfelite.constants.SettingIdentifiersStrings;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.object.TimeLog;
import com.zalvolia.sfelite.object.TimeLogPhoto;
import com.zalvolia.sfelite.object.TimeLogSignature;
import com.zalvolia.sfelite.utilities.DateUtils;
import com.zalvolia.sfelite.utilities.FileUtils;
import com.zalvolia.sfelite.utilities.TimerUtil;
import com.zalvolia.sfelite.utilities.locations.LocationUtility;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import java.io.File;
import java.util.Locale;

public class AttendanceService {

    private Context mContext;
    private PreferencesManager mPrefs;
    /**
     * The two logs are linked only by the shared batch header.
     */
    private TimeLog timeInLog, timeOutLog;

    public AttendanceService(Context context) {
        this.mContext = context;
        initVariables();
        initTimeLogs();
    }

    private void initVariables() {
        mPrefs = PreferencesManager.getInstance(mContext);
    }

    // Log types: 1 = time in, 2 = time out
    public void initTimeLogs() {
        // Reuses any row already stored for today instead of inserting a new one each time the
        // dialog opens.
        timeInLog = DataLayer.timeLogLayer.getTimeLogByCurrentDate(getPMRName(), 0, 1);
        if (timeInLog != null) {
            initPhotoLog(timeInLog);
            initSignatureLog(timeInLog);
            // The time-out is found through the time-in's batch header. If none matches,
            // createTimeLog(2) inserts one that carries that header.
            timeOutLog = DataLayer.timeLogLayer.getTimeLogOutByBatchHeader(timeInLog.getBatchHeader());
            if (timeOutLog != null) {
                initPhotoLog(timeOutLog);
                initSignatureLog(timeOutLog);
            } else {
                createTimeLog(2);
            }
        } else {
            createTimeLog(1);
        }
    }

    public void resetTimeLog() {
        // Changes memory only; the new logs have no id until createTimeLog stores them.
        timeInLog = new TimeLog();
        timeOutLog = new TimeLog();
    }

    /**
     * Copies the stored local file paths onto the log so a panel can display the saved photo and
     * signature.
     */
    private void initPhotoLog(TimeLog log) {
        TimeLogPhoto timeLogPhoto = DataLayer.timeLogPhotoLayer.getPhotoByTimeLogId(log.getId());
        if (timeLogPhoto != null) {
            log.setImage(timeLogPhoto.getLocalPath());
        }
    }

    private void initSignatureLog(TimeLog log) {
        TimeLogSignature timeLogSignature = DataLayer.timeLogSignatureLayer.getSignatureByTimeLogId(log.getId());
        if (timeLogSignature != null) {
            log.setSignaturePath(timeLogSignature.getLocalPath());
        }
    }

    /**
     * Reuses the in-memory log of that type when one exists, otherwise builds a new one. The id
     * that add returns then replaces the log's id.
     */
    public void createTimeLog(int logType) {
        TimeLog log = null;
        switch (logType) {
            case 1:
                log = timeInLog == null ? new TimeLog() : timeInLog;
                break;
            case 2:
                log = timeOutLog == null ? new TimeLog() : timeOutLog;
                // Requires a time-in log; initTimeLogs calls this only after one was found.
                log.setBatchHeader(timeInLog.getBatchHeader());
                break;
        }

        log.setUser(getPMRName());
        log.setInstitutionId(0);
        log.setLogType(logType);
        log.setId(DataLayer.timeLogLayer.add(log));
        if (logType == 1) {
            timeInLog = log;
        } else {
            timeOutLog = log;
        }
    }

    public void savePhoto(final TimeLog log) {
        // Any earlier photo row for this log is deleted along with its local file, so that the new
        // capture replaces it.
        TimeLogPhoto record = DataLayer.timeLogPhotoLayer.getPhotoByTimeLogId(log.getId());
        if (record != null) {
            DataLayer.timeLogPhotoLayer.delete(log.getId());
            FileUtils.deleteFile(record.getLocalPath());
        }

        TimeLogPhoto timeLogPhoto = new TimeLogPhoto();
        timeLogPhoto.setTimeLogIdRef(log.getId());
        timeLogPhoto.setFilename(log.getImageFilename());
        timeLogPhoto.setLocalPath(log.getImagePath());
        timeLogPhoto.setModifiedDate(TimerUtil.getInstance().getCurrentDate().getDate("yyyy-MM-dd HH:mm:ss"));
        final String CLIENT_NAME = DataLayer.setting.getValue(SettingIdentifiersStrings.CLIENT_NAME.name()).toUpperCase(Locale.US);
        final String DIR_ATTENDANCE = "Attendance";
        final String USERNAME = PreferencesManager.getInstance(mContext).getString("USERNAME").toUpperCase(Locale.US);
        final String DIR_IMAGES = "Images";
        final String PHOTO_EXTENSION = ".jpg";
        // The upload path is built from upper-cased parts. For example, client name "demo" and
        // username "jdoe" on Android give "DEMO/Attendance/JDOE/Images/" followed by the filename
        // and ".jpg".
        final String PHOTO_SERVER_PATH = CLIENT_NAME + File.separator + DIR_ATTENDANCE + File.separator + USERNAME + File.separator + DIR_IMAGES + File.separator + timeLogPhoto.getFilename() + PHOTO_EXTENSION;
        timeLogPhoto.setPath(PHOTO_SERVER_PATH);
        DataLayer.timeLogPhotoLayer.add(timeLogPhoto);
    }

    public void saveSignature(final TimeLog log) {
        TimeLogSignature timeLogSignature = DataLayer.timeLogSignatureLayer.getSignatureByTimeLogId(log.getId());
        if (timeLogSignature != null) {
            DataLayer.timeLogSignatureLayer.delete(log.getId());
            FileUtils.deleteFile(timeLogSignature.getLocalPath());
        }

        TimeLogSignature record = new TimeLogSignature();
        record.setTimeLogIdRef(log.getId());
        record.setFilename(log.getSignatureFilename());
        record.setLocalPath(log.getSignaturePath());
        record.setModifiedDate(TimerUtil.getInstance().getCurrentDate().getDate("yyyy-MM-dd HH:mm:ss"));
        final String CLIENT_NAME = DataLayer.setting.getValue(SettingIdentifiersStrings.CLIENT_NAME.name()).toUpperCase(Locale.US);
        final String DIR_ATTENDANCE = "Attendance";
        final String USERNAME = PreferencesManager.getInstance(mContext).getString("USERNAME").toUpperCase(Locale.US);
        final String DIR_SIGNATURES = "Signatures";
        final String PHOTO_EXTENSION = ".jpg";
        // Same layout as the photo path, but under "Signatures" and named from the log's signature
        // filename.
        final String PHOTO_SERVER_PATH = CLIENT_NAME + File.separator + DIR_ATTENDANCE + File.separator + USERNAME + File.separator + DIR_SIGNATURES + File.separator + log.getSignatureFilename() + PHOTO_EXTENSION;
        record.setPath(PHOTO_SERVER_PATH);
        DataLayer.timeLogSignatureLayer.add(record);
    }

    public void saveRemarks(TimeLog log) {
        DataLayer.timeLogLayer.updateRemarks(log.getId(), log.getRemarks());
    }

    /**
     * A log type other than 1 or 2 leaves log null, and then nothing is written.
     */
    public void recordAttendance(int logType) {
        TimeLog log = null;
        switch (logType) {
            case 1:
                log = timeInLog;
                break;
            case 2:
                log = timeOutLog;
                break;
        }

        if (log != null) {
            log.setTime(TimerUtil.getInstance().getCurrentDate().getDate("yyyy-MM-dd HH:mm:ss"));
            String batchHeader = "";

            switch (logType) {
                case 1:
                    // A time-in gets a fresh batch id built from the time just stamped; a time-out
                    // reuses the time-in's header, which pairs the two rows.
                    batchHeader = createBatchId(log);
                    break;
                case 2:
                    batchHeader = timeInLog.getBatchHeader();
            }
            // Takes the coordinates from LocationUtility at the moment of recording.
            log.setLatitude(String.valueOf(LocationUtility.getInstance().getLocationCoordinate().getLatitude()));
            log.setLongitude(String.valueOf(LocationUtility.getInstance().getLocationCoordinate().getLongitude()));
            log.setBatchHeader(batchHeader);
            DataLayer.timeLogLayer.updateTimeLogRecord(log);
        }
    }

    private String createBatchId(TimeLog log) {
        final String USERNAME = mPrefs.getString("USERNAME");
        final String DEVICE_ID = mPrefs.getString("DEVICE_ID");
        // Reformats the stamped time into a digits-only pattern, so the id is username, then
        // device id, then those digits. The id changes for the same user and device whenever the
        // recorded second differs.
        final String DATE_PRINTED = DateUtils.convertToString(log.getTime(), "yyyy-MM-dd HH:mm:ss", "yyyyMMddHHmmssSSS");
        return USERNAME + DEVICE_ID + DATE_PRINTED;
    }

    public boolean hasUnsentTimeLogs() {
        return DataLayer.timeLogLayer.hasUnsentAttendanceRecords();
    }

    public boolean hasTimeIn() {
        // Depends on the log having a non-empty time, which recordAttendance sets, not on the row
        // merely existing.
        return timeInLog != null && timeInLog.getTime() != null && timeInLog.getTime().length() > 0;
    }

    public boolean hasTimeOut() {
        return timeOutLog != null && timeOutLog.getTime() != null && timeOutLog.getTime().length() > 0;
    }

    public String getPMRName() {
        return mPrefs.getString("PMRNAME");
    }

    public TimeLog getTimeInLog() {
        return timeInLog;
    }

    public TimeLog getTimeOutLog() {
        return timeOutLog;
    }

}

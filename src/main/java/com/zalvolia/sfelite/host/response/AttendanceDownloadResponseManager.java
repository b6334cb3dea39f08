/*
 * Copies attendance logs from a server response into local storage on a worker thread. It splits
 * tag "AT01" into rows and stores each as a TimeLog. When a row names files, it also adds
 * signature and photo records that point at both a local path and a server-side path. Progress
 * goes to the Handler as Progress objects: arg1 4 at start, 1 after every row, 3 at the end of a
 * normal or "__EMPTY__" run, and 2 otherwise. The response must be set before start, and run makes
 * a single pass because the finally block clears isAlive.
 */
package com.zalvolia.sfelite.host.response;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zalvolia.sfelite.R;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.object.TimeLog;
import com.zalvolia.sfelite.object.TimeLogPhoto;
import com.zalvolia.sfelite.object.TimeLogSignature;
import com.zalvolia.sfelite.object.utility.Progress;
import com.zalvolia.sfelite.utilities.TimerUtil;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import java.io.File;
import java.util.Hashtable;
import java.util.Locale;

public class AttendanceDownloadResponseManager extends ResponseData implements Runnable {
    private Handler handler;
    /**
     * Cleared in the finally block of insertAttendance, which ends the run loop after one pass.
     */
    private boolean isAlive = false;
    private Thread runner = null;
    private Context context;
    private PreferencesManager prefs;

    public AttendanceDownloadResponseManager(Context c, Handler h) {
        this.handler = h;
        context = c;
        prefs = PreferencesManager.getInstance(c);
    }

    public void start() {
        this.isAlive = true;
        this.runner = new Thread(this);
        this.runner.start();
    }

    public void run() {
        while (this.isAlive) {
            this.insertAttendance();
        }
    }

    private void insertAttendance() {
        try {
            this.parseResponse(this.getResponse());
            if (this.getResponseCode() != null) {
                int nResponseCode = Integer.valueOf(this.getResponseCode());
                switch (nResponseCode) {
                    case 1:
                        this.updateProgress(4, null, 0, 0);
                        String sResponse = this.getValue("AT01");
                        if (sResponse != null) {
                            // Rows are separated by '|' and fields by '^'. An empty "AT01" value
                            // still yields one empty row; parsing its field 0 throws, and the run
                            // ends with a 2 message.
                            String[] vAttendance = sResponse.split("\\|");
                            for (int i = 0; i < vAttendance.length; i++) {
                                // The -1 limit keeps trailing empty fields, so a row ending in
                                // "^^" still has entries at 5 and 6, read as empty strings. A row
                                // with fewer than nine fields throws
                                // ArrayIndexOutOfBoundsException, which aborts the remaining rows
                                // while earlier rows stay stored.
                                String[] vAttRow = vAttendance[i].split("\\^", -1);

                                TimeLog timeLog = new TimeLog();
                                // The user comes from the PMRNAME preference, not from the row;
                                // the institution id is always 0 and the status always 1.
                                timeLog.setUser(prefs.getString("PMRNAME"));
                                timeLog.setLogType(Integer.parseInt(vAttRow[0]));
                                timeLog.setTime(vAttRow[1]);
                                timeLog.setLongitude(vAttRow[2]);
                                timeLog.setLatitude(vAttRow[3]);
                                timeLog.setRemarks(vAttRow[4]);
                                timeLog.setInstitutionId(0L);
                                timeLog.setBatchHeader(vAttRow[8]);
                                timeLog.setStatus(1);

                                long timeLogId = DataLayer.timeLogLayer.insertUpdate(timeLog);
                                // Attachments are written only when insertUpdate returns a
                                // positive id, which they reference after a cast to int.
                                if(timeLogId > 0) {
                                    String signatureFileName = vAttRow[5];
                                    if (signatureFileName.length() > 0) {

                                        // The local path is the SIGNATURE_STORAGE_OPTION
                                        // preference joined to the file name; with '/' as
                                        // separator, a preference "sig" and file "a.png" give
                                        // "sig/a.png".
                                        String atteSignatureLocalPath = prefs.getString("SIGNATURE_STORAGE_OPTION") +
                                                File.separator + signatureFileName;

                                        // The server path uses setting 19 and the USERNAME
                                        // preference, both upper-cased with Locale.US, while the
                                        // file name keeps its case; setting "root", user "u1" and
                                        // file "a.png" give "ROOT/Attendance/U1/Signatures/a.png".
                                        String atteSignaturePath = DataLayer.setting.getValue(19L).toUpperCase(Locale.US) + File.separator
                                                + "Attendance" + File.separator + prefs.getString("USERNAME").toUpperCase(Locale.US) +
                                                File.separator + "Signatures" + File.separator + signatureFileName;

                                        TimeLogSignature attSignat = new TimeLogSignature();
                                        attSignat.setTimeLogIdRef((int) timeLogId);
                                        attSignat.setFilename(signatureFileName);
                                        attSignat.setPath(atteSignaturePath);
                                        attSignat.setLocalPath(atteSignatureLocalPath);
                                        // Records are created with sent and status both 1 and the
                                        // current TimerUtil time formatted as "yyyy-MM-dd
                                        // HH:mm:ss".
                                        attSignat.setSent(1);
                                        attSignat.setStatus(1);
                                        attSignat.setModifiedDate(TimerUtil.getInstance().getCurrentDate().getDate("yyyy-MM-dd HH:mm:ss"));
                                        DataLayer.timeLogSignatureLayer.add(attSignat);
                                    }

                                    String photoFileName = vAttRow[6];
                                    if (photoFileName.length() > 0) {
                                        String sIPadPath = DataLayer.setting.getValue(19L);
                                        String atteImageLocalPath = prefs.getString("ATTENDANCE_IMAGE_STORAGE_OPTION") + File.separator + photoFileName;
                                        // Same layout as the signature path, but with "Images",
                                        // and with the ATTENDANCE_IMAGE_STORAGE_OPTION preference
                                        // for the local copy.
                                        String atteImagePath = sIPadPath.toUpperCase(Locale.US) + File.separator +
                                                "Attendance" + File.separator + prefs.getString("USERNAME").toUpperCase(Locale.US) +
                                                File.separator + "Images" + File.separator + photoFileName;

                                        TimeLogPhoto timeLogPhoto = new TimeLogPhoto();
                                        timeLogPhoto.setTimeLogIdRef((int) timeLogId);
                                        timeLogPhoto.setFilename(photoFileName);
                                        timeLogPhoto.setPath(atteImagePath);
                                        timeLogPhoto.setLocalPath(atteImageLocalPath);
                                        timeLogPhoto.setSent(1);
                                        timeLogPhoto.setStatus(1);
                                        timeLogPhoto.setModifiedDate(TimerUtil.getInstance().getCurrentDate().getDate("yyyy-MM-dd HH:mm:ss"));
                                        DataLayer.timeLogPhotoLayer.add(timeLogPhoto);
                                    }
                                }
                                String sMsg = context.getString(R.string.attendance_download_message);
                                // Sent after every row, including rows whose insert returned no
                                // id.
                                this.updateProgress(1, sMsg, vAttendance.length, (i + 1));
                            }
                        }
                        this.updateProgress(3, null, 0, 0);
                        break;
                    case 0:
                        if (this.getResponseMessage() != null && this.getResponseMessage().equalsIgnoreCase("__EMPTY__")) {
                            this.updateProgress(3, null, 0, 0);
                        } else {
                            this.updateProgress(2, null, 0, 0);
                        }
                        break;
                    default:
                        this.updateProgress(2, null, 0, 0);
                }
            } else {
                this.updateProgress(2, null, 0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.updateProgress(2, null, 0, 0);
        } finally {
            this.isAlive = false;
        }
    }

    /**
     * Posts a Progress carrying the message, max and position, with the code in arg1.
     */
    private void updateProgress(int nMsgId, String sMessage, int nMax, int nProgress) {
        Progress progress = new Progress();
        progress.setMessage(sMessage);
        progress.setMax(nMax);
        progress.setProgress(nProgress);

        Message handlerMsg = handler.obtainMessage();
        handlerMsg.arg1 = nMsgId;
        handlerMsg.obj = progress;
        handler.sendMessage(handlerMsg);
    }

    /**
     * Supplies the tag table directly; parseResponse on a null response fails inside its own
     * catch, so these entries remain for insertAttendance.
     */
    public void setMockData(Hashtable<String, String> mockData){
        this.data = mockData;
    }
}

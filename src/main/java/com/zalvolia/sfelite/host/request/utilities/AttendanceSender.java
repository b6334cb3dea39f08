/*
 * Uploads every unsent attendance time log to the host, one request at a time, on a dedicated
 * worker thread. start first turns each stored TimeLog into an AttendanceUploadRequest with a
 * caret-joined detail string and an optional base64 signature and photo, then starts the worker.
 * The worker's run prepares a looper, sends the head of the queue and blocks in Looper.loop. Each
 * successful reply marks that record as sent in three layers, drops it from the queue and sends
 * the next; a failure or an empty queue ends the run. Outcomes reach the notifier through
 * ProgressUpdater posted to the shared static handler, and FAIL or SUCCESS also quits the worker's
 * looper.
 */
package com.zalvolia.sfelite.host.request.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.zalvolia.sfelite.R;
import com.zalvolia.sfelite.constants.Events;
import com.zalvolia.sfelite.constants.SettingIdentifiersStrings;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.host.data.URL;
import com.zalvolia.sfelite.host.request.AttendanceUploadRequest;
import com.zalvolia.sfelite.host.response.ResponseData;
import com.zalvolia.sfelite.host.utilities.interfaces.old.RequestData;
import com.zalvolia.sfelite.host.utilities.interfaces.old.RequestDataOwner;
import com.zalvolia.sfelite.host.utilities.utility.old.HttpPostHandler;
import com.zalvolia.sfelite.object.TimeLog;
import com.zalvolia.sfelite.object.utility.Progress;
import com.zalvolia.sfelite.utilities.FlagHelper;
import com.zalvolia.sfelite.utilities.ImageUtility;
import com.zalvolia.sfelite.utilities.Notifier;
import com.zalvolia.sfelite.utilities.UserUtil;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import cz.msebera.android.httpclient.HttpResponse;

import java.util.ArrayList;

public class AttendanceSender implements RequestDataOwner, Runnable {
    /**
     * Created when the class is initialised, so it is bound to the looper of the thread that first
     * loads AttendanceSender and is shared by all instances.
     */
    public static Handler handler = new Handler();
    private boolean isAlive;
    private Thread runner;
    private Context context;
    private Notifier notifier;
    private PreferencesManager prefs;
    /**
     * volatile because run writes it on the worker thread and updateProgress reads it, which
     * callbacks can call from other threads.
     */
    private volatile Looper looper;

    /**
     * Used as a FIFO queue: index 0 is the request in flight, and it is removed only after the
     * host accepts it.
     */
    private ArrayList<AttendanceUploadRequest> attendanceUploadRequests;
    /**
     * Overwritten for each time log in fetchAllAttendanceDetails, so after the loop these hold the
     * last log's paths.
     */
    private String signaturePath;
    private String imagePath;

    public AttendanceSender(Context context, Notifier notifier) {
        this.context = context;
        this.notifier = notifier;
        this.isAlive = false;
        this.runner = null;

        this.prefs = PreferencesManager.getInstance(context);
    }

    /**
     * The queue is built on the calling thread before the worker starts, so the worker reads the
     * finished list.
     */
    public void start() {
        fetchAllAttendanceDetails();
        isAlive = true;
        runner = new Thread(this);
        runner.start();
    }

    @Override
    public void run() {
        Looper.prepare();
        looper = Looper.myLooper();

        // Each pass sends the queue head and blocks in Looper.loop until updateProgress quits the
        // looper on FAIL or SUCCESS; isAlive is false by then, so the loop ends.
        while (isAlive) {
            sendAll();
            Looper.loop();
        }

        Looper.myLooper().quit();
    }

    private void fetchAllAttendanceDetails() {
        try {
            ArrayList<TimeLog> timeLogs = DataLayer.timeLogLayer.getAllUnsentAttendanceLogs();

            // A null result leaves the queue as it was, and sendAll then reports SUCCESS if the
            // queue is null or empty.
            if(timeLogs != null) {
                attendanceUploadRequests = new ArrayList<>();

                URL url;
                for(TimeLog timeLog : timeLogs) {
                    signaturePath = timeLog.getSignaturePath();

                    AttendanceUploadRequest request = new AttendanceUploadRequest(this);
                    request.setRecordId(String.valueOf(timeLog.getId()));
                    request.setUserName(prefs.getString("USERNAME"));
                    request.setDeviceId(prefs.getString("DEVICE_ID"));

                    url = URL.getInstance(context);
                    request.setHostURL(url.attendance);

                    // Fields are joined with "^" in a fixed order: log type, time, longitude,
                    // latitude, remarks, signature filename, image filename, institution id, batch
                    // header, the source flag and a literal 0, which makes eleven fields.
                    StringBuilder attendanceDetails = new StringBuilder();
                    attendanceDetails.append(timeLog.getLogType());
                    attendanceDetails.append("^");
                    attendanceDetails.append(timeLog.getTime());
                    attendanceDetails.append("^");
                    attendanceDetails.append(timeLog.getLongitude());
                    attendanceDetails.append("^");
                    attendanceDetails.append(timeLog.getLatitude());
                    attendanceDetails.append("^");
                    attendanceDetails.append(timeLog.getRemarks());
                    attendanceDetails.append("^");
                    attendanceDetails.append(timeLog.getSignatureFilename());
                    attendanceDetails.append("^");
                    attendanceDetails.append(timeLog.getImageFilename());
                    attendanceDetails.append("^");
                    attendanceDetails.append(timeLog.getInstitutionId());
                    attendanceDetails.append("^");
                    attendanceDetails.append(timeLog.getBatchHeader());
                    attendanceDetails.append("^");
                    // The flag becomes "1" or "0" from the integer value of the setting. A
                    // non-integer falls back to "0", so the field count stays the same.
                    try {
                        attendanceDetails.append(
                                FlagHelper.parseBoolean(
                                        Integer.parseInt(DataLayer.setting.getValue(SettingIdentifiersStrings.USE_JELYTIME_SOURCE.name()))) ? "1" :"0");
                        attendanceDetails.append("^");
                    } catch(NumberFormatException e) {
                        attendanceDetails.append("0");
                        attendanceDetails.append("^");
                    }
                    attendanceDetails.append(0);
                    request.setAttendanceDetails(attendanceDetails.toString());

                    // The signature is attached only when the file decodes to a bitmap; otherwise
                    // neither the signature image nor its filename is set on the request.
                    Bitmap signatureBitmap = BitmapFactory.decodeFile(signaturePath);
                    if(signatureBitmap != null) {
                        request.setSignatureImage(ImageUtility.convertBitmapToBase64(signatureBitmap));
                        request.setSignatureFilename(timeLog.getSignatureFilename());
                    }
                    // The photo fields are set in every case: to base64 and the stored filename
                    // when the path is non-empty and decodes, otherwise both to empty strings.
                    if(timeLog.getImagePath() != null && !timeLog.getImagePath().isEmpty()) {
                        imagePath = timeLog.getImagePath();
                        Bitmap imageBitmap = BitmapFactory.decodeFile(imagePath);
                        if(imageBitmap != null) {
                            request.setImage(ImageUtility.convertBitmapToBase64(imageBitmap));
                            request.setImageFilename(timeLog.getImageFilename());
                        } else {
                            request.setImage("");
                            request.setImageFilename("");
                        }
                    } else {
                        request.setImage("");
                        request.setImageFilename("");
                    }

                    attendanceUploadRequests.add(request);
                }
            }
        } catch(Exception e) {
            // Any exception while building stops the whole batch and reports FAIL.
            updateProgress(
                    Events.FAIL,
                    context.getString(R.string.send_attendance_failed),
                    0, 0);
            isAlive = false;
        }
    }

    private void sendAll() {
        // Only the head is sent here; the next request goes out from handleRequestSent after the
        // host accepts this one, so requests are sent one after another.
        if (attendanceUploadRequests != null && attendanceUploadRequests.size() > 0) {
            HttpPostHandler.getInstance().sendRequest(
                    attendanceUploadRequests.get(0),
                    UserUtil.getInstance().getUserData());
        }
        else {
            // With nothing to send, SUCCESS is reported at once, which also quits the looper and
            // ends the run.
            updateProgress(
                    Events.SUCCESS,
                    null,
                    0, 0);
            isAlive = false;
        }
    }

    @Override
    public void handleRequestSent(HttpResponse response) {
        ResponseData responseData = new ResponseData();
        responseData.parseResponse(response);

        try{
            if (responseData.getResponseCode() != null) {
                // Code 0 is reported as FAIL with the host's message, 1 advances the queue, and
                // any other or missing code is a plain FAIL.
                int result = Integer.valueOf(responseData.getResponseCode());
                switch(result) {
                    case 0:
                        String message = context.getString(R.string.send_attendance_failed);
                        if(responseData.getResponseMessage() != null) {
                            // With a host message present, the text becomes the failure string, a
                            // space, then that message.
                            message += " " + responseData.getResponseMessage();
                        }
                        updateProgress(Events.FAIL, message, 0, 0);
                        break;
                    case 1:
                        // The head request's record id is the log's id, so the log and its
                        // signature and photo rows are all marked by the same key.
                        String recordId = attendanceUploadRequests.get(0).getRecordId();
                        DataLayer.timeLogLayer.updateStatus(recordId);
                        DataLayer.timeLogSignatureLayer.updateStatus(recordId);
                        DataLayer.timeLogPhotoLayer.updateStatus(recordId);

                        // The head is dropped only after the status updates; with three queued
                        // requests, the first accept leaves two and sends the next, and the third
                        // accept empties the list and reports SUCCESS.
                        attendanceUploadRequests.remove(0);
                        if (attendanceUploadRequests.size() > 0) {
                            sendAll();
                        }
                        else {
                            isAlive = false;
                            updateProgress(
                                Events.SUCCESS,
                                null,
                                0, 0);
                        }
                        break;
                    default:
                        updateProgress(
                                Events.FAIL,
                                context.getString(R.string.send_attendance_failed),
                                0, 0);
                        break;
                }
            }
            else {
                updateProgress(
                        Events.FAIL,
                        context.getString(R.string.send_attendance_failed),
                        0, 0);
            }
        }
        catch(Exception e) {
            // Any exception, including a failed integer parse of the response code, ends the run
            // with FAIL.
            e.printStackTrace();
            updateProgress(
                    Events.FAIL,
                    context.getString(R.string.send_attendance_failed),
                    0, 0);
            isAlive = false;
        }
    }

    @Override
    public void handleRequestFailed(Exception e, RequestData requestData) {
        // A transport failure ends the whole run; logs not yet accepted keep their unsent status
        // and stay in the queue.
        updateProgress(
                Events.FAIL,
                context.getString(R.string.send_attendance_failed),
                0, 0);
        isAlive = false;
    }

    @Override
    public void handleMockResponse(Object response) {

    }

    /**
     * max and currentProgress are 0 in every shown call; the Progress object mainly carries the
     * message to ProgressUpdater on the handler's thread.
     */
    private void updateProgress(Events event, final String message, int max, int currentProgress) {
        final Progress progress = new Progress();
        progress.setMessage(message);
        progress.setMax(max);
        progress.setProgress(currentProgress);
        boolean success = handler.post(new ProgressUpdater(notifier, event, progress));

        // post() returns false when the target looper is exiting, and no further progress can be
        // delivered. FAIL and SUCCESS end the run, so the worker's looper is quit as well.
        if(success == false || event == Events.FAIL || event == Events.SUCCESS) {
            isAlive = false;
            if (looper != null) {
                looper.quit();
            }
        }
    }

    /**
     * Runs on the static handler's looper and forwards the event to the notifier, skipping the
     * call when notifier is null.
     */
    private class ProgressUpdater implements Runnable {
        private Notifier notifier;
        private Events event;
        private Progress progress;

        public ProgressUpdater(Notifier notifier, Events event, Progress progress) {
            this.notifier = notifier;
            this.event = event;
            this.progress = progress;
        }

        @Override
        public void run() {
            // FAIL and SUCCESS pass only the message (null for every shown SUCCESS), PROGRESS
            // passes the whole Progress, and events not listed here notify nothing.
            switch(event) {
                case START:
                    if(notifier != null) {
                        notifier.notifyActivity(event);
                    }
                    break;
                case PROGRESS:
                    if(notifier != null) {
                        notifier.notifyActivity(event, progress);
                    }
                    break;
                case FAIL:
                    if(notifier != null) {
                        notifier.notifyActivity(event, progress.getMessage());
                    }
                    break;
                case SUCCESS:
                    if(notifier != null) {
                        notifier.notifyActivity(event, progress.getMessage());
                    }
                    break;
            }
        }
    }
}

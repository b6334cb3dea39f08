/*
 * Sends off-territory photos to the host, either the one unsent photo for a single call or every
 * unsent photo in turn, and reports START, PROGRESS, SUCCESS and FAIL events to a Notifier. Each
 * run gets its own worker thread, which prepares a Looper and blocks in Looper.loop() until
 * updateProgress quits it on a final event. A photo goes out as a base64 POST or as a multipart
 * upload, chosen by setting 53 at send time. The request handlers report back through
 * handleRequestSent or handleRequestFailed. In batch mode each of those callbacks starts the next
 * photo, so the photos go out one after another. The mode, the current index and the fail count
 * are shared between the worker and those callbacks.
 */
package com.zalvolia.sfelite.host.request.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zalvolia.sfelite.R;
import com.zalvolia.sfelite.constants.Events;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.host.data.URL;
import com.zalvolia.sfelite.host.request.MultiPartSignatureRequest;
import com.zalvolia.sfelite.host.request.SignatureSendRequest;
import com.zalvolia.sfelite.host.response.ResponseData;
import com.zalvolia.sfelite.host.utilities.interfaces.old.RequestData;
import com.zalvolia.sfelite.host.utilities.interfaces.old.RequestDataOwner;
import com.zalvolia.sfelite.host.utilities.utility.old.HttpMultipartPostHandler;
import com.zalvolia.sfelite.host.utilities.utility.old.HttpPostHandler;
import com.zalvolia.sfelite.object.OffTerritoryPhoto;
import com.zalvolia.sfelite.object.utility.FileAttachment;
import com.zalvolia.sfelite.object.utility.Progress;
import com.zalvolia.sfelite.utilities.ImageUtility;
import com.zalvolia.sfelite.utilities.Notifier;
import com.zalvolia.sfelite.utilities.TimerUtil;
import com.zalvolia.sfelite.utilities.UserUtil;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import cz.msebera.android.httpclient.HttpResponse;

import java.io.File;
import java.util.ArrayList;

/**
 * Acts as the callback owner for its own requests and as the Runnable for its worker thread, so
 * each instance tracks one run at a time through its mutable fields.
 */
public final class OffTerritoryPhotoSender implements RequestDataOwner, Runnable {

    /**
     * Mode values read by run() and by both callback dispatchers to choose the single or batch
     * handling.
     */
    private static final int SINGLE = 1;
    private static final int BATCH = 2;

    private String imei;
    private Context context;
    private Notifier notifier;
    /**
     * Stays true while a run is in progress; cleared by every final event and checked by run()
     * after Looper.loop() returns.
     */
    private boolean isAlive;
    private PreferencesManager prefs;
    private ResponseData mockResponseData = null;
    private String username = null;
    private String deviceId = null;
    private Thread runner = null;
    /**
     * The worker thread's looper, kept so updateProgress can quit it from whatever thread delivers
     * the final event.
     */
    private Looper looper = null;
    /**
     * Created when the class loads, so it is bound to the looper of the thread that loaded the
     * class; ProgressUpdater tasks run there, not on the worker thread.
     */
    public static Handler handler = new Handler();
    private int mode;
    private long callId;
    private OffTerritoryPhoto unsentPhoto;
    private ArrayList<OffTerritoryPhoto> unsentPhotos;
    /**
     * Batch position, starting at -1 so the first increment in sendSignatures selects index 0.
     */
    private int currentIndex;
    /**
     * Number of batch photos that did not reach response code 1; it decides between FAIL and
     * SUCCESS at the end of a batch.
     */
    private int failCount;

    public OffTerritoryPhotoSender(Context context, Notifier notifier) {
        super();

        this.context = context;
        this.notifier = notifier;

        this.isAlive = false;
        this.runner = null;
        this.prefs = PreferencesManager.getInstance(context);
        // The device code is used as the IMEI field unless it is the empty string, in which case
        // the username stands in for it.
        this.imei = (prefs.getString("DEVICE_CODE").equalsIgnoreCase("")
            ? prefs.getString("USERNAME")
            : prefs.getString("DEVICE_CODE"));
    }

    /**
     * Sets the mode before start() so run() takes the single-photo branch. A second call while a
     * run is active would overwrite mode and callId, which are shared with the callbacks.
     */
    public void send(long callId) {
        this.mode = SINGLE;
        this.callId = callId;

        start();
    }

    public void sendAll() {
        Log.d(getClass().getSimpleName(), "sendAll()");
        this.mode = BATCH;

        start();
    }

    /**
     * Each call creates a new thread; the instance fields are not reset here, so the send methods
     * set their own state.
     */
    private void start() {
        Log.d(getClass().getSimpleName(), "start()");
        this.isAlive = true;
        this.runner = new Thread(this);
        runner.start();
    }

    @Override
    public void run() {
        Log.d(getClass().getSimpleName(), "run()");

        // The worker needs its own looper so Looper.loop() can block the thread until a final
        // event calls quit().
        Looper.prepare();
        looper = Looper.myLooper();
        // One dispatch per pass, then the thread blocks in Looper.loop(); the loop exits once
        // isAlive is false after the looper has been quit.
        while (isAlive) {
            switch (mode) {
                case SINGLE:
                    sendSignature();
                    break;

                case BATCH:
                    Log.d(getClass().getSimpleName(), "entered BATCH mode");
                    fetchUnsentSignatures();
                    break;
            }

            Looper.loop();
        }
        // Runs after the looper was already quit by updateProgress; a second quit has no further
        // effect.
        Looper.myLooper().quit();
    }

    private void sendSignature() {
        // Having no unsent photo for the call counts as success, so the caller is told SUCCESS
        // without any request being made.
        unsentPhoto = DataLayer.offTerritoryPhotoLayer.getUnsentPhotoForCallId(callId);

        if (unsentPhoto == null) {
            updateProgress(Events.SUCCESS, null, 0, 0);
            isAlive = false;

            return;
        }

        // Username and device id are read at send time, so a changed preference takes effect on
        // the next send.
        username = prefs.getString("USERNAME");
        deviceId = prefs.getString("DEVICE_ID");
        updateProgress(Events.START, null, 0, 0);

        int sendMethod;

        // Setting 53: 0 sends the photo as base64, anything else as a multipart upload
        try {
            sendMethod = Integer.valueOf(DataLayer.setting.getValue(53L));

        } catch (Exception e) {
            e.printStackTrace();
            sendMethod = 1;
        }

        // A missing or non-numeric setting falls back to 1 in the catch above, which selects the
        // multipart upload.
        if (sendMethod == 0) {
            SignatureSendRequest request = new SignatureSendRequest(this);
            // decodeFile returns null for a missing or undecodable file, which fails like a send.
            Bitmap bmp = BitmapFactory.decodeFile(unsentPhoto.getPath());
            if (bmp == null) { handleRequestFailedSingle(null, request); return; }
            String encoded = ImageUtility.convertBitmapToBase64(bmp);
            // The file name is the text after the last separator, e.g. "/photos/p1.jpg" gives
            // "p1.jpg"; with no separator lastIndexOf returns -1 and the whole path is kept.
            String fileName = unsentPhoto.getPath().substring(unsentPhoto.getPath().lastIndexOf(File.separator) + 1);

            request.setDeviceId(deviceId);
            request.setSignatureImage(encoded);
            // The data field is a timestamp and the username joined by "^", e.g.
            // "20240101093000^jdoe" for that time and user.
            request.setSignatureData(TimerUtil.getInstance().getCurrentDate().getDate("yyyyMMddHHmmss") + "^" + username);
            request.setSignatureMapping(unsentPhoto.serialize() + "^" + fileName);
            request.setSignaturePicFlag("5");
            request.setSignatureFilename(fileName);

            request.setUserName(prefs.getString("USERNAME"));
            request.setImei(imei);
            request.setHostURL(URL.getInstance(context).signatureSend64);
            HttpPostHandler.getInstance().sendRequest(request, UserUtil.getInstance().getUserData());

        } else {
            // Same payload as the base64 branch, but the file is attached instead of encoded and
            // no user data is passed to the handler.
            MultiPartSignatureRequest request = new MultiPartSignatureRequest(this);
            request.setPicFlag("5");
            request.setData(TimerUtil.getInstance().getCurrentDate().getDate("yyyyMMddHHmmss") + "^" + username);

            String fileName = unsentPhoto.getPath().substring(
                    unsentPhoto.getPath().lastIndexOf(File.separator) + 1);
            request.setMapping(unsentPhoto.serialize() + "^" + fileName);

            File file = new File(unsentPhoto.getPath());
            FileAttachment fileAttachment = new FileAttachment();
            fileAttachment.setData(file);
            fileAttachment.setDir("");
            // The device id is used as the attachment index and the directory is left empty.
            fileAttachment.setIndex(deviceId);
            fileAttachment.setName(fileName);

            request.setFileAttachment(fileAttachment);

            request.setDeviceId(deviceId);
            request.setUserName(username);
            request.setImei(imei);
            request.setHostURL(URL.getInstance(context).signatureSend);

            // The result arrives later through handleRequestSent or handleRequestFailed, which end
            // the single run.
            HttpMultipartPostHandler.getInstance().sendRequest(request);
        }
    }

    private void fetchUnsentSignatures() {
        Log.d(getClass().getSimpleName(), "fetchUnsentSignatures()");

        // A null list ends the batch with SUCCESS. An empty list reaches sendSignatures, finds
        // index 0 not below size 0, and also ends with SUCCESS and the message "0".
        unsentPhotos = DataLayer.offTerritoryPhotoLayer.getUnsentPhotos();

        if (unsentPhotos == null) {
            Log.d(getClass().getSimpleName(), "unsentSignatures is null");
            updateProgress(Events.SUCCESS, null, 0, 0);
            isAlive = false;

        } else {
            Log.d(getClass().getSimpleName(), "unsentSignatures is not null");
            currentIndex = -1;
            failCount = 0;
            username = prefs.getString("USERNAME");
            deviceId = prefs.getString("DEVICE_ID");
            updateProgress(Events.START, null, 0, 0);

            // Sends only the first photo; each later one is started from a callback after the
            // previous result.
            sendSignatures();
        }
    }

    private void sendSignatures() {
        // Advances to the next photo; reached once from fetchUnsentSignatures and then once per
        // completed or failed request.
        currentIndex++;

        if (currentIndex < unsentPhotos.size()) {
            // Progress is one-based, e.g. the second of three photos reports max 3 and progress 2.
            updateProgress(Events.PROGRESS, null, unsentPhotos.size(), currentIndex + 1);
            int sendMethod;

            try {
                sendMethod = Integer.valueOf(DataLayer.setting.getValue(53L));

            } catch (Exception e) {
                sendMethod = 1;
            }

            if (sendMethod == 0) {
                SignatureSendRequest request = new SignatureSendRequest(this);
                Bitmap bmp = BitmapFactory.decodeFile(unsentPhotos.get(currentIndex).getPath());
                // An undecodable file is counted as a failure and the batch moves straight on to
                // the next photo on this same thread.
                if (bmp == null) { handleRequestFailedBatch(null, request); return; }
                String encoded = ImageUtility.convertBitmapToBase64(bmp);
                String fileName = unsentPhotos.get(currentIndex).getPath().substring(
                        unsentPhotos.get(currentIndex).getPath().lastIndexOf(File.separator) + 1);

                request.setDeviceId(deviceId);
                request.setSignatureImage(encoded);
                request.setSignatureData(TimerUtil.getInstance().getCurrentDate().getDate("yyyyMMddHHmmss") + "^" + username);
                request.setSignatureMapping(unsentPhotos.get(currentIndex).serialize() + "^" + fileName);
                request.setSignaturePicFlag("5");
                request.setSignatureFilename(fileName);

                request.setUserName(prefs.getString("USERNAME"));
                request.setImei(imei);
                request.setHostURL(URL.getInstance(context).signatureSend64);
                HttpPostHandler.getInstance().sendRequest(request, UserUtil.getInstance().getUserData());

            } else {
                MultiPartSignatureRequest request = new MultiPartSignatureRequest(this);
                request.setPicFlag("5");
                request.setData(TimerUtil.getInstance().getCurrentDate().getDate("yyyyMMddHHmmss") + "^" + username);

                String fileName = unsentPhotos.get(currentIndex).getPath().substring(
                        unsentPhotos.get(currentIndex).getPath().lastIndexOf(File.separator) + 1);
                request.setMapping(unsentPhotos.get(currentIndex).serialize() + "^" + fileName);

                File file = new File(unsentPhotos.get(currentIndex).getPath());
                FileAttachment fileAttachment = new FileAttachment();
                fileAttachment.setData(file);
                fileAttachment.setDir("");
                fileAttachment.setIndex(deviceId);
                fileAttachment.setName(fileName);

                request.setFileAttachment(fileAttachment);

                request.setDeviceId(deviceId);
                request.setUserName(username);
                request.setImei(imei);
                request.setHostURL(URL.getInstance(context).signatureSend);
                HttpMultipartPostHandler.getInstance().sendRequest(request);
            }
        } else {
            // Any failure turns the whole batch into FAIL, and the message is the count actually
            // sent, e.g. five photos with two failures report "3".
            if (failCount > 0) {
                updateProgress(Events.FAIL, String.valueOf(unsentPhotos.size() - failCount), 0, 0);
            } else {
                updateProgress(Events.SUCCESS, String.valueOf(unsentPhotos.size() - failCount), 0, 0);
            }

            isAlive = false;
        }
    }

    @Override
    public void handleRequestSent(HttpResponse response) {
        // The mode set by send or sendAll decides which handler processes the result.
        switch (mode) {
            case SINGLE:
                handleRequestSentSingle(response);
                break;

            case BATCH:
                handleRequestSentBatch(response);
                break;
        }
    }

    private void handleRequestSentSingle(HttpResponse response) {
        ResponseData data = new ResponseData();
        data.parseResponse(response);

        try {
            if (data.getResponseCode() != null) {
                // A non-numeric response code throws NumberFormatException, which the catch below
                // turns into a FAIL event.
                switch (Integer.valueOf(data.getResponseCode())) {
                    case 1:
                        // Only response code 1 marks the photo as sent; every other outcome leaves
                        // it unsent for a later attempt.
                        DataLayer.offTerritoryPhotoLayer.stampStatus(unsentPhoto.getId(), 1);
                        updateProgress(Events.SUCCESS, null, 0, 0);
                        break;

                    // Code 0 reports the server's message after the local failure text; with no
                    // message, the text "0" is reported.
                    case 0:
                        updateProgress(
                                Events.FAIL,
                                data.getResponseMessage() != null
                                        ? context.getString(R.string.send_signature_single_failed) + " " + data.getResponseMessage()
                                        : String.valueOf(0),
                                0,
                                0
                        );
                        break;

                    default:
                        updateProgress(Events.FAIL, context.getString(R.string.send_signature_single_failed), 0, 0);
                        break;
                }

            } else {
                updateProgress(Events.FAIL, context.getString(R.string.send_signature_single_failed), 0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            updateProgress(Events.FAIL, context.getString(R.string.send_signature_single_failed), 0, 0);

        } finally {
            // Ensures the run ends even on the paths where updateProgress already cleared the
            // flag.
            isAlive = false;
        }
    }

    private void handleRequestSentBatch(HttpResponse response) {
        ResponseData data = new ResponseData();
        data.parseResponse(response);

        try {
            if (data.getResponseCode() != null) {
                switch (Integer.valueOf(data.getResponseCode())) {
                    case 1:
                        // A success only stamps the photo; the next PROGRESS event comes from
                        // sendSignatures.
                        DataLayer.offTerritoryPhotoLayer.stampStatus(unsentPhotos.get(currentIndex).getId(), 1);
                        break;

                    // Code 0 with a server message ends the whole batch with FAIL right away, and
                    // the remaining photos are not sent. Code 0 without a message is only counted
                    // as one failure.
                    case 0:
                        if (data.getResponseMessage() != null) {
                            updateProgress(
                                    Events.FAIL,
                                    context.getString(R.string.send_signature_batch_failed) + " " + data.getResponseMessage(),
                                    0,
                                    0
                            );

                            return;
                        } else {
                            failCount++;
                        }
                        break;

                    default:
                        failCount++;
                        break;
                }
            } else {
                failCount++;
            }
        } catch (Exception e) {
            e.printStackTrace();
            failCount++;
        }

        // Moves on to the next photo, or finishes the batch, after every outcome except the early
        // return above.
        sendSignatures();
    }

    @Override
    public void handleRequestFailed(Exception e, RequestData requestData) {
        // Called by the request handlers when a request could not complete; the mode picks single
        // or batch handling.
        switch (mode) {
            case SINGLE:
                handleRequestFailedSingle(e, requestData);
                break;

            case BATCH:
                handleRequestFailedBatch(e, requestData);
                break;
        }
    }

    private void handleRequestFailedSingle(Exception e, RequestData requestData) {
        // A failed single send always ends the run with the generic single-send failure text.
        updateProgress(Events.FAIL, context.getString(R.string.send_signature_single_failed), 0, 0);
        isAlive = false;
    }

    private void handleRequestFailedBatch(Exception e, RequestData requestData) {
        // A failed batch request is counted and the batch continues with the next photo.
        failCount++;
        sendSignatures();
    }

    /**
     * Builds a Progress and posts a ProgressUpdater to the static handler, so the Notifier is not
     * called on the calling thread.
     */
    private void updateProgress(Events event, String message, int max, int progress) {
        Progress eventProgress = new Progress();
        eventProgress.setMessage(message);
        eventProgress.setMax(max);
        eventProgress.setProgress(progress);
        Log.d(getClass().getSimpleName(), "updateProgress = " + event.name()
                + " max = " + max + ", level = " + progress + ", msg = " + message);

        // Handler.post returns false when the handler's looper is exiting; the run is then
        // stopped, because no event could reach the Notifier.
        if (!handler.post(new ProgressUpdater(notifier, event, eventProgress))) {
            this.isAlive = false;
        }

        // SUCCESS and FAIL end the run, so the worker looper is quit and Looper.loop() returns.
        if (event == Events.SUCCESS || event == Events.FAIL || !isAlive) {
            this.isAlive = false;
            if (looper != null) {
                looper.quit();
            }
        }
    }

    /**
     * Carries one event and its progress to the handler's thread and maps it to the matching
     * Notifier overload.
     */
    private class ProgressUpdater implements Runnable {

        private Events event;
        private Progress progress;
        private Notifier notifier;

        public ProgressUpdater(Notifier notifier, Events event, Progress progress) {
            this.notifier = notifier;
            this.event = event;
            this.progress = progress;
        }

        @Override
        public void run() {
            // Event values other than these four are ignored.
            switch (event) {
                case START:
                    Log.d(getClass().getSimpleName(), event.name());
                    notifier.notifyActivity(event);
                    break;

                case PROGRESS:
                    Log.d(getClass().getSimpleName(), event.name());
                    notifier.notifyActivity(event, progress);
                    break;

                case SUCCESS:
                    Log.d(getClass().getSimpleName(), event.name());
                    // SUCCESS and FAIL pass only the message, which is null when the caller gave
                    // none.
                    notifier.notifyActivity(event, progress.getMessage());
                    break;

                case FAIL:
                    Log.d(getClass().getSimpleName(), event.name());
                    notifier.notifyActivity(event, progress.getMessage());
                    break;
            }
        }
    }

    @Override
    public void handleMockResponse(Object mockData) {
        mockResponseData = (ResponseData) mockData;

        handleRequestSent(null);
    }
}

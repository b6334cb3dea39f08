/*
 * Uploads stored off-territory signature images to the host on a worker thread: either the one
 * unsent signature for a call (send) or every unsent one (sendAll). start spawns a thread whose
 * run prepares a Looper, dispatches on mode, then blocks in Looper.loop until stopRunning quits
 * it. Setting 53 decides whether each image goes as a multipart request or as a base64 request.
 * The reply comes back through handleRequestSent or handleRequestFailed; in batch mode these call
 * sendSignatures again to move to the next item. Progress events are posted through the static
 * handler and passed on to the Notifier by ProgressUpdater.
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
import com.zalvolia.sfelite.object.OffTerritorySignature;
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
 * Holds the state of one run at a time in its fields. start does not check whether a run is
 * already in progress, so a second send or sendAll reuses the same mode, index and list fields.
 */
public final class OffTerritorySignatureSender implements RequestDataOwner, Runnable {

    /* Members */
    private static final int SINGLE = 1;
    private static final int BATCH = 2;
    /**
     * Set to SINGLE by send or to BATCH by sendAll before the thread starts. run and both reply
     * dispatchers branch on it, so it must not change while a request is pending.
     */
    private int mode;
    /**
     * Built when the class is initialised, so it is bound to the Looper of the thread that first
     * loads this class. ProgressUpdater therefore runs on that thread, not on the worker thread.
     */
    public static Handler handler = new Handler();
    private long callId;
    private String username, deviceId, imei;
    /**
     * The signature found for callId in single mode, kept so that a code-1 reply can stamp its id.
     */
    private OffTerritorySignature unsentSignature;
    private ArrayList<OffTerritorySignature> unsentSignatures;
    /**
     * currentIndex points at the batch item whose reply is awaited. failCount counts items not
     * confirmed by a code-1 reply.
     */
    private int currentIndex, failCount;
    private Thread runner;
    /**
     * Cleared only by stopRunning; run re-dispatches after each Looper.loop return only while this
     * is still true.
     */
    private boolean isAlive;
    /**
     * Written by the worker thread in run and read in stopRunning, which can be reached from a
     * callback; volatile makes the written value visible across threads.
     */
    private volatile Looper looper;
    private ResponseData mockResponseData = null;
    private Context context;
    private Notifier notifier;
    private PreferencesManager prefs;


    /**
     * Resolves imei once per instance. For example, when the DEVICE_CODE preference is empty, imei
     * takes the USERNAME preference; otherwise it takes DEVICE_CODE.
     */
    public OffTerritorySignatureSender(Context context, Notifier notifier) {
        this.context = context;
        this.notifier = notifier;
        isAlive = false;
        runner = null;
        prefs = PreferencesManager.getInstance(context);
        imei = prefs.getString(prefs.getString("DEVICE_CODE").equalsIgnoreCase("") ?
                "USERNAME" : "DEVICE_CODE");
    }

    /**
     * The callId is stored for sendSignature, which looks up that call's unsent signature on the
     * worker thread.
     */
    public void send(long callId) {
        mode = SINGLE;
        this.callId = callId;
        start();
    }

    public void sendAll() {
        Log.d(getClass().getSimpleName(), "sendAll()");
        mode = BATCH;
        start();
    }

    /**
     * Each call creates a new Thread with this object as its Runnable, so all run state lives in
     * the shared fields.
     */
    private void start() {
        Log.d(getClass().getSimpleName(), "start()");
        isAlive = true;
        runner = new Thread(this);
        runner.start();
    }

    @Override
    public void run() {
        Log.d(getClass().getSimpleName(), "run()");
        // The worker needs its own Looper so that run can block in Looper.loop while a request is
        // pending, and so that stopRunning has a looper to quit.
        Looper.prepare();
        looper = Looper.myLooper();

        while (isAlive) {
            switch (mode) {
                case SINGLE: {
                    sendSignature();
                } break;
                case BATCH: {
                    Log.d(getClass().getSimpleName(), "entered BATCH mode");
                    fetchUnsentSignatures();
                } break;
            }

            // Blocks until stopRunning quits the looper. If isAlive is then false the while loop
            // exits; otherwise the mode is dispatched again.
            Looper.loop();
        }
        Looper.myLooper().quit();
    }

    /**
     * A null lookup means there is nothing to send: it reports SUCCESS and stops at once, without
     * building a request.
     */
    private void sendSignature() {
        unsentSignature = DataLayer.offTerritorySignLayer.getUnsentSignature(callId);
        if (unsentSignature == null) {
            updateProgress(Events.SUCCESS, null, 0, 0);
            stopRunning();
        } else {
            username = prefs.getString("USERNAME");
            deviceId = prefs.getString("DEVICE_ID");
            updateProgress(Events.START, null, 0, 0);
            // Setting 53: non-zero sends the file as multipart, zero sends it as base64
            int temp = 1;
            // A missing or non-numeric setting throws here and leaves temp at 1, so multipart is
            // the default.
            try {
                temp = Integer.valueOf(DataLayer.setting.getValue(53L));
            } catch (Exception e) {
            }
            if(temp != 0) {
                MultiPartSignatureRequest multiPartSignatureRequest = new MultiPartSignatureRequest(this);
                multiPartSignatureRequest.setPicFlag("2");
                // The data field is the current time in yyyyMMddHHmmss form, a caret, then the
                // username.
                multiPartSignatureRequest.setData(TimerUtil.getInstance().getCurrentDate().getDate("yyyyMMddHHmmss") + "^" + username);
                // Takes the text after the last separator, so "/dir/sig.png" gives "sig.png". A
                // path with no separator gives index -1 + 1 = 0, which keeps the whole path.
                final String filename = unsentSignature.getPath().substring(unsentSignature.getPath().lastIndexOf(File.separator) + 1);
                multiPartSignatureRequest.setMapping(unsentSignature.serialize() + "^" + filename);
                File imageFile = new File(unsentSignature.getPath());
                FileAttachment fileAttachment = new FileAttachment();
                fileAttachment.setData(imageFile);
                fileAttachment.setDir("");
                fileAttachment.setIndex(deviceId);
                fileAttachment.setName(filename);
                multiPartSignatureRequest.setFileAttachment(fileAttachment);
                multiPartSignatureRequest.setDeviceId(deviceId);
                multiPartSignatureRequest.setUserName(username);
                multiPartSignatureRequest.setImei(imei);
                multiPartSignatureRequest.setHostURL(URL.getInstance(context).signatureSend);
                HttpMultipartPostHandler.getInstance().sendRequest(multiPartSignatureRequest);
            }else {
                SignatureSendRequest signatureSendRequest = new SignatureSendRequest(this);
                // decodeFile returns null for a missing or undecodable file, which fails like a send.
                Bitmap bmp = BitmapFactory.decodeFile(unsentSignature.getPath());
                if (bmp == null) { handleRequestFailedSingle(null, signatureSendRequest); return; }
                String imageBase64 = ImageUtility.convertBitmapToBase64(bmp);
                final String filename = unsentSignature.getPath().substring(unsentSignature.getPath().lastIndexOf(File.separator) + 1);
                signatureSendRequest.setDeviceId(deviceId);
                signatureSendRequest.setSignatureImage(imageBase64);
                signatureSendRequest.setSignatureData(TimerUtil.getInstance().getCurrentDate().getDate("yyyyMMddHHmmss") + "^" + username);
                signatureSendRequest.setSignatureMapping(unsentSignature.serialize() + "^" + filename);
                signatureSendRequest.setSignaturePicFlag("2");
                signatureSendRequest.setSignatureFilename(filename);
                signatureSendRequest.setUserName(prefs.getString("USERNAME"));
                signatureSendRequest.setImei(imei);
                signatureSendRequest.setHostURL(URL.getInstance(context).signatureSend64);
                HttpPostHandler.getInstance().sendRequest(signatureSendRequest, UserUtil.getInstance().getUserData());
            }
        }
    }

    /**
     * A null list reports SUCCESS and stops. A non-null list, even an empty one, resets the
     * counters and starts the chain in sendSignatures.
     */
    private void fetchUnsentSignatures() {
        Log.d(getClass().getSimpleName(), "fetchUnsentSignatures()");
        unsentSignatures = DataLayer.offTerritorySignLayer.getUnsentSignatures();
        if (unsentSignatures == null) {
            Log.d(getClass().getSimpleName(), "unsentSignatures is null");
            updateProgress(Events.SUCCESS, null, 0, 0);
            stopRunning();
        } else {
            Log.d(getClass().getSimpleName(), "unsentSignatures is not null");
            // Starts at -1 because sendSignatures pre-increments it, so the first item sent is
            // index 0.
            currentIndex = -1;
            failCount = 0;
            username = prefs.getString("USERNAME");
            deviceId = prefs.getString("DEVICE_ID");
            updateProgress(Events.START, null, 0, 0);
            sendSignatures();
        }
    }

    /**
     * Sends one item per call and returns. The next call comes from the reply or failure handler,
     * so the items go out strictly one after another.
     */
    private void sendSignatures() {
        if (++currentIndex < unsentSignatures.size()) {
            // Reports the 1-based position: with 3 items, currentIndex 1 reports progress 2 of max
            // 3.
            updateProgress(Events.PROGRESS, null, unsentSignatures.size(), currentIndex + 1);
            // Setting 53: non-zero sends the file as multipart, zero sends it as base64
            int temp = 1;
            try {
                temp = Integer.valueOf(DataLayer.setting.getValue(53L));
            } catch (Exception e) {
            }
            if(temp != 0) {
                MultiPartSignatureRequest multiPartSignatureRequest = new MultiPartSignatureRequest(this);
                multiPartSignatureRequest.setPicFlag("2");
                multiPartSignatureRequest.setData(TimerUtil.getInstance().getCurrentDate().getDate("yyyyMMddHHmmss") + "^" + username);
                final String filename = unsentSignatures.get(currentIndex).getPath().substring(unsentSignatures.get(currentIndex).getPath().lastIndexOf(File.separator) + 1);
                multiPartSignatureRequest.setMapping(unsentSignatures.get(currentIndex).serialize() + "^" + filename);
                File imageFile = new File(unsentSignatures.get(currentIndex).getPath());
                FileAttachment fileAttachment = new FileAttachment();
                fileAttachment.setData(imageFile);
                fileAttachment.setDir("");
                fileAttachment.setIndex(deviceId);
                fileAttachment.setName(filename);
                multiPartSignatureRequest.setFileAttachment(fileAttachment);
                multiPartSignatureRequest.setDeviceId(deviceId);
                multiPartSignatureRequest.setUserName(username);
                multiPartSignatureRequest.setImei(imei);
                multiPartSignatureRequest.setHostURL(URL.getInstance(context).signatureSend);
                HttpMultipartPostHandler.getInstance().sendRequest(multiPartSignatureRequest);
            }else {
                SignatureSendRequest signatureSendRequest = new SignatureSendRequest(this);
                Bitmap bmp = BitmapFactory.decodeFile(unsentSignatures.get(currentIndex).getPath());
                // An unreadable image counts as a failure and moves straight on to the next item,
                // the same as a failed request.
                if (bmp == null) { handleRequestFailedBatch(null, signatureSendRequest); return; }
                String imageBase64 = ImageUtility.convertBitmapToBase64(bmp);
                final String filename = unsentSignatures.get(currentIndex).getPath().substring(unsentSignatures.get(currentIndex).getPath().lastIndexOf(File.separator) + 1);
                signatureSendRequest.setDeviceId(deviceId);
                signatureSendRequest.setSignatureImage(imageBase64);
                signatureSendRequest.setSignatureData(TimerUtil.getInstance().getCurrentDate().getDate("yyyyMMddHHmmss") + "^" + username);
                signatureSendRequest.setSignatureMapping(unsentSignatures.get(currentIndex).serialize() + "^" + filename);
                signatureSendRequest.setSignaturePicFlag("2");
                signatureSendRequest.setSignatureFilename(filename);
                signatureSendRequest.setUserName(prefs.getString("USERNAME"));
                signatureSendRequest.setImei(imei);
                signatureSendRequest.setHostURL(URL.getInstance(context).signatureSend64);
                HttpPostHandler.getInstance().sendRequest(signatureSendRequest, UserUtil.getInstance().getUserData());
            }
        } else {
            // The message is the number of items not counted as failed. For example, 5 items with
            // 2 failures report FAIL with "3"; an empty list reports SUCCESS with "0".
            if (failCount > 0) {
                updateProgress(Events.FAIL, String.valueOf(unsentSignatures.size() - failCount), 0, 0);
            } else {
                updateProgress(Events.SUCCESS, String.valueOf(unsentSignatures.size() - failCount), 0, 0);
            }
            stopRunning();
        }
    }

    /**
     * Routes a reply to the handler for the current mode.
     */
    @Override
    public void handleRequestSent(HttpResponse httpResponse) {
        switch (mode) {
            case SINGLE 	: handleRequestSentSingle(httpResponse); break;
            case BATCH	 	: handleRequestSentBatch(httpResponse); break;
        }
    }

    /**
     * Code 1 stamps the signature with status 1 and reports SUCCESS. Code 0 reports "0", or the
     * failure text plus the server message when there is one. Any other code, a null code or a
     * thrown exception reports FAIL.
     */
    private void handleRequestSentSingle(HttpResponse httpResponse) {
        ResponseData responseData = new ResponseData();
        responseData.parseResponse(httpResponse);
        try {
            if (responseData.getResponseCode() != null) {
                // A non-numeric response code makes Integer.valueOf throw, which the catch below
                // reports as FAIL.
                switch (Integer.valueOf(responseData.getResponseCode())) {
                    case 0: {
                        String message = String.valueOf(0);
                        if (responseData.getResponseMessage() != null) {
                            message = context.getString(R.string.send_signature_single_failed) + " " + responseData.getResponseMessage();
                        }
                        updateProgress(Events.FAIL, message, 0, 0);
                    }
                    break;
                    case 1: {
                        DataLayer.offTerritorySignLayer.stampStatus(unsentSignature.getId(), 1);
                        updateProgress(Events.SUCCESS, null, 0, 0);
                    }
                    break;
                    default: {
                        updateProgress(Events.FAIL, context.getString(R.string.send_signature_single_failed), 0, 0);
                    }
                    break;
                }
            } else {
                updateProgress(Events.FAIL, context.getString(R.string.send_signature_single_failed), 0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            updateProgress(Events.FAIL, context.getString(R.string.send_signature_single_failed), 0, 0);
        } finally {
            // Every outcome ends the single-mode run, because there is no next item to wait for.
            stopRunning();
        }
    }

    /**
     * Every outcome except a code-0 reply with a message falls through to sendSignatures. This way
     * one bad item is counted in failCount and does not stop the rest of the batch.
     */
    private void handleRequestSentBatch(HttpResponse httpResponse) {
        ResponseData responseData = new ResponseData();
        responseData.parseResponse(httpResponse);
        try {
            if (responseData.getResponseCode() != null) {
                switch (Integer.valueOf(responseData.getResponseCode())) {
                    case 0: {
                        String message = String.valueOf(0);
                        if (responseData.getResponseMessage() != null) {
                            message = context.getString(R.string.send_signature_batch_failed) + " " + responseData.getResponseMessage();
                            updateProgress(Events.FAIL, message, 0, 0);
                            // A code-0 reply that has a message ends the batch here. No later
                            // items are sent, and no final count is reported.
                            stopRunning();
                            return;
                        } else {
                            failCount++;
                        }
                    }
                    break;
                    case 1: {
                        // Only a code-1 reply stamps the current item with status 1. Every other
                        // outcome leaves its stored status unchanged.
                        DataLayer.offTerritorySignLayer.stampStatus(unsentSignatures.get(currentIndex).getId(), 1);
                    }
                    break;
                    default: {
                        failCount++;
                    }
                    break;
                }
            } else {
                failCount++;
            }
        } catch (Exception e) {
            e.printStackTrace();
            failCount++;
        }
        // Advances to the next item, or sends the final summary if this was the last one.
        sendSignatures();
    }

    @Override
    public void handleRequestFailed(Exception e, RequestData requestData) {
        switch (mode) {
            case SINGLE	: handleRequestFailedSingle(e, requestData); break;
            case BATCH 	: handleRequestFailedBatch(e, requestData); break;
        }
    }

    /**
     * The exception and request are not looked at; every transport failure reports the same
     * generic single-send failure text.
     */
    private void handleRequestFailedSingle(Exception e, RequestData requestData) {
        updateProgress(Events.FAIL, context.getString(R.string.send_signature_single_failed), 0, 0);
        stopRunning();
    }

    /**
     * Both steps are needed: quitting the looper makes Looper.loop in run return, and the cleared
     * flag stops run from dispatching again.
     */
    private void stopRunning() {
        isAlive = false;
        looper.quit();
    }

    /**
     * Counts the failure and continues with the next item instead of ending the batch.
     */
    private void handleRequestFailedBatch(Exception e, RequestData requestData) {
        failCount++;
        sendSignatures();
    }

    /**
     * Wraps the message, max and progress values in a new Progress and posts it with the event to
     * the shared handler. The Notifier is then called on the handler's thread.
     */
    private void updateProgress(Events event, String message, int max, int progress) {
        Progress progressBar = new Progress();
        progressBar.setMessage(message);
        progressBar.setMax(max);
        progressBar.setProgress(progress);
        Log.d(getClass().getSimpleName(), "updateProgress = " + event.name() + " max = " + max + ", level = " + progress + ", msg = " + message);
        // post returns false when the handler's looper is exiting. In that case no one would
        // receive further updates, so the worker is stopped.
        if (!handler.post(new ProgressUpdater(notifier, event, progressBar))) {
            stopRunning();
        }
    }

    /**
     * Stores the mock data and then feeds a null HttpResponse into the same mode-based reply
     * handling used for real replies.
     */
    @Override
    public void handleMockResponse(Object o) {
        mockResponseData = (ResponseData) o;
        handleRequestSent(null);
    }


    /* Private class */
    private class ProgressUpdater implements Runnable {

        private Notifier notifier;
        private Events event;
        private Progress progressBar;

        public ProgressUpdater(Notifier notifier, Events event, Progress progressBar) {
            this.notifier = notifier;
            this.event = event;
            this.progressBar = progressBar;
        }

        /**
         * Chooses the Notifier overload by event: START passes no payload, PROGRESS passes the
         * whole Progress object, and SUCCESS and FAIL pass only its message. Any other event is
         * ignored.
         */
        @Override
        public void run() {
            switch (event) {
                case START: {
                    Log.d(getClass().getSimpleName(), event.name());
                    notifier.notifyActivity(event);
                } break;
                case PROGRESS: {
                    Log.d(getClass().getSimpleName(), event.name());
                    notifier.notifyActivity(event, progressBar);
                } break;
                case SUCCESS: {
                    Log.d(getClass().getSimpleName(), event.name());
                    notifier.notifyActivity(event, progressBar.getMessage());
                } break;
                case FAIL: {
                    Log.d(getClass().getSimpleName(), event.name());
                    notifier.notifyActivity(event, progressBar.getMessage());
                } break;
            }
        }
    }

}

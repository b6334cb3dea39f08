/*
 * Uploads signed calls that have not yet been sent to the host, either one call by id or
 * everything pending at once, and records the outcome locally. Each send starts a worker thread
 * with its own Looper. The worker gathers the call, rescheduled calls, call notes and joint-call
 * records from DataLayer into a CallSendRequest and hands it to HttpPostHandler. The response or
 * failure callback picks the single or batch handler from the shared mode field. On success that
 * handler stamps records as sent and adds timeline entries, then quits the worker's looper.
 * Progress and results reach the Notifier through ProgressUpdater runnables posted to a static
 * Handler.
 */
package com.zalvolia.sfelite.host.request.utilities;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zalvolia.sfelite.R;
import com.zalvolia.sfelite.constants.Events;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.host.data.URL;
import com.zalvolia.sfelite.host.request.CallSendRequest;
import com.zalvolia.sfelite.host.response.ResponseData;
import com.zalvolia.sfelite.host.utilities.interfaces.old.RequestData;
import com.zalvolia.sfelite.host.utilities.interfaces.old.RequestDataOwner;
import com.zalvolia.sfelite.host.utilities.utility.old.HttpPostHandler;
import com.zalvolia.sfelite.object.Call;
import com.zalvolia.sfelite.object.CallDistrictManager;
import com.zalvolia.sfelite.object.CallNote;
import com.zalvolia.sfelite.object.Doctor;
import com.zalvolia.sfelite.object.Institution;
import com.zalvolia.sfelite.object.RescheduledCall;
import com.zalvolia.sfelite.object.utility.Progress;
import com.zalvolia.sfelite.utilities.CustomerDescription;
import com.zalvolia.sfelite.utilities.DateUtils;
import com.zalvolia.sfelite.utilities.Notifier;
import com.zalvolia.sfelite.utilities.TimelineUtil;
import com.zalvolia.sfelite.utilities.TimerUtil;
import com.zalvolia.sfelite.utilities.UserUtil;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import cz.msebera.android.httpclient.HttpResponse;

import java.util.ArrayList;
import java.util.List;

public final class CallSender implements RequestDataOwner, Runnable {
    
    /**
     * Values of mode. The worker uses mode to choose how to build the request, and the response
     * callbacks use it to choose how to read the reply.
     */
    private static final int SINGLE = 1;
    private static final int BATCH = 2;
    
    private ResponseData mockResponseData = null;
    
    private Context context;
    private Notifier notifier;
    
    /**
     * The worker thread, the flag that keeps its loop running, and its Looper. workerLooper is
     * volatile because quitWorker can run on another thread from the response callback.
     */
    private Thread runner;
    private boolean isAlive;
    private volatile Looper workerLooper;
    
    private int mode;
    
    private long callId;
    
    /**
     * State shared between request building and response handling. The handlers stamp exactly the
     * records the request was built from.
     */
    private Call unsentCall;
    private ArrayList<Call> unsentCalls;
    private ArrayList<RescheduledCall> rescheduledCalls;
    
    private String deviceId;
    
    private PreferencesManager prefs;
    
    /**
     * Identifier sent with every request. It is the stored DEVICE_CODE, or USERNAME when
     * DEVICE_CODE is empty.
     */
    private String imei;
    
    /**
     * The response handlers refresh an institution's location only when this differs from 5. Both
     * the constructor and sendCall set it to 5.
     */
    private int geoTagLocation;
    
    /**
     * A no-argument Handler is bound to the Looper of the thread that initializes the class.
     * Progress updates are delivered on that thread, not on the worker.
     */
    public static Handler handler = new Handler();
    
    public CallSender(Context context, Notifier notifier) {
        this.context = context;
        this.notifier = notifier;
        
        isAlive = false;
        runner = null;
        
        prefs = PreferencesManager.getInstance(context);
        
        imei = (prefs.getString("DEVICE_CODE")
                .equalsIgnoreCase("")) ? prefs
                .getString("USERNAME") : prefs
                .getString("DEVICE_CODE");
        
        geoTagLocation = 5;
    }
    
    /**
     * Sends the one signed call with this id on a fresh worker thread. The result arrives through
     * the notifier as SUCCESS or FAIL.
     */
    public void send(long callId) {
        mode = SINGLE;
        this.callId = callId;
        
        start();
    }
    
    /**
     * Sends every pending signed call and rescheduled call in a single request on a fresh worker
     * thread.
     */
    public void sendAll() {
        mode = BATCH;
        
        start();
    }
    
    /**
     * Each call creates a new thread. The mode and callId set just before are read from that
     * thread and again by the callbacks.
     */
    private void start() {
        isAlive = true;
        
        runner = new Thread(this);
        runner.start();
    }
    
    /**
     * Runs on the worker thread. It builds and dispatches the request for the current mode, then
     * blocks in Looper.loop until quitWorker quits the looper.
     */
    @Override
    public void run() {
        // prepare must come before myLooper, or myLooper returns null and quitWorker has nothing
        // to quit.
        Looper.prepare();
        workerLooper = Looper.myLooper();
        
        // quitWorker clears isAlive before quitting the looper, so once loop returns the while
        // condition fails and the worker exits.
        while (isAlive) {
            switch (mode) {
                case SINGLE:
                    sendCall();
                    break;
                case BATCH:
                    fetchUnsentCalls();
                    break;
            }
            
            // Keeps the worker parked while the HTTP request is in flight. Every outcome path ends
            // in quitWorker, which releases it.
            Looper.loop();
        }
        
        Looper.myLooper().quit();
    }
    
    /**
     * Builds one request for callId, attaching its rescheduled calls, notes and joint-call records
     * when the data layer returns them.
     */
    private void sendCall() {
        unsentCall = DataLayer.call.getUnsentSignedCall(callId);
        
        // Nothing unsent for this id counts as success. A null message is reported and the worker
        // stops without any network call.
        if (unsentCall == null) {
            updateProgress(Events.SUCCESS, null, 0, 0);
            
            quitWorker();
        } else {
            deviceId = prefs.getString("DEVICE_ID");
            
            CallSendRequest request = new CallSendRequest(this);
            
            request.setDeviceId(deviceId);
            request.setCall(unsentCall);
            request.setUserName(prefs.getString("USERNAME"));
            
            request.setImei(imei);
            
            // Kept in the field so that handleRequestSentSingle stamps these same rescheduled
            // calls as sent.
            rescheduledCalls = DataLayer.rescheduledCall.getUnsentRescheduledCalls(callId);
            
            if (rescheduledCalls != null) {
                request.setRescheduledCalls(rescheduledCalls);
            }
            
            List<CallNote> callNotes = DataLayer.callNote.getUnsentSignedCallNotes(callId);
            
            if (callNotes != null) {
                request.setCallNotes(callNotes);
            }
            
            ArrayList<CallDistrictManager> jointCalls = DataLayer.callDistrictManagerLayer.getUnsentSignedCallDistrictManagers(callId);
            
            // Joint calls are attached only when the list is non-empty. The batch path attaches
            // any non-null list.
            if (jointCalls != null && jointCalls.size() > 0) {
                request.setJointCallDetails(jointCalls);
            }
            
            geoTagLocation = 5;
            
            request.setHostURL(URL.getInstance(context).callSend);
            
            // Dispatch is asynchronous. The outcome comes back through handleRequestSent or
            // handleRequestFailed.
            HttpPostHandler.getInstance().sendRequest(request,
                    UserUtil.getInstance().getUserData());
        }
    }
    
    /**
     * Loads all pending calls and rescheduled calls for the batch request. The arguments passed to
     * the data layer stay as given.
     */
    private void fetchUnsentCalls() {
        unsentCalls = DataLayer.call.getUnsentSignedCalls(0, 0, 0);
        
        rescheduledCalls = DataLayer.rescheduledCall.getUnsentRescheduledCalls();
        
        // Batch mode succeeds with nothing sent only when both lists are null. A single non-null
        // list is enough to send.
        if (unsentCalls == null && rescheduledCalls == null) {
            updateProgress(Events.SUCCESS, null, 0, 0);
            
            quitWorker();
        } else {
            deviceId = PreferencesManager.getInstance(context)
                    .getString("DEVICE_ID");
            
            // Notifies START before the request is sent. ProgressUpdater forwards START with no
            // payload.
            updateProgress(Events.START, null, 0, 0);
            
            sendCalls(0, 0);
        }
    }
    
    /**
     * Builds the batch request from the unsentCalls and rescheduledCalls fields. Notes and joint
     * calls are fetched with the same page and limit values.
     */
    private void sendCalls(int page, int limit) {
        if (unsentCalls == null && rescheduledCalls == null) {
            updateProgress(Events.SUCCESS, null, 0, 0);
            
            isAlive = false;
        } else {
            CallSendRequest request = new CallSendRequest(this);
            
            request.setDeviceId(deviceId);
            request.setUserName(prefs.getString("USERNAME"));
            request.setImei(imei);
            
            // Either list may be null here. The request carries only the lists that exist.
            if (unsentCalls != null) {
                request.setCalls(unsentCalls);
            }
            
            if (rescheduledCalls != null) {
                request.setRescheduledCalls(rescheduledCalls);
            }
            
            // Call notes are not tied to callIds here. They come from the data layer's query for
            // unsent signed call notes.
            List<CallNote> callNotes = DataLayer.callNote.getUnsentSignedCallsNotes(page, limit, 1);
            
            if (callNotes != null) {
                request.setCallNotes(callNotes);
            }
            
            ArrayList<CallDistrictManager> jointCalls = DataLayer.callDistrictManagerLayer.getUnsentSignedCallDistrictManagers(page, limit, 1);
            
            if (jointCalls != null) {
                request.setJointCallDetails(jointCalls);
            }
            
            request.setHostURL(URL.getInstance(context).callSend);
            
            HttpPostHandler.getInstance().sendRequest(request,
                    UserUtil.getInstance().getUserData());
        }
    }
    
    /**
     * HttpPostHandler callback. It dispatches on mode, so mode must still hold the value set when
     * this request was started.
     */
    @Override
    public void handleRequestSent(HttpResponse response) {
        switch (mode) {
            case SINGLE:
                handleRequestSentSingle(response);
                break;
            case BATCH:
                handleRequestSentBatch(response);
                break;
        }
    }
    
    /**
     * Failure callback, dispatched the same way as handleRequestSent.
     */
    @Override
    public void handleRequestFailed(Exception e, RequestData data) {
        switch (mode) {
            case SINGLE:
                handleRequestFailedSingle(e, data);
                break;
            case BATCH:
                handleRequestFailedBatch(e, data);
        }
    }
    
    /**
     * Reads the host reply for a single call and updates the local call and its rescheduled calls.
     * The finally block quits the worker on every path, including exceptions.
     */
    private void handleRequestSentSingle(HttpResponse response) {
        ResponseData data = new ResponseData();
        
        data.parseResponse(response);
        
        try {
            if (data.getResponseCode() != null) {
                // Integer.valueOf throws on a non-numeric code. The catch below turns that into a
                // FAIL.
                switch (Integer.valueOf(data.getResponseCode())) {
                    // Code 0 is a rejection. Any server message is appended after a space to the
                    // localized failure text.
                    case 0:
                        
                        String message = context
                                .getString(R.string.send_call_single_failed);
                        
                        if (data.getResponseMessage() != null) {
                            message += " " + data.getResponseMessage();
                        }
                        
                        updateProgress(Events.FAIL, message, 0, 0);
                        
                        break;
                    case 1:
                        
                        // Code 1 is accepted. status may still become FAIL below, depending on the
                        // CLS01 value for a 505 call.
                        Events status = Events.SUCCESS;
                        
                        // RESCHEDULED CALLS
                        
                        if (rescheduledCalls != null) {
                            // Each rescheduled call sent with this request is stamped with status
                            // 1.
                            for (RescheduledCall rCall : rescheduledCalls) {
                                DataLayer.rescheduledCall.stampStatus(
                                        rCall.getId(), 1);
                            }
                        }
                        
                        // CALL
                        
                        if (unsentCall != null) {
                            int callStatus = unsentCall.getStatus();
                            
                            switch (callStatus) {
                                // A call with status 505 keeps that status unless CLS01 is 2. For
                                // example, CLS01=1 stamps the posted date and stays 505, CLS01=2
                                // stamps the date and sets 1, and CLS01=7 reports FAIL. With no
                                // CLS01 value, the call stays 505 and SUCCESS is reported.
                                case 505:
                                    
                                    if (data.getValue("CLS01") != null) {
                                        switch (Integer.parseInt(data
                                                .getValue("CLS01"))) {
                                            case 1:
                                                unsentCall
                                                        .setLastPostedDate(TimerUtil
                                                                .getInstance()
                                                                .getCurrentDate()
                                                                .getDate(
                                                                        "yyyy-MM-dd HH:mm:ss"));
                                                
                                                break;
                                            case 2:
                                                unsentCall
                                                        .setLastPostedDate(TimerUtil
                                                                .getInstance()
                                                                .getCurrentDate()
                                                                .getDate(
                                                                        "yyyy-MM-dd HH:mm:ss"));
                                                
                                                callStatus = 1;
                                                
                                                break;
                                            // Even on this FAIL path the call is still saved and
                                            // its timeline entry is still written below.
                                            default:
                                                status = Events.FAIL;
                                                
                                                break;
                                        }
                                    }
                                    
                                    break;
                                // A call with any status other than 505 becomes 1 once the host
                                // accepts it.
                                default:
                                    callStatus = 1;
                                    
                                    break;
                            }
                            
                            // The status is set before addTimelineCallNotesPost.
                            // fetchStatusDescription reads it from this object, so the timeline
                            // shows the new status.
                            unsentCall.setStatus(callStatus);
                            
                            DataLayer.call.update(unsentCall);
                            
                            addTimelineCallNotesPost(unsentCall, 1);
                            
                            // Refreshes the institution location by clearing its edited flag, only
                            // when geoTagLocation is not 5.
                            if (geoTagLocation != 5) {
                                Institution inst = DataLayer.institutionDoctorMap
                                        .getInstitution(unsentCall
                                                .getInstitutionDoctorId());
                                
                                inst.setEdited(false);
                                
                                DataLayer.institution
                                        .updateInstitutionLocation(inst);
                            }
                        }
                        
                        // A FAIL from the CLS01 check carries the generic single-call failure
                        // text. SUCCESS carries no message.
                        message = (status == Events.FAIL) ? context
                                .getString(R.string.send_call_single_failed)
                                : null;
                        
                        updateProgress(status, message, 0, 0);
                        
                        break;
                    // Any response code other than 0 or 1 is treated as a failure.
                    default:
                        updateProgress(Events.FAIL, context
                                .getString(R.string.send_call_single_failed), 0, 0);
                        
                        break;
                }
            } else {
                String message = context
                        .getString(R.string.send_call_single_failed);
                
                updateProgress(Events.FAIL, message, 0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            
            String message = context
                    .getString(R.string.send_call_single_failed);
            
            updateProgress(Events.FAIL, message, 0, 0);
        } finally {
            // Quitting here releases run() from Looper.loop whatever the outcome.
            quitWorker();
        }
    }
    
    /**
     * Batch counterpart of handleRequestSentSingle. On code 1 it marks every call and rescheduled
     * call in the request as sent, then reports how many calls were sent.
     */
    private void handleRequestSentBatch(HttpResponse response) {
        ResponseData data = new ResponseData();
        
        data.parseResponse(response);
        
        try {
            if (data.getResponseCode() != null) {
                switch (Integer.valueOf(data.getResponseCode())) {
                    case 0:
                        
                        String message = context
                                .getString(R.string.send_call_batch_failed);
                        
                        if (data.getResponseMessage() != null) {
                            message = context
                                    .getString(R.string.send_call_batch_failed)
                                    + " " + data.getResponseMessage();
                        }
                        
                        updateProgress(Events.FAIL, message, 0, 0);
                        
                        break;
                    case 1:
                        
                        // total counts only calls, not rescheduled calls. sentCallIds collects the
                        // ids of both.
                        int total = 0;
                        
                        ArrayList<String> sentCallIds = new ArrayList<String>();
                        
                        // RESCHEDULED CALLS
                        
                        if (rescheduledCalls != null) {
                            for (RescheduledCall rCall : rescheduledCalls) {
                                DataLayer.rescheduledCall.stampStatus(
                                        rCall.getId(), 1);

                                // Ids are collected as strings for the GROUP notification below.
                                sentCallIds.add(String.valueOf(rCall.getId()));
                            }
                        }
                        
                        // CALLS
                        
                        if (unsentCalls != null) {
                            for (Call call : unsentCalls) {
                                // The stored status is stamped to 1. The timeline description is
                                // read from this in-memory Call, not from storage.
                                DataLayer.call.stampStatus(call.getId(), 1);
                                
                                // Passes the sent status, as the single-call path does.
                                addTimelineCallNotesPost(call, 1);
                                total++;
                                
                                sentCallIds.add(String.valueOf(call.getId()));
                                
                                if (geoTagLocation != 5) {
                                    Institution inst = DataLayer.institutionDoctorMap
                                            .getInstitution(call
                                                    .getInstitutionDoctorId());
                                    
                                    inst.setEdited(false);
                                    
                                    DataLayer.institution
                                            .updateInstitutionLocation(inst);
                                }
                            }
                        }
                        
                        // GROUP goes out only when at least one record was sent. For example, 2
                        // rescheduled calls and 3 calls give 5 ids.
                        if (sentCallIds.size() > 0) {
                            notifier.notifyActivity(Events.GROUP, sentCallIds);
                        }
                        
                        // The SUCCESS message is the call count as text. For example, 3 calls give
                        // "3".
                        updateProgress(Events.SUCCESS, String.valueOf(total), 0,
                                0);
                        
                        break;
                    default:
                        // Any response code other than 0 or 1 gets the batch failure text.
                        updateProgress(Events.FAIL, context
                                .getString(R.string.send_call_batch_failed), 0, 0);
                        
                        break;
                }
            } else {
                String msg = context
                        .getString(R.string.send_call_batch_failed);
                
                updateProgress(Events.FAIL, msg, 0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            
            String msg = context
                    .getString(R.string.send_call_batch_failed);
            
            updateProgress(Events.FAIL, msg, 0, 0);
        } finally {
            quitWorker();
        }
    }
    
    /**
     * Transport-level failure. It reports the localized failure text and releases the worker; the
     * exception and request data are not used.
     */
    private void handleRequestFailedSingle(Exception e, RequestData data) {
        String message = context.getString(R.string.send_call_single_failed);
        
        updateProgress(Events.FAIL, message, 0, 0);
        
        quitWorker();
    }
    
    private void handleRequestFailedBatch(Exception e, RequestData data) {
        String message = context.getString(R.string.send_call_batch_failed);
        
        updateProgress(Events.FAIL, message, 0, 0);
        
        quitWorker();
    }
    
    /**
     * Clears isAlive first, so the loop in run() ends once Looper.loop returns. A null looper
     * means run() has not yet prepared one.
     */
    private void quitWorker() {
        isAlive = false;
        
        Looper looper = workerLooper;
        
        if (looper != null) {
            looper.quit();
        }
    }
    
    /**
     * Wraps the values in a Progress object and posts it to the static handler. Every call in the
     * shown code passes max and progress as 0.
     */
    private void updateProgress(Events event, String message, int max,
            int progress) {
        Progress p = new Progress();
        
        p.setMessage(message);
        p.setMax(max);
        p.setProgress(progress);
        
        // Handler.post returns false when the target looper is exiting. The worker is then flagged
        // to stop, since the result cannot be delivered.
        if (!handler.post(new ProgressUpdater(notifier, event, p))) {
            isAlive = false;
        }
    }
    
    /**
     * Delivers one event to the notifier on the handler's thread. The notifier is passed in when
     * the task is created.
     */
    private class ProgressUpdater implements Runnable {
        private Events event;
        private Progress progress;
        private Notifier notifier;
        
        public ProgressUpdater(Notifier notifier, Events event,
                Progress progress) {
            this.notifier = notifier;
            this.event = event;
            this.progress = progress;
        }
        
        @Override
        public void run() {
            // START carries no payload, PROGRESS carries the Progress object, and SUCCESS and FAIL
            // carry only its message. Any other event is ignored.
            switch (event) {
                case START:
                    if (notifier != null)
                        notifier.notifyActivity(event);
                    
                    break;
                case PROGRESS:
                    if (notifier != null)
                        notifier.notifyActivity(event, progress);
                    
                    break;
                case SUCCESS:
                case FAIL:
                    
                    String msg = progress.getMessage();
                    
                    if (notifier != null)
                        notifier.notifyActivity(event, msg);
                    
                    break;
            }
        }
    }
    
    /**
     * Reuses the normal success path with a null HttpResponse, so the mode-based dispatch and the
     * quitWorker in the finally block still run.
     */
    @Override
    public void handleMockResponse(Object data) {
        mockResponseData = (ResponseData) data;
        
        handleRequestSent(null);
    }
    
    /**
     * Builds a timeline text for the call from its notes and adds it under the call's doctor. It
     * adds nothing when the call has no notes of type 2, 3 or 4.
     */
    private void addTimelineCallNotesPost(Call unsentCall, int callStatus) {
        ArrayList<CallNote> callNotes = DataLayer.callNote.getByCall(unsentCall.getId());
        
        Doctor d = DataLayer.institutionDoctorMap.getDoctor(unsentCall.getInstitutionDoctorId());
        
        // A null note list skips the entry. The doctor is looked up before this check.
        if (callNotes != null) {
            StringBuilder bldr = new StringBuilder();
            // The header holds the formatted successful-post text with the customer description,
            // the call end date reformatted as "MMM dd, yyyy", and a status line.
            bldr.append(String.format(context.getString(R.string.post_successful_call), CustomerDescription.getCustomer())).append(" ");
            bldr.append(DateUtils.convertToString(DateUtils.convertToDate(unsentCall.getEndDateTime(),"yyyy-MM-dd HH:mm:ss"),"MMM dd, yyyy"));
            bldr.append(System.getProperty("line.separator")).append(context.getString(R.string.status)).append(" : ");
            bldr.append(fetchStatusDescription(unsentCall));
            bldr.append(System.getProperty("line.separator"));
            
            boolean hasNote = false;
            
            StringBuilder otherBldr = new StringBuilder();
            StringBuilder commentBldr = new StringBuilder();
            StringBuilder requestBldr = new StringBuilder();
            
            // Each note is placed by type: 4 goes to Other, 2 to Request, 3 to Comment. Other
            // types are dropped. Every line starts with a line separator, six spaces and a
            // bracketed timestamp.
            for (CallNote cNote : callNotes) {
                if (cNote.getCallNoteTypeId() == 4) {
                    otherBldr.append(System.getProperty("line.separator")).append("      ")
                             .append(DateUtils.convertToString(DateUtils.convertToDate(cNote.getDateTime(), "yyyy-MM-dd HH:mm:ss"),
                            "[MMM dd, yyyy (h:mm:ss)]")).append(" ").append(cNote.getNotes());
                } else if (cNote.getCallNoteTypeId() == 2) {
                    requestBldr.append(System.getProperty("line.separator")).append("      ")
                               .append(DateUtils.convertToString(DateUtils.convertToDate(cNote.getDateTime(), "yyyy-MM-dd HH:mm:ss"),
                            "[MMM dd, yyyy (h:mm:ss)]")).append(" ").append(cNote.getNotes());
                } else if (cNote.getCallNoteTypeId() == 3) {
                    commentBldr.append(System.getProperty("line.separator")).append("      ")
                               .append(DateUtils.convertToString(DateUtils.convertToDate(cNote.getDateTime(), "yyyy-MM-dd HH:mm:ss"),
                            "[MMM dd, yyyy (h:mm:ss)]")).append(" ").append(cNote.getNotes());
                }
            }
            
            // Sections are always written in the order Request, Comment, Other, whatever order the
            // notes came in. Empty sections are left out.
            if (requestBldr.length() > 0) {
                hasNote = true;
                
                bldr.append(System.getProperty("line.separator"))
                    .append("Request:").append(requestBldr);
            }
            
            if (commentBldr.length() > 0) {
                hasNote = true;
                
                bldr.append(System.getProperty("line.separator"))
                    .append("Comment:").append(commentBldr);
            }
            
            if (otherBldr.length() > 0) {
                hasNote = true;
                
                bldr.append(System.getProperty("line.separator"))
                    .append("Other:").append(otherBldr);
            }
            
            // hasNote is true only if some section was written. A call whose notes are all of
            // other types gets no entry.
            if (hasNote) {
                TimelineUtil.addTimelineEntry(context, d,
                        TimelineUtil.TimelineCodes.CALL_NOTES, bldr.toString(),
                        callStatus, unsentCall);
            }
        }
    }
    
    /**
     * Maps the Call object's current status to a localized label: 1 gives the sent text and 505
     * the unconfirmed text. Any other status gives an empty string.
     */
    private String fetchStatusDescription(Call unsentCall) {
        String desc = "";
        
        switch (unsentCall.getStatus()) {
            case 1:
                desc = context.getString(R.string.sent);
                
                break;
            case 505:
                desc = context.getString(R.string.lbl_unconfirmed);
                
                break;
        }
        
        return desc;
    }
}

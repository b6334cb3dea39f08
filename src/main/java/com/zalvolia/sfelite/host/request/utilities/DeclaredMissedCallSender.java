/*
 * Sends every unsent declared missed call to the server in one request and marks them as sent when
 * the server accepts it. sendAll starts a worker thread that prepares a Looper, sends the batch
 * and waits in Looper.loop. The response or failure callback then reports the result, clears
 * isAlive and quits the looper. Results are posted as ProgressUpdater runnables to a static
 * Handler, and those runnables call the Notifier with the event and message.
 */
package com.zalvolia.sfelite.host.request.utilities;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zalvolia.sfelite.R;
import com.zalvolia.sfelite.constants.Events;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.host.data.URL;
import com.zalvolia.sfelite.host.request.MissedCallRequest;
import com.zalvolia.sfelite.host.response.ResponseData;
import com.zalvolia.sfelite.host.utilities.interfaces.old.RequestData;
import com.zalvolia.sfelite.host.utilities.interfaces.old.RequestDataOwner;
import com.zalvolia.sfelite.host.utilities.utility.old.HttpPostHandler;
import com.zalvolia.sfelite.object.utility.Progress;
import com.zalvolia.sfelite.utilities.Notifier;
import com.zalvolia.sfelite.utilities.UserUtil;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import cz.msebera.android.httpclient.HttpResponse;

public final class DeclaredMissedCallSender implements RequestDataOwner, Runnable {
    /**
     * Send modes; SINGLE and BATCH both lead to sendMissedCalls in run.
     */
    private static final int SINGLE = 1;
    private static final int BATCH = 2;

    private Context context;
    private Notifier notifier;
    /**
     * Read from preferences once, in the constructor, and sent with each request.
     */
    private String deviceId;
    private boolean isAlive;
    private Thread runner;
    private Looper looper;

    private int mode;
    /**
     * Set to 0 by sendAll.
     */
    private long callId;

    public DeclaredMissedCallSender(Context context, Notifier notifier) {
        this.context = context;
        this.notifier = notifier;
        this.isAlive = false;
        this.runner = null;
        this.deviceId = PreferencesManager.getInstance(context).getString("DEVICE_ID");
    }

    /**
     * Selects batch mode before the thread starts, so run sees the mode.
     */
    public void sendAll() {
        this.mode = BATCH;
        this.callId = 0;
        this.start();
    }

    private void start() {
        isAlive = true;
        runner = new Thread(this);
        runner.start();
    }

    /**
     * Each pass sends once and then waits in Looper.loop until a callback quits the looper. The
     * shown paths clear isAlive first, so only one pass is made.
     */
    @Override
    public void run() {
        Looper.prepare();
        looper = Looper.myLooper();
        while (isAlive) {
            switch (mode) { 
                case SINGLE:
                case BATCH:
                    sendMissedCalls();
                    break;
            }
            Looper.loop();
        }
        Looper.myLooper().quit();
    }

    private void sendMissedCalls() {
        // With nothing unsent, success is reported at once and the looper is quit before
        // Looper.loop is entered. Looper.loop then returns straight away because the queue is
        // already quitting.
        if (DataLayer.missedCall.hasUnsentMissedCalls()) {
            MissedCallRequest request = new MissedCallRequest(this);
            request.setDeviceId(deviceId);
            // All unsent records go in this single request.
            request.setMissedCalls(DataLayer.missedCall.getUnsentMissedCalls());
            request.setHostURL(URL.getInstance(context).missedCall);
            HttpPostHandler.getInstance().sendRequest(request, UserUtil.getInstance().getUserData());
        } else {
            updateProgress(Events.SUCCESS, null, 0, 0);
            isAlive = false;
            looper.quit();
        }
    }

    @Override
    public void handleRequestSent(HttpResponse response) {
        // Runs on the thread that delivers the callback; parsing and the status stamp happen here,
        // without a separate task.
        ResponseData data = new ResponseData();
        data.parseResponse(response);
        try {
            if (data.getResponseCode() != null) {
                switch (Integer.valueOf(data.getResponseCode())) {
                    case 0:
                        updateProgress(Events.FAIL, context.getString(R.string.send_missed_call_batch_failed), 0, 0);
                        break;
                    case 1:
                        // Only code 1 marks the unsent records as sent. Code 0, other values and a
                        // missing code leave them unsent and report failure.
                        DataLayer.missedCall.stampStatus();
                        updateProgress(Events.SUCCESS, null, 0, 0);
                        break;
                    default:
                        updateProgress(Events.FAIL, context.getString(R.string.send_missed_call_batch_failed), 0, 0);
                        break;
                }
            } else {
                updateProgress(Events.FAIL, context.getString(R.string.send_missed_call_batch_failed), 0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            updateProgress(Events.FAIL, context.getString(R.string.send_missed_call_batch_failed), 0, 0);
        } finally {
            // Runs on every path, so the worker leaves Looper.loop and run does not loop again.
            isAlive = false;
            looper.quit();
        }
    }

    @Override
    public void handleRequestFailed(Exception e, RequestData requestData) {
        updateProgress(Events.FAIL, context.getString(R.string.send_missed_call_batch_failed), 0, 0);
        isAlive = false;
        looper.quit();
    }

    @Override
    public void handleMockResponse(Object resp) {
    }

    /**
     * Created during class initialization, so its runnables run on the looper of the thread that
     * first used the class; all instances share it.
     */
    public static Handler handler = new Handler();

    private void updateProgress(Events event, String message, int max, int progress) {
        Progress updater = new Progress();
        updater.setMessage(message);
        updater.setMax(max);
        updater.setProgress(progress);
        // post returns false when the handler's looper is exiting, and then isAlive is cleared.
        // Max and progress are 0 in every call shown here.
        boolean isSuccess = handler.post(new ProgressUpdater(notifier, event, updater));
        if (!isSuccess) {
            isAlive = false;//stop it completely
        }
    }

    /**
     * Runs on the handler's thread and forwards the event. SUCCESS and FAIL pass the message text,
     * which is null for the success calls here, and nothing is sent when notifier is null.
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
            switch (this.event) {
                case START:
                    if (notifier != null) {
                        notifier.notifyActivity(this.event);
                    }
                    break;
                case PROGRESS:
                    if (notifier != null) {
                        notifier.notifyActivity(this.event, this.progress);
                    }
                    break;
                case SUCCESS:
                    if (notifier != null) {
                        notifier.notifyActivity(this.event, this.progress.getMessage());
                    }
                    break;
                case FAIL:
                    if (notifier != null) {
                        notifier.notifyActivity(this.event, this.progress.getMessage());
                    }
                    break;
                default:
                    break;
            }
        }
    }
}

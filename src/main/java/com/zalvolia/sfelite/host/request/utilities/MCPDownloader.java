/*
 * Downloads the plan for one cycle set and cycle number and replaces any stored plan for that
 * cycle. download starts a worker thread that prepares a Looper, sends the request and blocks in
 * Looper.loop. It stays there until the failure callback or the parsing AsyncTask clears isAlive
 * and quits the looper. The response code chooses between success, failure and rebuilding the
 * plan, and the outcome goes as arg1 code 2 or 3 to a Handler that notifies the Notifier.
 */
package com.zalvolia.sfelite.host.request.utilities;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalvolia.sfelite.R;
import com.zalvolia.sfelite.constants.Events;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.host.data.URL;
import com.zalvolia.sfelite.host.request.MCPDownloadRequest;
import com.zalvolia.sfelite.host.response.ResponseData;
import com.zalvolia.sfelite.host.utilities.interfaces.old.RequestData;
import com.zalvolia.sfelite.host.utilities.interfaces.old.RequestDataOwner;
import com.zalvolia.sfelite.host.utilities.utility.old.HttpPostHandler;
import com.zalvolia.sfelite.object.Plan;
import com.zalvolia.sfelite.utilities.Notifier;
import com.zalvolia.sfelite.utilities.UserUtil;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import cz.msebera.android.httpclient.HttpResponse;

public class MCPDownloader implements RequestDataOwner, Runnable {

    private Context context;
    private Notifier notifier;
    private boolean isAlive;
    private Thread runner;
    private PreferencesManager prefs;
    private long cycleSetId;
    private int cycleNumber;
    /**
     * Set by handleMockResponse to the mock payload.
     */
    private ResponseData mockResponseData = null;
    /**
     * Written in run on the worker thread and read by the threads that quit it; volatile makes the
     * write visible to them.
     */
    private volatile Looper workerLooper;
    /**
     * Initialised with the object, so messages are handled on the constructing thread's looper.
     * Code 2 sends FAIL with an error string, code 3 sends SUCCESS, and other codes are ignored.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case 2:
                    notifier.notifyActivity(Events.FAIL, context.getString(R.string.mcp_download_failed));
                    break;
                case 3:
                    notifier.notifyActivity(Events.SUCCESS);
                    break;
            }
        }
    };

    public MCPDownloader(Context context, Notifier notifier) {
        this.context = context;
        this.notifier = notifier;
        prefs = PreferencesManager.getInstance(this.context);
        isAlive = false;
    }

    @Override
    public void run() {
        Looper.prepare();
        workerLooper = Looper.myLooper();
        // One request per pass; the shown completion paths clear isAlive before quitting, so the
        // loop ends after one response.
        while (isAlive) {
            sendRequest();
            Looper.loop();
        }
        Looper.myLooper().quit();
    }

    /**
     * Stores the cycle values, then starts a new worker thread that sends the request.
     */
    public void download(long cycleSetId, int cycleNumber) {
        this.cycleSetId = cycleSetId;
        this.cycleNumber = cycleNumber;
        isAlive = true;
        runner = new Thread(this);
        runner.start();
    }

    private void sendRequest() {
        MCPDownloadRequest request = new MCPDownloadRequest(this);
        // The device id is read from preferences at each request.
        request.setDeviceId(prefs.getString("DEVICE_ID"));
        request.setCycleSetId(cycleSetId);
        request.setCycleNumber(cycleNumber);
        request.setHostURL(URL.getInstance(this.context).mcpDownload);

        HttpPostHandler.getInstance().sendRequest(request, UserUtil.getInstance().getUserData());
    }

    @Override
    public void handleRequestSent(HttpResponse response) {
        new HandleResponseTask().execute(response);

    }

    @Override
    public void handleRequestFailed(Exception e, RequestData requestData) {
        // Clearing isAlive before the quit keeps run from sending again.
        updateProgress(2);
        isAlive = false;
        workerLooper.quit();
    }

    @Override
    public void handleMockResponse(Object responseData) {
        // The payload is kept in mockResponseData, and a null response goes through the normal
        // parsing task.
        mockResponseData = (ResponseData) responseData;
        handleRequestSent(null);
    }

    private void updateProgress(int type) {
        Message progress = handler.obtainMessage();
        progress.arg1 = type;
        handler.sendMessage(progress);
    }

    private class HandleResponseTask extends AsyncTask<HttpResponse, Void, Void> {

        @Override
        protected Void doInBackground(HttpResponse... params) {
            ResponseData data = new ResponseData();
            data.parseResponse(params[0]);
            if (data.getResponseCode() != null) {
                switch (Integer.valueOf(data.getResponseCode())) {
                    case 0:
                        // Code 0 with the message __EMPTY__ is reported as success and nothing is
                        // stored; code 0 with any other message is a failure.
                        if (data.getResponseMessage().equals("__EMPTY__")) {
                            updateProgress(3);
                        } else {
                            updateProgress(2);
                        }
                        isAlive = false;
                        break;
                    case 1:
                        // remove current plan (if any)
                        Plan record = DataLayer.plan.getPlan(cycleSetId, cycleNumber);
                        if (record != null) {
                            DataLayer.plan.delete(record.getId());
                            DataLayer.planDetail.deleteByPlan(record.getId());
                        }

                        Plan plan = new Plan();
                        plan.setStatus(Integer.valueOf(data.getValue("3B05")));
                        plan.setCycleSetId(cycleSetId);
                        plan.setCycleNumber(cycleNumber);
                        plan.setStatusDate(data.getValue("2B04"));
                        // add returns the new row's id, which is stored on plan before the detail
                        // rows are added, because both addMcpPlan calls key their rows by it.
                        plan.setId(DataLayer.plan.add(plan));

                        // if there is a plan then let's break it down
                        String plans = data.getValue("3M03");
                        // Plan details and off-territory targets are each added only when their
                        // key is present.
                        if (plans != null) {
                            DataLayer.planDetail.addMcpPlan(plan.getId(), plans);
                        }

                        String targets = data.getValue("3M04");
                        if (targets != null) {
                            DataLayer.planDetailOffTerritoryLayer.addMcpPlan(plan.getId(), targets);
                        }
                        updateProgress(3);
                        isAlive = false;
                        break;
                    default:
                        updateProgress(2);
                        isAlive = false;
                        break;
                }
            } else {
                updateProgress(2);
                isAlive = false;
            }
            // Reached after every branch, so the worker thread leaves Looper.loop.
            workerLooper.quit();
            return null;
        }
    }
}

/*
 * Downloads dashboard report data for an employee, cycle set and cycle number and stores it per
 * cycle. download starts a worker thread that prepares a Looper, sends the request through
 * HttpPostHandler and blocks in Looper.loop. It stays there until the failure callback or the
 * parsing AsyncTask clears isAlive and quits the looper. The parsed response code chooses the
 * outcome, which goes as arg1 code 2 or 3 to a Handler that notifies the Notifier.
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
import com.zalvolia.sfelite.host.request.DashboardDownloadRequest;
import com.zalvolia.sfelite.host.response.ResponseData;
import com.zalvolia.sfelite.host.utilities.interfaces.old.RequestData;
import com.zalvolia.sfelite.host.utilities.interfaces.old.RequestDataOwner;
import com.zalvolia.sfelite.host.utilities.utility.old.HttpPostHandler;
import com.zalvolia.sfelite.utilities.FlagHelper;
import com.zalvolia.sfelite.utilities.Notifier;
import com.zalvolia.sfelite.utilities.UserUtil;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import cz.msebera.android.httpclient.HttpResponse;

public class DashboardDownloader implements RequestDataOwner, Runnable {
    private Context context;
    private Notifier notifier;
    private boolean isAlive;
    private Thread runner;
    /**
     * Written on the worker thread in run and read on the callback and task threads when they quit
     * it; volatile makes the written value visible there.
     */
    private volatile Looper workerLooper;
    private PreferencesManager prefs;
    private String employeeId;
    private long cycleSetId;
    private int cycleNumber;

    public DashboardDownloader(Context context, Notifier notifier) {
        this.context = context;
        this.notifier = notifier;
        prefs = PreferencesManager.getInstance(this.context);
        isAlive = false;
    }

    /**
     * Stores the request parameters before starting a new worker thread, so sendRequest reads
     * them.
     */
    public void download(String employeeId, long cycleSetId, int cycleNumber) {
        this.employeeId = employeeId;
        this.cycleSetId = cycleSetId;
        this.cycleNumber = cycleNumber;
        isAlive = true;
        runner = new Thread(this);
        runner.start();
    }

    @Override
    public void run() {
        Looper.prepare();
        workerLooper = Looper.myLooper();
        // One request per pass; the shown completion paths clear isAlive before quitting the
        // looper, so the loop does not repeat.
        while (isAlive) {
            sendRequest();
            Looper.loop();
        }
        Looper.myLooper().quit();
    }

    private void sendRequest() {
        DashboardDownloadRequest request = new DashboardDownloadRequest(this);
        request.setEmployeeId(employeeId);
        request.setCycleSetId(cycleSetId);
        request.setCycleNumber(cycleNumber);
        // The version flag is sent as the integer FlagHelper gives for true.
        request.setVersionFlag(FlagHelper.toInt(true));
        request.setHostURL(URL.getInstance(this.context).dashboardDownload);

        HttpPostHandler.getInstance().sendRequest(request, UserUtil.getInstance().getUserData());
    }

    @Override
    public void handleRequestSent(HttpResponse response) {
        new HandleResponseTask().execute(response);
    }

    @Override
    public void handleRequestFailed(Exception e, RequestData requestData) {
        // Failure is reported and isAlive cleared before the quit, so run leaves its loop instead
        // of sending again.
        updateProgress(2);
        isAlive = false;
        workerLooper.quit();
    }

    /**
     * Mock responses are not handled here.
     */
    @Override
    public void handleMockResponse(Object resp) {

    }

    private class HandleResponseTask extends AsyncTask<HttpResponse, Void, Void> {
        @Override
        protected Void doInBackground(HttpResponse... params) {
            ResponseData data = new ResponseData();
            data.parseResponse(params[0]);
            // A missing response code is a failure; a numeric code is read as an int and chooses
            // the branch below.
            if (data.getResponseCode() != null) {
                switch (Integer.valueOf(data.getResponseCode())) {
                    // Code 0 is reported as success with nothing stored.
                    case 0:
                        updateProgress(3);
                        isAlive = false;
                        break;
                    case 1: {
                        // add 1st cycle
                        String cycleOne = data.getValue("1CR1");
                        if (cycleOne != null) {
                            // The value is split on a literal pipe, escaped because split takes a
                            // regex. For example, a|b| gives a and b, since trailing empty parts
                            // are dropped, and each becomes one cycleSetReport row tagged with
                            // cycle 1.
                            String[] cycleOneValues = cycleOne.split("\\|");
                            for (String value : cycleOneValues) {
                                DataLayer.cycleSetReport.add(value, 1);
                            }

                        }
                        // add 2nd cycle
                        String cycleTwo = data.getValue("2CR1");
                        // Same as cycle 1, for rows tagged with cycle 2; a missing key stores
                        // nothing.
                        if (cycleTwo != null) {
                            String[] cycleTwoValues = cycleTwo.split("\\|");
                            for (String value : cycleTwoValues) {
                                DataLayer.cycleSetReport.add(value, 2);
                            }
                        }
                        // add 3rd cycle
                        String cycleThree = data.getValue("3CR1");
                        if (cycleThree != null) {
                            String[] cycleThreeValues = cycleThree.split("\\|");
                            for (String value : cycleThreeValues) {
                                DataLayer.cycleSetReport.add(value, 3);
                            }
                        }
                        updateProgress(3);
                        isAlive = false;
                    }
                        break;
                    // Codes other than 0 and 1 are also reported as success.
                    default:
                        updateProgress(3);
                        isAlive = false;
                        break;
                }
            } else {
                updateProgress(2);
                isAlive = false;
            }
            // Reached after every branch, releasing the worker thread from Looper.loop.
            workerLooper.quit();
            return null;
        }
    }

    /**
     * Built with the object, so it handles messages on the constructing thread's looper. Code 2
     * sends FAIL with an error string, and code 3 sends SUCCESS without data.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case 2:
                    notifier.notifyActivity(Events.FAIL, context.getString(R.string.dashboard_download_failed));
                    break;
                case 3:
                    notifier.notifyActivity(Events.SUCCESS);
                    break;
            }
        }
    };

    /**
     * The result code travels in arg1 of a pooled Message.
     */
    private void updateProgress(int type) {
        Message progress = handler.obtainMessage();
        progress.arg1 = type;
        handler.sendMessage(progress);
    }
}

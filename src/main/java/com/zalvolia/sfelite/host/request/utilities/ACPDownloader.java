/*
 * Downloads one cycle plan for a given cycle set and cycle number on a dedicated worker thread and
 * stores the result locally. download records the ids and starts the thread. run prepares a
 * looper, sends one POST through HttpPostHandler and blocks in Looper.loop until a callback quits
 * it. A reply is parsed in an AsyncTask that replaces the stored plan data. Every outcome clears
 * isAlive, quits the looper and posts a progress code to the handler, which notifies the activity.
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
import com.zalvolia.sfelite.host.request.ACPDownloadRequest;
import com.zalvolia.sfelite.host.response.ResponseData;
import com.zalvolia.sfelite.host.utilities.interfaces.old.RequestData;
import com.zalvolia.sfelite.host.utilities.interfaces.old.RequestDataOwner;
import com.zalvolia.sfelite.host.utilities.utility.old.HttpPostHandler;
import com.zalvolia.sfelite.object.Plan;
import com.zalvolia.sfelite.utilities.Notifier;
import com.zalvolia.sfelite.utilities.UserUtil;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import cz.msebera.android.httpclient.HttpResponse;

public final class ACPDownloader implements RequestDataOwner, Runnable{
    private Context context;
    private Notifier notifier;
    private PreferencesManager prefs;
    private Thread runner;
    private boolean isAlive;
    /**
     * Set on the worker in run; the response and failure paths quit it, which is what lets
     * Looper.loop return.
     */
    private Looper looper;
    /**
     * Written by download before the thread starts and read by sendRequest on the worker, so they
     * must be set before each start.
     */
    private long cycleSetId;
    private int cycleNumber;
    private ResponseData mockResponseData = null;

    public ACPDownloader(Context context, Notifier notifier) {
        this.context = context;
        this.notifier = notifier;
        prefs = PreferencesManager.getInstance(context);
        isAlive = false;
    }

    @Override
    public void run() {
        Looper.prepare();
        looper = Looper.myLooper();

        // Each pass sends a request and then blocks in Looper.loop; every shown callback clears
        // isAlive before quitting the looper, so the loop ends after one pass.
        while (isAlive) {
            sendRequest();
            Looper.loop();
        }

        Looper.myLooper().quit();
    }

    /**
     * A new worker thread is created on every call; the ids are stored first so sendRequest on
     * that thread reads them.
     */
    public void download(long cycleSetId, int cycleNumber) {
        this.cycleSetId = cycleSetId;
        this.cycleNumber = cycleNumber;
        isAlive = true;
        runner = new Thread(this);
        runner.start();
    }

    private void sendRequest() {
        ACPDownloadRequest request = new ACPDownloadRequest(this);
        request.setDeviceId(prefs.getString("DEVICE_ID"));
        request.setCycleSetId(cycleSetId);
        request.setCycleNumber(cycleNumber);

        URL url = URL.getInstance(context);
        request.setHostURL(url.acpDownload);

        // The reply comes back through the RequestDataOwner callbacks below.
        HttpPostHandler.getInstance().sendRequest(
                request, UserUtil.getInstance().getUserData());
    }

    @Override
    public void handleRequestSent(HttpResponse response) {
        // Parsing and the database writes run in an AsyncTask instead of on the thread that
        // delivered the response.
        new HandleResponseTask().execute(response);
    }

    @Override
    public void handleRequestFailed(Exception e, RequestData requestData) {
        updateProgress(2);
        isAlive = false;
        looper.quit();
    }

    @Override
    public void handleMockResponse(Object mockResponse) {
        this.mockResponseData = (ResponseData)mockResponse;
        handleRequestSent(null);
    }

    private class HandleResponseTask extends AsyncTask<HttpResponse, Void, Void> {
        protected Void doInBackground(HttpResponse... response) {
            ResponseData responseData = new ResponseData();
            responseData.parseResponse(response[0]);

            // A missing response code, or any code other than 1, is reported as failure (progress
            // 2).
            if (responseData.getResponseCode() != null) {
                int responseCode = Integer.valueOf(responseData.getResponseCode());
                switch (responseCode) {
                    case 1:
                        String idsCPRemove = responseData.getValue("3C02");

                        if(idsCPRemove != null && !idsCPRemove.equals("__EMPTY_STRING__")) {
                            // The value is caret-separated with the cycle set id first and the
                            // cycle number second; for "12^3" the plan for set 12, cycle 3 is
                            // looked up and deleted with its details, then the ACP rows for that
                            // pair are removed.
                            String[] planIds = idsCPRemove.split("\\^");
                            Long cycleSetRemove = Long.valueOf(planIds[0]);
                            int cycleRemove = Integer.valueOf(planIds[1]);
                            Plan parentDomain = DataLayer.plan.getPlan(cycleSetRemove, cycleRemove);
                            if (parentDomain != null) {
                                DataLayer.plan.delete(parentDomain.getId());
                                DataLayer.planDetail.deleteByPlan(parentDomain.getId());
                            }
                            DataLayer.plan.deleteACP(cycleSetRemove, cycleRemove);
                        }

                        if(responseData.getValue("3C12") != null)
                            DataLayer.call.add(responseData.getValue("3C12"));

                        if(responseData.getValue("3C16") != null)
                            DataLayer.offTerritoryCallLayer.add(responseData.getValue("3C16"));

                        long parentCycleId = 0;
                        // The same value is then passed whole to DataLayer.plan.add, whose
                        // returned id links the detail rows below; parentCycleId stays 0 when
                        // there is no value, and any id of 0 or less skips both detail inserts.
                        if(idsCPRemove != null && !idsCPRemove.equals("__EMPTY_STRING__")) {
                            parentCycleId = DataLayer.plan.add(idsCPRemove);
                        }

                        if(responseData.getValue("3C12") != null && parentCycleId > 0) {
                            DataLayer.planDetail.add(parentCycleId, responseData.getValue("3C12"));
                        }

                        if(responseData.getValue("3C16") != null && parentCycleId > 0) {
                            DataLayer.planDetailOffTerritoryLayer.add(parentCycleId, responseData.getValue("3C16"));
                        }

                        // The progress code is posted before the looper is quit, so the activity
                        // is still notified after the worker exits.
                        updateProgress(3);
                        isAlive = false;
                        looper.quit();
                        break;
                    default:
                        updateProgress(2);
                        isAlive = false;
                        looper.quit();
                }
            }
            else {
                updateProgress(2);
                isAlive = false;
                looper.quit();
            }

            return null;
        }
    }

    // arg1: 2 = download failed, 3 = download finished
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int progress = msg.arg1;
            switch (progress) {
                case 2:
                    notifier.notifyActivity(Events.FAIL, context.getString(R.string.acp_download_failed));
                    break;
                case 3:
                    // A finished download stores RELOAD_ACP before SUCCESS is sent, so the flag is
                    // already set when SUCCESS is delivered.
                    if(prefs != null) {
                        prefs.putBoolean("RELOAD_ACP", true);
                    }
                    notifier.notifyActivity(Events.SUCCESS);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * handler was created without a looper argument, so it is bound to the looper of the thread
     * that constructed this downloader, and handleMessage runs there instead of on the worker or
     * AsyncTask thread.
     */
    private void updateProgress(int progress) {
        Message msg = handler.obtainMessage();
        msg.arg1 = progress;
        handler.sendMessage(msg);
    }
}

/*
 * Checks with the server which calls for one cycle set and cycle number are confirmed, and writes
 * the result into the call store. download starts a worker thread that prepares a Looper, sends
 * one request and then blocks in Looper.loop. The request callbacks and the parsing AsyncTask end
 * that wait by clearing isAlive and quitting the looper. Results become arg1 codes, 2 for failure
 * and 3 for success, and go to a Handler that tells the Notifier. The call ids returned by the
 * store are held in callIds between the parsing task and the handler.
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
import com.zalvolia.sfelite.host.posthandler.HttpPostHandlerNew;
import com.zalvolia.sfelite.host.request.CheckConfirmationStatusRequest;
import com.zalvolia.sfelite.host.utilities.interfaces.old.RequestData;
import com.zalvolia.sfelite.host.utilities.interfaces.old.RequestDataOwner;
import com.zalvolia.sfelite.utilities.JSONTool;
import com.zalvolia.sfelite.utilities.Notifier;
import com.zalvolia.sfelite.utilities.UserUtil;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import cz.msebera.android.httpclient.HttpResponse;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CheckConfirmationStatus implements RequestDataOwner, Runnable {

    private Context context;
    private Notifier notifier;
    private boolean isAlive;
    private Thread runner;
    /**
     * Looper of the worker thread, set in run; quitting it makes Looper.loop in run return.
     */
    private Looper looper;
    private PreferencesManager prefs;
    /**
     * Ids returned by DataLayer.call.updateCallConfirmedStatus; the parsing task writes them
     * before it posts code 3, and the handler reads them as the success payload.
     */
    private ArrayList<Long> callIds;
    /**
     * Cycle set and cycle number chosen by download and read by sendRequest on the worker thread.
     */
    private long cycleSetId;
    private int cycleNumber;

    /**
     * Nothing runs yet: isAlive stays false until download starts the worker.
     */
    public CheckConfirmationStatus(Context context, Notifier notifier) {
        this.context = context;
        this.notifier = notifier;
        prefs = PreferencesManager.getInstance(this.context);
        isAlive = false;
    }

    /**
     * Each pass sends one request and waits in Looper.loop until a callback quits the looper.
     * Every shown completion path clears isAlive before quitting, so the while loop ends after one
     * request instead of sending again.
     */
    @Override
    public void run() {
        Looper.prepare();
        looper = Looper.myLooper();
        while (isAlive) {
            sendRequest();
            Looper.loop();
        }
        Looper.myLooper().quit();
    }

    /**
     * The cycle values are stored before the thread starts so that sendRequest reads them; each
     * call creates and starts a new thread.
     */
    public void download(long cycleSetId, int cycleNumber) {
        this.cycleSetId = cycleSetId;
        this.cycleNumber = cycleNumber;
        isAlive = true;
        runner = new Thread(this);
        runner.start();
    }

    private void sendRequest() {
        String lastSyncDate = DataLayer.call.getlastSyncDate(cycleSetId, cycleNumber);
        CheckConfirmationStatusRequest request = new CheckConfirmationStatusRequest(this);
        request.setCycleSetId(cycleSetId);
        request.setCycleNumber(cycleNumber);
        // With no stored sync date for this cycle, a fixed placeholder timestamp is sent in its
        // place.
        if (lastSyncDate != null) {
            request.setLastSyncDate(lastSyncDate);
        } else {
            request.setLastSyncDate("0000-00-00 00:00:00");
        }
        request.setHostURL(URL.getInstance(this.context).checkConfirmationStatus);

        HttpPostHandlerNew.getInstance().sendRequest(request, UserUtil.getInstance().getUserData(), true);
    }

    @Override
    public void handleRequestSent(HttpResponse response) {
        // Parsing and the database update happen in the task's doInBackground rather than in this
        // callback.
        new HandleResponseTask().execute(response);

    }

    @Override
    public void handleRequestFailed(Exception e, RequestData requestData) {
        // Reports failure, then clears isAlive before quitting the looper; in the other order run
        // could loop round and send the request again.
        this.updateProgress(2);
        this.isAlive = false;
        looper.quit();
    }

    private class HandleResponseTask extends AsyncTask<HttpResponse, Void, Void> {

        @Override
        protected Void doInBackground(HttpResponse... params) {
            try {
                JSONObject json = JSONTool.responseJSONObject(params[0]);
                // A response without the 2J01 key, or with any value other than 1, is reported as
                // failure; only 1 leads to the database update.
                if (json.has("2J01")) {
                    if (json.getInt("2J01") == 1) {
                        Gson gson = new Gson();
                        String objectString = json.getString("tempCallCoverageList");

                        // The anonymous TypeToken subclass keeps the generic element type, so Gson
                        // builds CheckConfirmationStatusObject items rather than maps.
                        Type listType = new TypeToken<List<CheckConfirmationStatusObject>>() {
                        }.getType();
                        ArrayList<CheckConfirmationStatusObject> tempCallCoverageList = gson.fromJson(objectString, listType);
                        // callIds must be set before updateProgress(3), because the handler reads
                        // it when the success message arrives.
                        callIds = DataLayer.call.updateCallConfirmedStatus(tempCallCoverageList);
                        updateProgress(3);
                    } else {
                        updateProgress(2);
                    }
                    isAlive = false;
                } else {
                    updateProgress(2);
                    isAlive = false;
                }

            } catch (Exception ex) {
                // Any parse or database exception ends here as a failure report.
                updateProgress(2);
                isAlive = false;
            }
            // Runs after every branch, including the catch, so the worker thread leaves
            // Looper.loop after any handled response or caught exception.
            looper.quit();
            return null;
        }
    }

    /**
     * Created with the object, so messages are handled on the looper of the thread that built it.
     * Code 2 sends FAIL with an error string. Code 3 sets the RELOAD_ACP preference and sends
     * SUCCESS with callIds. Other codes are ignored.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case 2:
                    notifier.notifyActivity(Events.FAIL, context.getString(R.string.err_check_confirmation_status));
                    break;
                case 3:
                    if (prefs != null) {
                        prefs.putBoolean("RELOAD_ACP", true);
                    }
                    notifier.notifyActivity(Events.SUCCESS, callIds);
                    break;
            }
        }
    };

    private void updateProgress(int type) {
        // Takes a pooled Message and carries the result code in arg1; the handler decides what to
        // notify.
        Message progress = handler.obtainMessage();
        progress.arg1 = type;
        handler.sendMessage(progress);
    }

    /**
     * The resp argument is not used; a null response is run through the normal parsing task.
     */
    @Override
    public void handleMockResponse(Object resp) {
        // this is a mock response from the server.
        handleRequestSent(null);
    }

    /**
     * Gson target for each entry of tempCallCoverageList; the SerializedName values are the JSON
     * keys. It is static so Gson can create it without an outer instance.
     */
    public static class CheckConfirmationStatusObject {
        @SerializedName("id")
        private long id;

        @SerializedName("code")
        private String code;

        @SerializedName("callStarted")
        private String callStarted;

        @SerializedName("callEnded")
        private String callEnded;

        @SerializedName("actualCallDate")
        private String actualCallDate;

        @SerializedName("mdiMapID")
        private long mdiMapID;

        /**
         * Filled from the nested cycleCalendar JSON object.
         */
        @SerializedName("cycleCalendar")
        private CycleCalendarObject cycleCalendarObject;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getCallStarted() {
            return callStarted;
        }

        public void setCallStarted(String callStarted) {
            this.callStarted = callStarted;
        }

        public String getCallEnded() {
            return callEnded;
        }

        public void setCallEnded(String callEnded) {
            this.callEnded = callEnded;
        }

        public String getActualCallDate() {
            return actualCallDate;
        }

        public void setActualCallDate(String actualCallDate) {
            this.actualCallDate = actualCallDate;
        }

        public long getMdiMapID() {
            return mdiMapID;
        }

        public void setMdiMapID(long mdiMapID) {
            this.mdiMapID = mdiMapID;
        }

        public CycleCalendarObject getCycleCalendarObject() {
            return cycleCalendarObject;
        }

        public void setCycleCalendarObject(CycleCalendarObject cycleCalendarObject) {
            this.cycleCalendarObject = cycleCalendarObject;
        }
    }

    /**
     * Holds the id and cycle number of the nested cycleCalendar object.
     */
    public class CycleCalendarObject {
        @SerializedName("id")
        private long id;
        @SerializedName("cycleNumber")
        private long cycleNumber;

        public long getID() {
            return id;
        }

        public void setID(long id) {
            this.id = id;
        }

        public long getCycleNumber() {
            return cycleNumber;
        }

        public void setCycleNumber(long cycleNumber) {
            this.cycleNumber = cycleNumber;
        }
    }
}

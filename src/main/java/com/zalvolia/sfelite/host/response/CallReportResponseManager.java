/*
 * Replaces the local call report table with rows from a server response on a worker thread,
 * reporting progress to a Handler. It records the outcome in the CALL_REPORT_REQUEST_FAILED
 * preference on every path. The flag is false after a successful load or an "__EMPTY__" reply, and
 * true for any other code, a missing code or an exception. The response must be set before start,
 * and the finally block limits run to one pass.
 */
package com.zalvolia.sfelite.host.response;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.object.utility.Progress;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import java.util.Hashtable;

public class CallReportResponseManager extends ResponseData implements Runnable {
    private Handler handler;
    private boolean isAlive = false;
    private Thread runner = null;
    private Context context;
    private PreferencesManager prefs;

    public CallReportResponseManager(Context c, Handler h) {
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
            this.insertCallReportDetails();
        }
    }

    private void insertCallReportDetails() {
        try {
            this.parseResponse(this.getResponse());
            if (this.getResponseCode() != null) {
                int nResponseCode = Integer.valueOf(this.getResponseCode());
                switch (nResponseCode) {
                    case 1:
                        this.updateProgress(4, null, 0, 0);
                        // All existing rows are deleted before the new data is read, so if "2K03"
                        // is missing the split throws, the catch marks the request failed and the
                        // table stays empty.
                        DataLayer.callReport.deleteAll();
                        String[] callReportData = this.getValue("2K03").split("\\|");
                        // The row array and the handler both go to the data layer, which does the
                        // inserts; the 3 message follows only after add returns.
                        DataLayer.callReport.add(callReportData, handler);
                        prefs.putBoolean("CALL_REPORT_REQUEST_FAILED", false);
                        this.updateProgress(3, null, 0, 0);
                        break;
                    case 0:
                        if (this.getResponseMessage() != null && this.getResponseMessage().equalsIgnoreCase("__EMPTY__")) {
                            prefs.putBoolean("CALL_REPORT_REQUEST_FAILED", false);
                            this.updateProgress(3, null, 0, 0);
                        } else {
                            prefs.putBoolean("CALL_REPORT_REQUEST_FAILED", true);
                            this.updateProgress(2, null, 0, 0);
                        }
                        break;
                    default:
                        prefs.putBoolean("CALL_REPORT_REQUEST_FAILED", true);
                        this.updateProgress(2, null, 0, 0);
                }
            } else {
                prefs.putBoolean("CALL_REPORT_REQUEST_FAILED", true);
                this.updateProgress(2, null, 0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            prefs.putBoolean("CALL_REPORT_REQUEST_FAILED", true);
            this.updateProgress(2, null, 0, 0);
        } finally {
            this.isAlive = false;
        }
    }

    /**
     * Sends the code as arg1 with a Progress object as obj.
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
     * Sets the tag table in place of a parsed response.
     */
    public void setMockData(Hashtable<String, String> mockData){
        this.data = mockData;
    }
}

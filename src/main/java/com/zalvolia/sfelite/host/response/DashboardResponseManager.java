/*
 * Reads dashboard figures from a server response on a worker thread. It stores the two call-rate
 * lists, tags "1CR1" and "2CR1", through cycleSetReport with kinds 1 and 2. For "DJ01", "DR01" and
 * "DV01" it sends a progress message per item. The Handler gets arg1 4 at the start of a code-1
 * reply, 1 per item, 3 at the end of a normal or "__EMPTY__" run, and 2 otherwise. The response
 * must be set with setResponse before start, since this class has no setMockData.
 */
package com.zalvolia.sfelite.host.response;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zalvolia.sfelite.R;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.object.utility.Progress;

public class DashboardResponseManager extends ResponseData implements Runnable {
    private Handler handler;
    /**
     * Cleared by the finally block of insertDashboardData, so run makes exactly one pass.
     */
    private boolean isAlive = false;
    private Thread runner = null;
    private Context context;

    public DashboardResponseManager(Context c, Handler h) {
        this.handler = h;
        context = c;
    }

    public void start() {
        this.isAlive = true;
        this.runner = new Thread(this);
        this.runner.start();
    }

    public void run() {
        while (this.isAlive) {
            this.insertDashboardData();
        }
    }

    private void insertDashboardData() {
        try {
            this.parseResponse(this.getResponse());
            if (this.getResponseCode() != null) {
                int nResponseCode = Integer.valueOf(this.getResponseCode());
                // A code that is not an integer throws and lands in the catch, which sends 2.
                switch (nResponseCode) {
                    case 1:
                        this.updateProgress(4, null, 0, 0);
                        // Reused for each tag in turn; each block skips its tag when the value is
                        // absent.
                        String sTempResponse;
                        String[] vResponse;

                        sTempResponse = this.getValue("1CR1");
                        if (sTempResponse != null) {
                            vResponse = sTempResponse.split("\\|");
                            // Each '|'-separated entry is passed whole to cycleSetReport.add with
                            // kind 1; for "a|b|c" the handler sees 1/3, 2/3 and 3/3, each sent
                            // before that entry is stored.
                            for (int i = 0; i < vResponse.length; i++) {
                                String sMsg = context.getString(R.string.dashboard_call_rate_update);
                                this.updateProgress(1, sMsg, vResponse.length, (i + 1));

                                DataLayer.cycleSetReport.add(vResponse[i], 1);
                            }
                        }

                        sTempResponse = this.getValue("2CR1");
                        if (sTempResponse != null) {
                            vResponse = sTempResponse.split("\\|");
                            // Same as above for "2CR1", stored with kind 2; counting restarts at
                            // 1, so the position resets for each tag.
                            for (int i = 0; i < vResponse.length; i++) {
                                String sMsg = context.getString(R.string.dashboard_call_rate_update);
                                this.updateProgress(1, sMsg, vResponse.length, (i + 1));

                                DataLayer.cycleSetReport.add(vResponse[i], 2);
                            }
                        }

                        sTempResponse = this.getValue("DJ01");
                        if (sTempResponse != null) {
                            vResponse = sTempResponse.split("\\|");
                            for (int i = 0; i < vResponse.length; i++) {
                                String sMsg = context.getString(R.string.dashboard_call_joint_call);
                                this.updateProgress(1, sMsg, vResponse.length, (i + 1));
                            }
                        }

                        sTempResponse = this.getValue("DR01");
                        if (sTempResponse != null) {
                            vResponse = sTempResponse.split("\\|");
                            for (int i = 0; i < vResponse.length; i++) {
                                String sMsg = context.getString(R.string.dashboard_call_rating);
                                this.updateProgress(1, sMsg, vResponse.length, (i + 1));
                            }
                        }

                        sTempResponse = this.getValue("DV01");
                        if (sTempResponse != null) {
                            // "DV01" is split on '^' rather than '|', so its item count comes from
                            // caret-separated fields.
                            vResponse = sTempResponse.split("\\^");
                            for (int i = 0; i < vResponse.length; i++) {
                                String sMsg = context.getString(R.string.dashboard_call_rating);
                                this.updateProgress(1, sMsg, vResponse.length, (i + 1));
                            }
                        }

                        // Sent even when none of the five tags is present.
                        this.updateProgress(3, null, 0, 0);
                        break;
                    case 0:
                        if (this.getResponseMessage() != null && this.getResponseMessage().equalsIgnoreCase("__EMPTY__")) {
                            this.updateProgress(3, null, 0, 0);
                        } else {
                            this.updateProgress(2, null, 0, 0);
                        }
                        break;
                    default:
                        this.updateProgress(2, null, 0, 0);
                }
            } else {
                this.updateProgress(2, null, 0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.updateProgress(2, null, 0, 0);
        } finally {
            this.isAlive = false;
        }
    }

    /**
     * Builds a Progress from the message and counts and posts it with the code in arg1.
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
}

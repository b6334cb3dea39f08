/*
 * Applies a server's verdicts on missed calls on a background thread. It parses the stored HTTP
 * response into tag/value pairs, marks listed missed-call keys with status 2 or 3, and reports
 * progress to a Handler. The response must be set with setResponse or setMockData before start.
 * Each run makes one pass, because updateMissedCalls always clears isAlive in its finally block.
 * The handler sees arg1 1 per item, 3 when the run ends normally or the server reports
 * "__EMPTY__", and 2 on any other outcome.
 */
package com.zalvolia.sfelite.host.response;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zalvolia.sfelite.R;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.object.Call;
import com.zalvolia.sfelite.object.utility.Progress;
import com.zalvolia.sfelite.utilities.DateUtils;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import java.util.Date;
import java.util.Hashtable;

public class ApprovedMissedCallResponse extends ResponseData implements Runnable {
    private Handler handler;
    /**
     * Set by start and cleared in the finally block of updateMissedCalls; the run loop checks it
     * once per pass.
     */
    private boolean isAlive = false;
    private Thread runner = null;
    private Context context;
    private PreferencesManager prefs;

    public ApprovedMissedCallResponse(Context c, Handler h) {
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
            this.updateMissedCalls();
        }
    }

    private void updateMissedCalls() {
        try {
            this.parseResponse(this.getResponse());
            if (this.getResponseCode() != null) {
                // A non-numeric code throws NumberFormatException, which the catch below turns
                // into a 2 message.
                int nResponseCode = Integer.valueOf(this.getResponseCode());
                switch (nResponseCode) {
                    case 1:
                        // Only apply the status changes when the server timestamp is newer than the stored one
                        Date dInput = DateUtils.convertToDate(prefs.getString("MISSCALLTIMESTAMP"), "yyyy-MM-dd HH:mm:ss.SSS");
                        Date dCompare = DateUtils.convertToDate(this.getValue("3G01"), "yyyy-MM-dd HH:mm:ss.SSS");
                        // Equal timestamps fail before(), so re-sending the same batch changes
                        // nothing and does not rewrite the stored stamp; the 3 message below is
                        // still sent.
                        if (dInput.before(dCompare)) {
                            String sApproved = this.getValue("2G11");
                            String sDisapproved = this.getValue("2G12");
                            // The 4 message goes out once, and only when at least one of the two
                            // lists is present.
                            if (sApproved != null || sDisapproved != null) {
                                this.updateProgress(4, null, 0, 0);
                            }
                            if (sApproved != null) {
                                String[] vResponse = sApproved.split("\\|");
                                // A value made only of separators, such as "||", splits to an
                                // empty array because trailing empty strings are dropped; "A|B"
                                // gives two items, reported as 1 of 2 and then 2 of 2.
                                if (vResponse.length > 0) {
                                    for (int i = 0; i < vResponse.length; i++) {
                                        String sMsg = context.getString(R.string.approve_missed_calls_message);
                                        this.updateProgress(1, sMsg, vResponse.length, (i + 1));
                                        DataLayer.missedCall.changeMissedCallStatus(vResponse[i], 2);
                                    }
                                }
                            }
                            if (sDisapproved != null) {
                                String[] vResponse = sDisapproved.split("\\|");
                                if (vResponse.length > 0) {
                                    for (int i = 0; i < vResponse.length; i++) {
                                        String sMsg = String.format(context.getString(R.string.disapprove_missed_calls_message), context.getString(R.string.disapproved));
                                        this.updateProgress(1, sMsg, vResponse.length, (i + 1));
                                        DataLayer.missedCall.changeMissedCallStatus(vResponse[i], 3);

                                        // A disapproved missed call may link to a call; when the
                                        // id is above 0 and that call has status 14, the call is
                                        // reset to status 0 and saved.
                                        long nCallId = DataLayer.missedCall.getCallId(vResponse[i]);
                                        if (nCallId > 0) {
                                            Call call = (Call) DataLayer.call.get(Long.valueOf(nCallId));

                                            if (call.getStatus() == 14) {
                                                call.setStatus(0);
                                                DataLayer.call.update(call);
                                            }
                                        }
                                    }
                                }
                            }

                            // The stamp is stored only after both lists are processed, so an
                            // exception part-way leaves the old stamp and the whole batch is
                            // applied again on the next response.
                            prefs.putString("MISSCALLTIMESTAMP", this.getValue("3G01"));
                        }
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
     * Wraps the text and counts in a Progress object, posts it as obj with the code in arg1, and
     * the handler receives the messages in send order.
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
     * Replaces the tag table directly; parseResponse still runs, but with a null response it fails
     * inside its own catch and leaves these entries intact.
     */
    public void setMockData(Hashtable<String, String> mockData){
        this.data = mockData;
    }
}

/*
 * Sends queued multipart POST requests one at a time on a single background thread and reports
 * each outcome to the request's owner on the main thread. The synchronized sendRequest numbers
 * each request and appends it to the shared queue. When no worker is running, it also starts the
 * worker thread and a three-minute CountDownTimer. run builds a form with one text part per
 * key/value item plus a file part, executes it with the shared client, posts a SuccessUpdater or
 * FailUpdater to the main-looper Handler, then removes the head of the queue. Timer expiry or
 * cancelTimer clears isAlive and sets aborted, which ends the loop and suppresses success
 * callbacks.
 */
package com.zalvolia.sfelite.host.utilities.utility.old;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zalvolia.sfelite.host.utilities.interfaces.old.RequestData;
import com.zalvolia.sfelite.host.utilities.request.old.MultiPartRequestData;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.FileBody;
import cz.msebera.android.httpclient.entity.mime.content.StringBody;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.params.BasicHttpParams;
import cz.msebera.android.httpclient.params.HttpConnectionParams;
import cz.msebera.android.httpclient.params.HttpParams;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.concurrent.TimeoutException;

import org.apache.http.conn.ConnectTimeoutException;

public class HttpMultipartPostHandler implements Runnable {

    /**
     * Created on the first getInstance call; every later call returns this object, so all callers
     * share one queue, client and timer.
     */
    private static HttpMultipartPostHandler instance = null;
    private CountDownTimer timer;
    /**
     * Set by timer expiry or cancelTimer; while true, run posts no success callback. Each
     * sendRequest resets it to false.
     */
    private boolean aborted;

    public static HttpMultipartPostHandler getInstance() {
        if(instance == null) {
            instance = new HttpMultipartPostHandler();
        }
        return instance;
    }

    private DefaultHttpClient client;
    private HttpPost post;

    private boolean isAlive;
    private Thread runner;
    private ArrayList<RequestData> queue;
    private Handler handler;

    /**
     * Running counter turned into each request's id: the first request gets "0", the next "1", for
     * the life of the singleton.
     */
    private int index;

    private HttpMultipartPostHandler(){
        final HttpParams p = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(p, 180000);
        HttpConnectionParams.setSoTimeout(p, 180000);

        this.client = new DefaultHttpClient(p);

        this.client.setParams(p);
        this.post = null;
        this.isAlive = false;
        this.runner = null;
        this.queue = new ArrayList<RequestData>();
        this.index = 0;

        // Bound to the main looper so owner callbacks run on the UI thread, not the worker thread.
        this.handler = new Handler(Looper.getMainLooper());
    }

    public synchronized void sendRequest(final MultiPartRequestData data){
        Log.d("HttpMultipartPost", "RequestDataOwner:" + data.getOwner());
        this.aborted = false;

        data.setId(Integer.toString(this.index));
        this.queue.add(data);
        this.index++;

        //Add 3 minutes timeout for the request
        if(!this.isAlive){
            // Only the request that starts the worker creates a timer, so requests queued while it
            // runs share that three-minute window, and only this first request's owner is told on
            // expiry.
            this.isAlive = true;
            this.runner = new Thread(this);
            this.runner.start();
            this.timer = new CountDownTimer(180000, 1000) {
                public void onTick(long millisUntilFinished) {
                    long sec = millisUntilFinished / 1000;
                    Log.d("HttpMultipartPost Timer", sec + " seconds remaining");
                }
                public void onFinish() {
                    // The failure callback receives null instead of request data, so owners must
                    // accept a null second argument here.
                    data.getOwner().handleRequestFailed(new TimeoutException("Connection Timeout."), null);
                    HttpMultipartPostHandler.this.isAlive = false;
                    HttpMultipartPostHandler.this.aborted = true;
                }
            }.start();
        }
    }

    @Override
    public void run() {
        while(this.isAlive){
            if(this.queue.size() > 0){
                // The head is read, not removed; it is removed under the lock only after its
                // callback is posted.
                MultiPartRequestData data = (MultiPartRequestData) this.queue.get(0);
                String hostURL = data.getHostURL();
                Log.d("hostUrl", hostURL);

                try {
                    CloseableHttpResponse response = null;
                    this.post = new HttpPost(hostURL);
                    MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                    // Each item becomes a text/plain UTF-8 part named by its key; the attachment
                    // follows as the part named "file".
                    for(int i = 0; i < data.countItems(); i++)
                    {
                        StringBody param = new StringBody(data.getValueAt(i), "text/plain", Charset.forName("UTF-8"));
                        builder.addPart(data.getKeyAt(i), param);
                    }
                    builder.addPart("file", new FileBody(data.getFileAttachment().getData()));
                    HttpEntity reqEntity = builder.build();
                    this.post.setEntity(reqEntity);
                    try {
                        response = this.client.execute(this.post);
                    } catch (ConnectTimeoutException cte) {
                        Log.d("ConnectTimeoutException", "Msg:" + cte.getMessage());
                        if (data.getOwner() != null) {
                            this.handler.post(new FailUpdater(data.getOwner(), new Exception("Failed connecting to host. Please try again."), data));
                        }
                    }
                    // Success is reported only if neither the timer nor cancelTimer has aborted.
                    // The timer is then cancelled so it cannot report a timeout for a finished
                    // request.
                    if(data.getOwner() != null && !this.aborted){
                        this.handler.post(new SuccessUpdater(data.getOwner(), response));
                        this.timer.cancel();
                        Log.d("HttpMultipartPost Timer", "Cancelled");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if(data.getOwner() != null){
                        this.handler.post(new FailUpdater(data.getOwner(), new Exception("Failed connecting to host. Please try again."), data));
                        this.timer.cancel();
                        Log.d("HttpMultipartPost Timer", "Cancelled");
                    }
                }
                synchronized (this) {
                    if(!this.queue.isEmpty()){
                        this.queue.remove(0);
                    }
                }
            }
            else{
                // Re-checks under the lock sendRequest holds, so a request added after the size
                // check keeps the loop running instead of being left unprocessed.
                synchronized (this) {
                    if(this.queue.isEmpty()){
                        this.isAlive = false;
                    }
                }
            }
        }
        if(this.timer != null){
            this.timer.cancel();
        }
    }

    /**
     * Stops the loop after its current step and aborts any in-flight post, which makes execute
     * throw so a FailUpdater is posted. Queued requests stay queued.
     */
    public void cancelTimer(){
        this.aborted = true;
        this.isAlive = false;
        if(this.post != null){
            this.post.abort();
        }
        if(this.timer != null){
            this.timer.cancel();
        }
    }
}

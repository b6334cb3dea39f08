/*
 * Process-wide queue that posts multipart requests one at a time on a single worker thread.
 * sendRequest appends a request and starts a worker if none is running. The worker takes the head,
 * builds a two-part entity from its JSON and file, executes it, and posts the outcome to the
 * Handler made at construction. Only then does it remove the head, so requests go out in order.
 * The worker stops when it finds the queue empty, and the next sendRequest starts a new one.
 */
package com.zalvolia.sfelite.host.utilities.utility;

import android.os.Handler;
import android.util.Log;

import com.zalvolia.sfelite.host.utilities.data.Keys;
import com.zalvolia.sfelite.host.utilities.interfaces.RequestData;
import com.zalvolia.sfelite.host.utilities.request.MultiPartRequestData;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.FileBody;
import cz.msebera.android.httpclient.entity.mime.content.StringBody;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.params.BasicHttpParams;

import java.util.ArrayList;

public class HttpMultipartPostHandler implements Runnable {

    private static HttpMultipartPostHandler instance;
    private Handler handler;
    private HttpClient client;
    private HttpPost post;
    private boolean isAlive;
    private Thread runner;
    private ArrayList<RequestData> queue;


    /**
     * Lazily creates the single instance. The constructor's Handler binds to the calling thread's
     * Looper, so the first call decides which thread receives every result callback.
     */
    public static HttpMultipartPostHandler getInstance() {
        if (instance == null) {
            instance = new HttpMultipartPostHandler();
        }
        return instance;
    }


    private HttpMultipartPostHandler() {
        BasicHttpParams params = new BasicHttpParams();
        // The connect and read timeouts are both 180000 ms, three minutes, so one stalled post can
        // hold up every queued request for that long.
        params.setIntParameter("http.connection.timeout", 180000);
        params.setIntParameter("http.socket.timeout", 180000);
        client = new DefaultHttpClient(params);
        post = null;
        isAlive = false;
        runner = null;
        queue = new ArrayList<RequestData>();
        handler = new Handler();
    }

    /**
     * isAlive is tested and set under the same lock the worker uses when it decides to stop. A
     * request added during shutdown is therefore either seen by the running worker or starts a new
     * one.
     */
    public synchronized void sendRequest(MultiPartRequestData data) {
        queue.add(data);
        if (!isAlive) {
            Log.d("HttpPostHandler", "Starting request processor...");
            isAlive = true;
            runner = new Thread(this);
            runner.start();
        }
    }

    @Override
    public void run() {

        while (isAlive) {

            if (queue.size() > 0) {

                MultiPartRequestData data;
                synchronized (this) {
                    // Reads the head without removing it, so the request stays queued while it is
                    // sent and new requests line up behind it.
                    data = (MultiPartRequestData) queue.get(0);
                }
                String hostUrl = data.getHostURL();
                Log.d("hostUrl",hostUrl);

                try {

                    post = new HttpPost(hostUrl);
                    MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
                    // Part names are the strings of 9005 and 9006. The JSON text goes in the first
                    // part and the attachment's data in the second as a file body. A missing
                    // attachment throws here and is reported through FailUpdater, just like a
                    // network error.
                    multipartEntityBuilder.addPart(String.valueOf(Keys.MULTIPART_STRINGBODY),
                            new StringBody(data.getJsonObject().toString()));
                    multipartEntityBuilder.addPart(String.valueOf(Keys.MULTIPART_FILEBODY),
                            new FileBody(data.getFileAttachment().getData()));

                    post.setEntity(multipartEntityBuilder.build());

                   Log.d("HttpPostHandler", "Posting multipart entity...");
                    // Every HTTP status counts as success here. The response goes to the owner
                    // unread, so reading its entity is up to handleRequestSent.
                    HttpResponse response = client.execute(post);
                    Log.d("HttpPostHandler", "Multipart entity posted...");
                    // With no owner the result is dropped, but the request is still removed below.
                    if (data.getOwner() != null) {
                        handler.post(new SuccessUpdater(data.getOwner(), response));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    if (data.getOwner() != null) {
                        handler.post(new FailUpdater(data.getOwner(), e, data));
                    }
                }

                // Removal follows both success and failure, so a failed request is not retried.
                synchronized (this) {
                    queue.remove(0);
                }

            } else {
                // Checked again under the lock so that a request added since the size check is not
                // left waiting. The loop ends on its next test.
                synchronized (this) {
                    if (queue.isEmpty()) {
                        isAlive = false;
                    }
                }
            }
        }

        Log.d("HttpPostHandler", "Stopping request processor");

    }
}

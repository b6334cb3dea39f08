/*
 * Queues form POST requests and runs them one at a time on a background thread, delivering each
 * result to the request's owner through the main-looper Handler. One of two getInstance overloads
 * creates the shared singleton. The plain overload uses a default client; the Context overload
 * builds a client whose HTTPS scheme trusts a BKS keystore read from a raw resource. sendRequest
 * stores the caller's header map and queues the request; if the worker is idle, it also starts the
 * worker and a three-minute timeout timer. run serializes items as key=value lines, adds the
 * stored headers and executes the post. It then posts a SuccessUpdater or FailUpdater, and always
 * cancels the timer and drops the head request.
 */
package com.zalvolia.sfelite.host.utilities.utility.old;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zalvolia.sfelite.host.utilities.interfaces.old.RequestData;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HeaderIterator;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.conn.HttpHostConnectException;
import cz.msebera.android.httpclient.conn.scheme.PlainSocketFactory;
import cz.msebera.android.httpclient.conn.scheme.Scheme;
import cz.msebera.android.httpclient.conn.scheme.SchemeRegistry;
import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.impl.conn.SingleClientConnManager;
import cz.msebera.android.httpclient.params.BasicHttpParams;
import cz.msebera.android.httpclient.params.HttpConnectionParams;
import cz.msebera.android.httpclient.params.HttpParams;

import java.io.InputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeoutException;

public class HttpPostHandler implements Runnable {

    /**
     * Whichever getInstance overload runs first fixes the client setup; later calls, including the
     * Context overload, return this object and ignore their arguments.
     */
    private static HttpPostHandler instance = null;

    private DefaultHttpClient client;

    private boolean isAlive;
    private Thread runner;
    private ArrayList<RequestData> queue;
    private Handler handler;

    /**
     * Replaced by every sendRequest call, so run applies the most recently supplied headers to
     * each request it sends, not the headers passed with that request.
     */
    private HashMap<String,String> userData;
    private int index;
    private boolean aborted;
    private CountDownTimer timer;
    /**
     * Read only by newSslSocketFactory, so the constructor assigns it and context before building
     * the scheme registry.
     */
    private int rawResourceId;
    private Context context;
    private HttpPost post;

    public static HttpPostHandler getInstance() {
        if (instance == null) {
            instance = new HttpPostHandler();
        }
        return instance;
    }

    public static HttpPostHandler getInstance(Context context, int rawResourceId) {
        if (instance == null) {
            instance = new HttpPostHandler(context, rawResourceId);
        }
        return instance;
    }

    private HttpPostHandler(){
        HttpParams params = new BasicHttpParams();
        // Connect and socket timeouts of 180000 ms, three minutes, matching the CountDownTimer
        // span in sendRequest.
        HttpConnectionParams.setConnectionTimeout(params, 180000);
        HttpConnectionParams.setSoTimeout(params, 180000);

        this.client = new DefaultHttpClient(params);
        this.post = null;
        this.isAlive = false;
        this.runner = null;
        this.queue = new ArrayList<>();
        this.index = 0;

        this.handler = new Handler(Looper.getMainLooper());
    }

    private HttpPostHandler(Context context, int rawResourceId){
        this.context = context;
        this.rawResourceId = rawResourceId;

        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 180000);
        HttpConnectionParams.setSoTimeout(params, 180000);

        // Register for port 80 (standard HTTP) and port 443 (HTTPS)
        final SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", newSslSocketFactory(), 443));

        // This manager holds a single connection; the worker sends one request at a time, so
        // requests do not compete for it.
        final SingleClientConnManager mgr = new SingleClientConnManager(params, schemeRegistry);
        this.client = new DefaultHttpClient(mgr, params);
        this.post = null;
        this.isAlive = false;
        this.runner = null;
        this.queue = new ArrayList<>();
        this.index = 0;

        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Create a new SSLSocketFactory that is backed by the BKS keystore
     * stored in the raw resource. Returns null if it cannot be created.
     */
    private SSLSocketFactory newSslSocketFactory() {
        try {
            // Get an instance of the Bouncy Castle KeyStore format
            final KeyStore trusted = KeyStore.getInstance("BKS");
            // Get the raw resource, which contains the keystore with
            // the trusted certificates
            final InputStream in = this.context.getResources().openRawResource(this.rawResourceId);
            try {
                // Initialize the keystore with the provided trusted certificates
                // Also provide the password of the keystore
                trusted.load(in, "KEYSTORE_PASSWORD".toCharArray());
            } finally {
                // Runs whether or not load succeeds, so the resource stream is closed before any
                // exception reaches the outer catch.
                in.close();
            }

            // Pass the keystore to the SSLSocketFactory. The factory is responsible
            // for the verification of the server certificate.
            final SSLSocketFactory factory = new SSLSocketFactory(trusted);
            // Host names are checked with the library's browser-compatible verifier, which accepts
            // wildcard certificate names.
            factory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            return factory;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public synchronized void sendRequest(final RequestData data, HashMap<String,String> userData){
        // Resetting aborted lets a new request report success even after an earlier timeout or
        // cancelTimer call.
        this.aborted = false;
        this.userData = userData;

        data.setId(Integer.toString(this.index));
        this.queue.add(data);
        this.index++;

        //Add 3 minutes timeout for the request
        if(!this.isAlive){
            // Only the request that starts the worker creates a timer, so requests queued while
            // the worker is busy share its window, and on expiry only this request's owner is
            // notified.
            Log.d("HttpPostHandler", "Starting request processor...");
            this.isAlive = true;
            this.runner = new Thread(this);
            this.runner.start();
            this.timer = new CountDownTimer(180000, 1000) {
                public void onTick(long millisUntilFinished) {
                    long sec = millisUntilFinished / 1000;
                    Log.d("HttpPost Timer", sec + " seconds remaining");
                }
                public void onFinish() {
                    // The failure callback gets null data, so owners must not rely on the second
                    // argument in this case.
                    data.getOwner().handleRequestFailed(new TimeoutException("Connection Timeout."), null);
                    HttpPostHandler.this.isAlive = false;
                    HttpPostHandler.this.aborted = true;
                    Log.d("HttpPostHandler", "Should Be Aborting");
                }
            }.start();
        }
    }

    @Override
    public void run() {
        while(this.isAlive){
            if(this.queue.size() > 0){
                // The head is read without removal; the finally block removes it under the lock
                // once the outcome is posted.
                RequestData data = this.queue.get(0);
                String hostURL = data.getHostURL();
                Log.d("hostUrl", hostURL);

                try {
                    this.post = new HttpPost(hostURL);

                    StringBuffer postData = new StringBuffer("");
                    // Null-valued items are skipped, and a newline is added only once something is
                    // written. For a=null, b=2, c=3 the body becomes "b=2\nc=3\n;".
                    for(int i = 0; i < data.countItems(); i++){
                        if(data.getValueAt(i) != null){
                            if(i > 0 && postData.length() > 0){
                                postData.append("\n");
                            }
                            postData.append(data.getKeyAt(i) + "=");
                            // Values are sent as they are, without URL encoding
                            postData.append(data.getValueAt(i));
                        }
                    }
                    // Every body ends with a newline and semicolon; with no written items the body
                    // is just "\n;".
                    postData.append("\n;");

                    StringEntity e = new StringEntity(postData.toString(), "UTF-8");
                    e.setContentType("text/html");
                    // The client adds the entity's text/html type only when no Content-Type header
                    // is present, so this header is the one sent.
                    this.post.setHeader("Content-Type", "application/x-www-form-urlencoded");

                    if (this.userData != null) {
                        // Applied after Content-Type, so a userData entry named Content-Type
                        // replaces it, since setHeader overwrites same-named headers.
                        for (Map.Entry<String, String> entry : this.userData.entrySet()) {
                            this.post.setHeader(entry.getKey(), entry.getValue());
                        }
                    }

                    this.post.setEntity(e);
                    Log.d("HttpPostHandler", "Posting data " + postData.toString());
                    HttpResponse response = this.client.execute(this.post);
                    Log.d("HttpPostHandler", "Response"+response.toString());
                    // Only header names are logged, numbered from 0 in response order.
                    HeaderIterator hdrIterator = response.headerIterator();
                    int i = 0;
                    while (hdrIterator.hasNext()) {
                        Header hdr = hdrIterator.nextHeader();
                        Log.d("Header " + i, hdr.getName());
                        i++;
                    }

                    // When aborted, the response gets no callback; the owner was already told of
                    // the timeout or cancelled the request.
                    if(data.getOwner() != null && !this.aborted){
                        this.handler.post(new SuccessUpdater(data.getOwner(), response));
                        Log.d("HttpPostHandler", "Post Message success");
                        Log.d("HttpPost Timer", "Cancelled");
                    }
                } catch (HttpHostConnectException e) {
                    e.printStackTrace();
                    if(data.getOwner() != null){
                        this.handler.post(new FailUpdater(data.getOwner(), new Exception("Failed connecting to host. Please try again."), data));
                        Log.d("HttpPost Timer", "Cancelled");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if(data.getOwner() != null){
                        this.handler.post(new FailUpdater(data.getOwner(), new Exception("Failed connecting to host. Please try again."), data));
                        Log.d("HttpPost Timer", "Cancelled");
                    }
                } finally {
                    // Runs for every outcome, so the single timer stops after the first finished
                    // request even if more requests are still queued.
                    if(this.timer != null){
                        this.timer.cancel();
                    }
                    synchronized (this) {
                        if(!this.queue.isEmpty()){
                            this.queue.remove(0);
                        }
                    }
                }
            }
            else{
                // Re-checks under the lock sendRequest uses, so a request queued after the size
                // check keeps the loop alive. Otherwise the next sendRequest sees isAlive false
                // and starts a fresh worker.
                synchronized (this) {
                    if(this.queue.isEmpty()){
                        this.isAlive = false;
                    }
                }
            }
        }
        Log.d("HttpPostHandler", "Stopping request processor");
    }

    /**
     * Stops the loop after its current step and aborts any in-flight post, making execute throw so
     * a FailUpdater is posted. Queued requests remain for the next worker.
     */
    public void cancelTimer(){
        this.aborted = true;
        this.isAlive = false;
        if(this.post != null){
            this.post.abort();
            Log.d("HttpPostHandler", "HttpPost Aborted");
        }
        if(this.timer != null){
            this.timer.cancel();
            Log.d("HttpPostHandler", "Timer Cancelled");
        }
    }
}

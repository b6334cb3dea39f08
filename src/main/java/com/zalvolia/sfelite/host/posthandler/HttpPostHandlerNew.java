/*
 * Sends queued request objects one at a time over HTTP from a single worker thread and reports
 * each outcome to the request's owner. sendRequest appends to a shared queue under the instance
 * lock and, when no worker is running, starts one together with a three-minute countdown. run()
 * peeks at the head of the queue and calls postMethod or getMethod, and each of those removes the
 * head in its finally block. Success and failure callbacks are posted to a main-Looper Handler,
 * while the countdown's expiry and cancelTimer stop the loop by clearing isAlive and setting
 * aborted. Whichever getInstance overload is called first decides which constructor builds the
 * shared instance.
 */
package com.zalvolia.sfelite.host.posthandler;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zalvolia.sfelite.host.utilities.interfaces.old.RequestData;
import com.zalvolia.sfelite.host.utilities.utility.old.FailUpdater;
import com.zalvolia.sfelite.host.utilities.utility.old.SuccessUpdater;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HeaderIterator;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;
import cz.msebera.android.httpclient.conn.HttpHostConnectException;
import cz.msebera.android.httpclient.conn.scheme.PlainSocketFactory;
import cz.msebera.android.httpclient.conn.scheme.Scheme;
import cz.msebera.android.httpclient.conn.scheme.SchemeRegistry;
import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.impl.conn.SingleClientConnManager;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.params.BasicHttpParams;
import cz.msebera.android.httpclient.params.CoreConnectionPNames;
import cz.msebera.android.httpclient.params.HttpParams;

import java.io.InputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeoutException;

/**
 * Singleton that queues RequestData objects and sends them one at a time on a worker thread,
 * either POSTing a JSON body or GETing a URL-encoded query. Results reach each request's owner
 * through a Handler on the main thread's Looper, so callbacks run on the main thread.
 */
public class HttpPostHandlerNew implements Runnable {
    /**
     * Extra headers copied onto every outgoing request; each sendRequest replaces the map, so
     * requests still queued are sent with the map from the latest call.
     */
    private HashMap<String, String> userData;
    /**
     * Created only when a worker starts, and cancelled in the finally block of every request, so
     * it bounds the run only until the first request finishes.
     */
    private CountDownTimer timer;
    /**
     * Kept after execute so cancelTimer can abort the request in flight; only the POST is reached
     * that way.
     */
    private HttpPost post;
    private HttpGet get;
    /**
     * Read by the worker before it posts success; set by timer expiry and cancelTimer and cleared
     * by each sendRequest, and volatile because those writers run on threads other than the
     * worker.
     */
    private volatile boolean aborted;
    public Handler testHandler;
    /**
     * Read by run() for each request at dispatch time, so the value from the most recent
     * sendRequest decides POST or GET for every request still queued.
     */
    private boolean useGet;

    /**
     * Prevent direct instantiation.
     */
    private HttpPostHandlerNew() {
        HttpParams httpParams = new BasicHttpParams();
        // 3 * 60 * 1000 = 180000 ms, used for both the connect timeout and the socket read
        // timeout, the same span as the countdown in sendRequest.
        httpParams.setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 3 * 60 * 1000);
        httpParams.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 3 * 60 * 1000);
        client = new DefaultHttpClient(httpParams);

        post = null;
        get = null;

        isAlive = false;
        runner = null;
        queue = new ArrayList<RequestData>();
        index = 0;

        // Bound to the main Looper: the worker threads that send through this instance quit theirs.
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Once set, either getInstance overload returns this and ignores its arguments; the
     * no-argument constructor leaves context unset and registers no custom HTTPS factory.
     */
    private static HttpPostHandlerNew instance;

    public static HttpPostHandlerNew getInstance() {
        if (instance == null)
            instance = new HttpPostHandlerNew();
        return instance;
    }

    /**
     * The head is the request in progress: run() only peeks, and postMethod or getMethod removes
     * index 0 once the request completes, so every access goes through the instance lock.
     */
    private ArrayList<RequestData> queue;
    /**
     * Source of request ids: the first sendRequest assigns "0", the next "1", and the counter is
     * never reset.
     */
    private int index;
    /**
     * Loop condition for run(); volatile because the timer and cancelTimer clear it from other
     * threads.
     */
    private volatile boolean isAlive;

    private DefaultHttpClient client;
    private Context context;
    private int rawResourceId;

    /**
     * Builds a client whose HTTPS scheme trusts the certificates in a keystore read from a raw
     * resource; context and rawResourceId are assigned before newSslSocketFactory runs because it
     * reads both.
     */
    private HttpPostHandlerNew(Context context, int rawResourceId, boolean useGet) {
        this.context = context;
        this.rawResourceId = rawResourceId;

        this.useGet = useGet;
        HttpParams httpParams = new BasicHttpParams();
        httpParams.setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 3 * 60 * 1000);
        httpParams.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 3 * 60 * 1000);
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", newSslSocketFactory(), 443));


        // A single-connection manager matches the one worker thread, which executes requests
        // serially.
        SingleClientConnManager connManager = new SingleClientConnManager(httpParams, schemeRegistry);
        client = new DefaultHttpClient(connManager, httpParams);

        post = null;
        get = null;

        isAlive = false;
        runner = null;
        queue = new ArrayList<RequestData>();
        index = 0;

        // SuccessUpdater and FailUpdater are posted to this Handler, so owners are called back on
        // the main thread, not on the worker.
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Loads a BKS keystore from the raw resource and wraps it in a socket factory that trusts its
     * entries; any failure while opening, loading or building is printed and yields a null
     * factory.
     */
    private SSLSocketFactory newSslSocketFactory() {
        try {
            KeyStore trusted = KeyStore.getInstance("BKS");

            InputStream in = context.getResources().openRawResource(rawResourceId);

            try {
                trusted.load(in, "KEYSTORE_PASSWORD".toCharArray());

            } finally {
                // Closed in finally so the resource stream is released even when load throws.
                in.close();
            }
            SSLSocketFactory factory = new SSLSocketFactory(trusted);
            return factory;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    public static HttpPostHandlerNew getInstance(Context context, int rawResourceId, boolean useGet) {
        if (instance == null)
            instance = new HttpPostHandlerNew(context, rawResourceId, useGet);
        return instance;
    }

    /**
     * Enqueues the request and returns at once; the worker and timer start only when no worker is
     * running, so a call during an active run just lengthens the queue. Synchronized so it cannot
     * interleave with run()'s empty check.
     */
    public synchronized void sendRequest(RequestData data, HashMap<String, String> userData, boolean useGet) {
        aborted = false;
        this.userData = userData;
        this.useGet = useGet;
        data.setId(Integer.toString(index));
        queue.add(data);
        index++;
        if (!isAlive) {
            Log.i("HttpPostHandler", "Starting request processor...");
            isAlive = true;
            runner = new Thread(this);
            runner.start();

            // 180000 ms in total with a 1000 ms interval, so about 180 ticks are logged.
            // CountDownTimer delivers onTick and onFinish on the thread that created it, so the
            // calling thread needs a Looper.
            timer = new CountDownTimer(3 * 60 * 1000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    Log.w("HttpPost Timer", (millisUntilFinished / 1000) + " seconds remaining");
                }

                @Override
                public void onFinish() {
                    // Calls the owner captured from the sendRequest that started this worker,
                    // directly on the timer's thread rather than through handler, whether or not
                    // that request is still in flight.
                    data.getOwner().handleRequestFailed(new TimeoutException("Connection Timeout."), null);
                    // Clearing isAlive ends the loop after the current execute returns, and
                    // aborted suppresses that request's success callback; a failure is still
                    // posted.
                    isAlive = false;
                    aborted = true;
                    Log.e("HttpPostHandler", "Should Be Aborting");
                }
            }.start();
        }
    }

    private Thread runner;
    private Handler handler;

    @Override
    public void run() {
        while (isAlive) {
            RequestData data;
            // The empty check and isAlive = false happen under the same lock as sendRequest, so a
            // request added concurrently is either seen here or finds isAlive false and starts a
            // new worker.
            synchronized (this) {
                data = queue.isEmpty() ? null : queue.get(0);
                if (data == null) {
                    isAlive = false;
                    break;
                }
            }
            {
                String hostURL = data.getHostURL();
                Log.i("hostUrl", hostURL);
                // useGet is the shared field, not a property of data.
                if (!useGet) {
                    postMethod(data, hostURL);
                } else
                    getMethod(data, hostURL);
            }
        }
        Log.i("HttpPostHandler", "Stopping request processor");
    }

    private void postMethod(RequestData data, String hostUrl) {
        try {
            post = new HttpPost(hostUrl);
            StringBuffer strBuff = new StringBuffer("");
            // Only a request with exactly one item supplies a body, and its single value becomes
            // the JSON text. With three keys, for example, countItems() is 3 and the body is the
            // empty string.
            if (data.countItems() == 1) {
                strBuff.append(data.getValueAt(0));
            }

            StringEntity stringEntity = new StringEntity(strBuff.toString(), "UTF-8");
            stringEntity.setContentType("application/json");
            post.setHeader("Content-Type", "application/json");
            post.setEntity(stringEntity);
            // Applied after the JSON Content-Type; setHeader replaces a header of the same name,
            // so a Content-Type entry in userData takes precedence.
            if (userData != null) {
                Set<Map.Entry<String, String>> set = userData.entrySet();
                Iterator<Map.Entry<String, String>> iterator = set.iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> mEntry = iterator.next();
                    post.setHeader(mEntry.getKey(), mEntry.getValue());
                }
            }

            // Blocks the worker for up to the 180000 ms connect and read timeouts.
            HttpResponse httpResp = client.execute(post);

            Log.i("HttpPostHandler", "Response" + httpResp.toString());

            HeaderIterator headeri = httpResp.headerIterator();
            int i = 0;
            while (headeri.hasNext()) {
                Header h = headeri.nextHeader();
                Log.i("Header " + i, h.getName());
                i++;
            }
            // With a null owner nothing is posted; the response object is handed on unread, since
            // only header names are logged above.
            if ((data.getOwner() != null) && (!aborted)) {
                handler.post(new SuccessUpdater(data.getOwner(), httpResp));
                Log.v("HttpPostHandler", "Post Message success");
                Log.w("HttpPost Timer", "Cancelled");
            }
        } catch (HttpHostConnectException hhce) {
            hhce.printStackTrace();
            if (data.getOwner() != null) {
                handler.post(
                        new FailUpdater(
                                data.getOwner(),
                                new Exception(
                                        "Failed connecting to host. Please try again."), data));
                Log.w("HttpPost Timer", "Cancelled");
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (data.getOwner() != null) {
                handler.post(
                        new FailUpdater(
                                data.getOwner(),
                                new Exception(
                                        "Failed connecting to host. Please try again."), data));
                Log.w("HttpPost Timer", "Cancelled");
            }
        } finally {
            // Runs whatever the outcome, so the first request to finish stops the countdown for
            // the rest of this run.
            if (timer != null)
                timer.cancel();
            // Removing the head here, rather than in run(), is what moves the loop on to the next
            // request.
            synchronized (this) {
                if (!queue.isEmpty())
                    queue.remove(0);
            }
        }
    }

    /**
     * Sends each non-null value as a URL-encoded query pair; for example, 3J01="ab c" and 3M02="5"
     * with 3M01 unset append "?3J01=ab+c&3M02=5" to the host URL.
     */
    private void getMethod(RequestData data, String hostUrl) {
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            for (int i = 0; i < data.countItems(); i++) {
                if (data.getValueAt(i) != null) {
                    params.add(new BasicNameValuePair(data.getKeyAt(i), data.getValueAt(i)));
                }
            }
            String param = URLEncodedUtils.format(params, "utf-8");
            // The "?" is added even when no value is set, which leaves a trailing question mark.
            hostUrl += "?" + param;
            Log.i("hostUrl New", hostUrl);
            get = new HttpGet(hostUrl);
            // The form content type is sent only as a header; the GET carries no entity.
            get.setHeader("Content-Type", "application/x-www-form-urlencoded");
            if (userData != null) {
                Set<Map.Entry<String, String>> set = userData.entrySet();
                Iterator<Map.Entry<String, String>> iterator = set.iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> mEntry = iterator.next();
                    get.setHeader(mEntry.getKey(), mEntry.getValue());
                }
            }

            HttpResponse httpResp = client.execute(get);

            Log.i("HttpPostHandler", "Response" + httpResp.toString());

            HeaderIterator headeri = httpResp.headerIterator();
            int i = 0;
            while (headeri.hasNext()) {
                Header h = headeri.nextHeader();
                Log.i("Header " + i, h.getName());
                i++;
            }
            if ((data.getOwner() != null) && (!aborted)) {
                handler.post(new SuccessUpdater(data.getOwner(), httpResp));
                Log.v("HttpPostHandler", "Post Message success");
                Log.w("HttpPost Timer", "Cancelled");
            }
        } catch (HttpHostConnectException hhce) {
            hhce.printStackTrace();
            if (data.getOwner() != null) {
                handler.post(
                        new FailUpdater(
                                data.getOwner(),
                                new Exception(
                                        "Failed connecting to host. Please try again."), data));
                Log.w("HttpPost Timer", "Cancelled");
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (data.getOwner() != null) {
                handler.post(
                        new FailUpdater(
                                data.getOwner(),
                                new Exception(
                                        "Failed connecting to host. Please try again."), data));
                Log.w("HttpPost Timer", "Cancelled");
            }
        } finally {
            if (timer != null)
                timer.cancel();
            synchronized (this) {
                if (!queue.isEmpty())
                    queue.remove(0);
            }
        }
    }

    /**
     * Stops the loop after the current request, suppresses its success callback and aborts the
     * POST if one exists; items left in the queue stay there and are sent first when the next
     * sendRequest starts a new worker.
     */
    public void cancelTimer() {
        aborted = true;
        isAlive = false;
        if (post != null) {
            post.abort();
            Log.w("HttpPostHandler", "HttpPost Aborted");
        }
        if (timer != null) {
            timer.cancel();
            Log.w("HttpPostHandler", "Timer Cancelled");
        }
    }
}

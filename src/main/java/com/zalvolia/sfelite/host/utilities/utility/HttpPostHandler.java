/*
 * Process-wide queue that posts JSON requests as text bodies, one at a time, on a single worker
 * thread. Each request is paired with an encrypt flag at the same index in encryptFlags, so both
 * lists are always added to and removed from together under the instance lock. The worker sends
 * the head, reports a 200 as success and any other status or exception as failure through the
 * Handler made at construction, and then drops the head. It exits once the queue is empty.
 */
package com.zalvolia.sfelite.host.utilities.utility;

import android.os.Handler;
import android.util.Log;

import com.zalvolia.sfelite.constants.RC4;
import com.zalvolia.sfelite.host.utilities.interfaces.RequestData;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.params.BasicHttpParams;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.util.ArrayList;

public class HttpPostHandler implements Runnable {

	private static HttpPostHandler instance;
	private Handler handler;
	private HttpClient client;
	private HttpPost post;
	private boolean isAlive;
	private Thread runner;
	private ArrayList<RequestData> queue;
	private RC4 rc4;
	/**
	 * Parallel to queue: entry i says whether request i's body goes through rc4.encrypt before
	 * sending.
	 */
	private ArrayList<Boolean> encryptFlags;

	/**
	 * Lazily creates the instance. Its Handler binds to the first caller's Looper, which then runs
	 * every result callback.
	 */
	public static HttpPostHandler getInstance() {
		if (instance == null) {
			instance = new HttpPostHandler();
		}
		return instance;
	}

	private HttpPostHandler() {
		BasicHttpParams params = new BasicHttpParams();
		params.setIntParameter("http.connection.timeout", 180000);
		params.setIntParameter("http.socket.timeout", 180000);
		client = new DefaultHttpClient(params);
		post = null;
		isAlive = false;
		runner = null;
		queue = new ArrayList<RequestData>();
		encryptFlags = new ArrayList<Boolean>();
		handler = new Handler();
		this.rc4 = new RC4();
	}

	/**
	 * Same as the two-argument form with encryption off.
	 */
	public synchronized void sendRequest(RequestData data) {
		queue.add(data);
		encryptFlags.add(false);
		if (!isAlive) {
			Log.d("HttpPostHandler", "Starting request processor...");
			isAlive = true;
			runner = new Thread(this);
			runner.start();
		}
	}

	/**
	 * The request and its flag are appended in one synchronized step, so their indexes stay
	 * aligned. A worker is started only if none is running.
	 */
	public synchronized void sendRequest(RequestData data, boolean isEncrypted) {
		queue.add(data);
		encryptFlags.add(isEncrypted);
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

			if (hasQueued()) {

				RequestData data;
				boolean encrypted;
				synchronized (this) {
					data = queue.get(0);
					encrypted = encryptFlags.get(0);
				}
				String hostUrl = data.getHostURL();
				Log.d("hostUrl",hostUrl);

				try {

					post = new HttpPost(hostUrl);
					StringEntity entity = null;
					String postData = data.getJsonObject().toString();
					// Only the body text is transformed; the URL and the header are the same
					// either way.
					if (encrypted) {
						postData = rc4.encrypt(postData);
					}
					// Sent as UTF-8 with a text/plain content type, even though the body is JSON
					// text.
					entity = new StringEntity(postData, "UTF-8");
					post.setHeader("Content-type", "text/plain");
					post.setEntity(entity);
					Log.d("HttpPostHandler", "Posting data");
					HttpResponse response = client.execute(post);

					// The status is read only when there is an owner. With no owner, nothing is
					// reported and the request is simply dropped.
					if (data.getOwner() != null) {

						final int statusLine = response.getStatusLine()
								.getStatusCode();
                        Log.d("STATUS LINE",String.valueOf(statusLine));

						switch (statusLine) {

						case 200:
							handler.post(new SuccessUpdater(data.getOwner(),
									response));
							Log.d("HttpPostHandler", "Post Message success");
							break;

						default:
							// any other status is reported as a failure
							if (response.getEntity() != null) {
								EntityUtils.consume(response.getEntity());
							}
							throw new Exception();
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					if (data.getOwner() != null) {
						handler.post(new FailUpdater(data.getOwner(), e, data));
					}
				}

				// Both heads are removed together after success or failure, so a failed request is
				// not retried and the flags stay aligned.
				synchronized (this) {
					queue.remove(0);
					encryptFlags.remove(0);
				}

			} else {
				// Rechecked under the lock so that a request queued after hasQueued returned false
				// keeps the worker running. The break exits at once rather than waiting for the
				// loop test.
				synchronized (this) {
					if (queue.isEmpty()) {
						isAlive = false;
						break;
					}
				}
			}
		}

		Log.d("HttpPostHandler", "Stopping request processor");

	}

	/**
	 * Synchronized so the size is read under the same lock that sendRequest and removal use.
	 */
	private synchronized boolean hasQueued() {
		return queue.size() > 0;
	}
}

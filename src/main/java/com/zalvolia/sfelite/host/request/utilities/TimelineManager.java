/*
 * Downloads timeline posts for a doctor from the host and stores each one through DataLayer.post.
 * The public methods choose a reference date, from the newest stored post or from the current
 * time, and then send the request on the handler's thread. The reply arrives in handleRequestSent,
 * is kept in the inherited ResponseData state and is parsed as JSON on an AsyncTask background
 * thread. Each outcome is posted back through the same handler to the Notifier as END, SUCCESS,
 * REFRESH, FAIL or NO_CONNECTION.
 */
package com.zalvolia.sfelite.host.request.utilities;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.zalvolia.sfelite.R;
import com.zalvolia.sfelite.constants.Events;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.host.data.URL;
import com.zalvolia.sfelite.host.request.TimelineDownloadRequest;
import com.zalvolia.sfelite.host.response.ResponseData;
import com.zalvolia.sfelite.host.utilities.interfaces.old.RequestData;
import com.zalvolia.sfelite.host.utilities.interfaces.old.RequestDataOwner;
import com.zalvolia.sfelite.host.utilities.utility.old.HttpPostHandler;
import com.zalvolia.sfelite.utilities.DateUtils;
import com.zalvolia.sfelite.utilities.NetworkUtils;
import com.zalvolia.sfelite.utilities.Notifier;
import com.zalvolia.sfelite.utilities.TimerUtil;
import com.zalvolia.sfelite.utilities.UserUtil;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import cz.msebera.android.httpclient.HttpResponse;

import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class TimelineManager extends ResponseData implements RequestDataOwner {

	// UTILITY
	private final int MODE_DOWNLOAD					= 1;
	private final int MODE_REFRESH					= 2;
	/**
	 * Created in the constructor, so it posts to the Looper of the constructing thread, which must
	 * have one.
	 */
	private Handler handler;
	
	// OTHER
	private int mode;
	private Context context;
	private Notifier notifier;
	private PreferencesManager prefs;
	
	public TimelineManager(Context context, Notifier notifier) {
		handler = new Handler();
		this.context = context;
		this.notifier = notifier;
		prefs = PreferencesManager.getInstance(context);
	}

	public void timelineDownloadRequest(long doctorId) {
		mode = MODE_DOWNLOAD;
		String lastPostDate = DataLayer.post.getLastPostDate(doctorId);
		// Downloads only when no post is stored yet, using the current time; if posts already
		// exist, SUCCESS is reported at once with no network call.
		if (lastPostDate == null) {
			constructTimelineDownloadRequest(doctorId, DateUtils.convertToString(TimerUtil.getInstance().getCurrentDate().getDate(), "yyyy-MM-dd HH:mm:ss"));
		} else {
			updateProgress(Events.SUCCESS, null, 0, 0);
		}
	}
	
	/**
	 * Sets MODE_REFRESH so a successful reply is reported as REFRESH, and asks from the newest
	 * stored post's date, or from the current time when none is stored.
	 */
	public void loadMoreDownloadRequest(long doctorId) {
		mode = MODE_REFRESH;
		String lastPostDate = DataLayer.post.getLastPostDate(doctorId);
		if (lastPostDate != null) {
			constructTimelineDownloadRequest(doctorId, lastPostDate);
		} else if (lastPostDate == null) {
			constructTimelineDownloadRequest(doctorId, DateUtils.convertToString(TimerUtil.getInstance().getCurrentDate().getDate(), "yyyy-MM-dd HH:mm:ss"));
		}
	}
		
	private void constructTimelineDownloadRequest(long doctorId, String lastPostDate) {
		// With no network, NO_CONNECTION is reported and no request is built.
		if (NetworkUtils.isNetworkAvailable(context)) {
			final TimelineDownloadRequest request = new TimelineDownloadRequest(this);
			request.setDeviceId(prefs.getString("DEVICE_ID"));
			request.setDoctorId(doctorId);
			request.setHostURL(URL.getInstance(context).timelineDownloadJSON);
			request.setTimelineDate(lastPostDate);

			// The request is built on the caller's thread but sent from the handler's thread.
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					HttpPostHandler.getInstance().sendRequest(request, UserUtil.getInstance().getUserData());					
				}
			});
		} else {
			updateProgress(Events.NO_CONNECTION, context.getString(R.string.no_connection), 0, 0);
		}
	}


	// REQUEST DATA OWNER
	@Override
	public void handleRequestSent(HttpResponse response) {
		// Stores the raw response in the inherited ResponseData state, which updateTimelineJSON
		// reads back on the background thread.
		setResponse(response);
		new TimelineDownloadTask().execute();
	}

	@Override
	public void handleRequestFailed(Exception exception, RequestData requestData) {
		updateProgress(Events.FAIL, null, 0, 0);		
	}
	
	private void updateTimeline() {
		try {
			parseResponse(getResponse());
			if (getResponseCode() != null) {
				switch(Integer.valueOf(getResponseCode())) {
				case 0:
					if (getResponseMessage() != null && getResponseMessage().equalsIgnoreCase("__EMPTY__")) {
						updateProgress(Events.END, null, 0, 0);
					} else {
						updateProgress(Events.FAIL, null, 0, 0);
					}
					break;
				case 1:
					String posts = getValue("3T01");
					if (posts != null) {
						String[] postList = posts.split("\\|");
						for (int i = 0; i < postList.length; i++) {
							DataLayer.post.add(postList[i]);
						}
					}
					if (mode != MODE_REFRESH) {
						updateProgress(Events.SUCCESS, null, 0, 0);
					} else {
						updateProgress(Events.REFRESH, null, 0, 0);
					}
					break;
				default:
					updateProgress(Events.FAIL, null, 0, 0);
					break;
				}
			} else {
				updateProgress(Events.FAIL, null, 0, 0);
			}
		} catch(Exception e) {
			e.printStackTrace();
			updateProgress(Events.FAIL, null, 0, 0);
		}
	}
	
	private void updateTimelineJSON() {
		try {
			JSONObject object = responseJSONObject(getResponse());
			
			if (object.has("2J01")) {
				// Key 2J01 holds the result code: 0 is either the end of the timeline or an error,
				// and 1 carries posts.
				switch(object.getInt("2J01")) {
				case 0:
					// Code 0 with 2J02 equal to "__EMPTY__", compared without case, means there
					// are no more posts (END); any other code 0 is FAIL.
					if (object.has("2J02") &&
							object.getString("2J02").equalsIgnoreCase("__EMPTY__")) {
						updateProgress(Events.END, null, 0, 0);
					} else {
						updateProgress(Events.FAIL, null, 0, 0);
					}
					break;
				case 1:
					if (object.has("3T01")) {
						String posts = object.getString("3T01");
						if (posts != null) {
							// Posts are separated by '|', so "a|b|c" adds three entries; the regex
							// needs the escape because '|' alone means alternation.
							String[] postList = posts.split("\\|");
							for (int i = 0; i < postList.length; i++) {
								DataLayer.post.add(postList[i]);
							}
						}
					}
					// The mode set by the last public call decides whether the result is SUCCESS
					// or REFRESH.
					if (mode != MODE_REFRESH) {
						updateProgress(Events.SUCCESS, null, 0, 0);
					} else {
						updateProgress(Events.REFRESH, null, 0, 0);
					}
					break;
				default:
					updateProgress(Events.FAIL, null, 0, 0);
					break;
				}
			} else {
				updateProgress(Events.FAIL, null, 0, 0);
			}
		} catch(Exception e) {
			e.printStackTrace();
			updateProgress(Events.FAIL, null, 0, 0);
		}
	}
	
	/**
	 * Only the event and the message reach the Notifier; max and progress are accepted but not
	 * passed on.
	 */
	private void updateProgress(final Events event, final String message, final int max, final int progress) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				notifier.notifyActivity(event, message);
			}
		});
	}
	
	/**
	 * Reads the whole body as UTF-8 text, one char at a time, and parses it as a JSON object.
	 */
	private JSONObject responseJSONObject(HttpResponse response) {
		JSONObject js = new JSONObject();
		try {
			//process response
			StringBuffer content = new StringBuffer("");
			InputStream ips  = response.getEntity().getContent();
			InputStreamReader inputStreamReader =
		            new InputStreamReader(ips,"UTF-8");

			int peek = inputStreamReader.read();
			while (peek != -1){
				content.append((char) peek);
				peek = inputStreamReader.read();
			}
			ips.close();
			byte[] byteArr = content.toString().getBytes("UTF-8");
			String str = new String(byteArr, "UTF-8");
			js = new JSONObject(str);
	    } catch (Exception e){
	    	e.printStackTrace();
	    }
		return js;
	}

	@Override
	public void handleMockResponse(Object object)
	{
	}
	
	/**
	 * Runs updateTimelineJSON off the calling thread so reading the response and writing the posts
	 * do not block it.
	 */
	private class TimelineDownloadTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			updateTimelineJSON();
			return null;
		}
		
	}

}

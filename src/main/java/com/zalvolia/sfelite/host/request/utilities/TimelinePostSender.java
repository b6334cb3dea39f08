/*
 * Uploads the unsent timeline posts of one call on a dedicated worker thread and reports the
 * outcome through a Notifier. send() records the call id and starts the worker. run() prepares a
 * Looper on that thread, issues one upload request and then blocks in Looper.loop() until a
 * response callback ends it. The callbacks clear isAlive and quit the worker's Looper, which lets
 * run() leave its loop. Results are wrapped in a Progress and posted to the shared static handler,
 * where ProgressUpdater turns them into Notifier calls.
 */
package com.zalvolia.sfelite.host.request.utilities;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zalvolia.sfelite.R;
import com.zalvolia.sfelite.constants.Events;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.host.data.URL;
import com.zalvolia.sfelite.host.request.TimelineUploadRequest;
import com.zalvolia.sfelite.host.response.ResponseData;
import com.zalvolia.sfelite.host.utilities.interfaces.old.RequestData;
import com.zalvolia.sfelite.host.utilities.interfaces.old.RequestDataOwner;
import com.zalvolia.sfelite.host.utilities.utility.old.HttpPostHandler;
import com.zalvolia.sfelite.object.TimelinePost;
import com.zalvolia.sfelite.object.utility.Progress;
import com.zalvolia.sfelite.utilities.Notifier;
import com.zalvolia.sfelite.utilities.UserUtil;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import cz.msebera.android.httpclient.HttpResponse;

import java.util.ArrayList;

public class TimelinePostSender implements RequestDataOwner, Runnable {

	/* RUN MODE */
	private static final int SINGLE = 1;
	private static final int BATCH 	= 2;		
	
	private Context context;
	private PreferencesManager prefs;
	private Notifier notifier;
	/**
	 * Filled by each upload attempt from the data layer; a null result means nothing is left to
	 * send.
	 */
	private ArrayList<TimelinePost> unsentTimelinePosts;

	private ResponseData mockResponseData = null;
	
	private Thread runner;
	/**
	 * Set by run() on the worker thread and read by the response callbacks so they can quit that
	 * thread's Looper.
	 */
	private volatile Looper looper;
	private boolean isAlive;
	private int mode;
    private int failCount;   

    private int currentIndex;
    private long callId;
        
    /**
     * Built with the no-argument constructor, so it delivers to the Looper of the thread that
     * initialises this class, and every ProgressUpdater runs there.
     */
    public static Handler handler = new Handler();
	
	public TimelinePostSender(Context context, Notifier notifier){
		
		this.context = context;
		this.notifier = notifier;
	
		prefs = PreferencesManager.getInstance(context);
	}
	
	/**
	 * Each call creates and starts a new worker thread for the given call id.
	 */
	public void send(long callId){
		
		mode = SINGLE;
		this.callId = callId;
		
		start();
	}
	
	private void start(){
			    
	    isAlive = true;
	    runner = new Thread(this);
	    runner.start();
	}
	
	@Override
	public void run() {

		Looper.prepare();
		looper = Looper.myLooper();
		
		while (isAlive){
			
			if(mode == SINGLE || mode == BATCH){
							
				sendTimelinePost(callId);				
			}
			
			// When nothing was sent, isAlive is already false here, so the thread skips the
			// blocking loop and finishes at once.
			if(isAlive)
				Looper.loop();
		}
		Looper.myLooper().quit();
	}
	
	private void sendTimelinePost(long callId){
				
		if((unsentTimelinePosts = DataLayer.post.getAllUnsentPosts(callId)) != null){
			
			TimelineUploadRequest request = new TimelineUploadRequest(this);
			request.setHostURL(URL.getInstance(context).timelineUpload);
			request.setDeviceId(prefs.getString("DEVICE_ID"));
			request.setTimelinePosts(unsentTimelinePosts);
			
			HttpPostHandler.getInstance().sendRequest(request, UserUtil.getInstance().getUserData());
		}
		else{
			
			// Having no unsent posts counts as success and is reported with a null message.
			updateProgress(Events.SUCCESS, null, 0, 0);
				
			isAlive = false;
		}
	}

	@Override
	public void handleRequestSent(HttpResponse httpResponse) {

		ResponseData responseData = new ResponseData();
		responseData.parseResponse(httpResponse);		
		
		try{
			if(responseData.getResponseCode() != null){
			
				// A response code that is not a number throws here and is reported as a failure by
				// the catch block below.
				switch(Integer.valueOf(responseData.getResponseCode())){
							
					case 0:
									
						updateProgress(Events.FAIL, context.getString(R.string.timeline_post_upload_failed), 0, 0);
									
						break;			
						
					case 1:
						
						updateProgress(Events.SUCCESS, String.valueOf(0), 0, 0);
						
						break;
			
					default:
				  		
						updateProgress(Events.FAIL, context.getString(R.string.timeline_post_upload_failed), 0, 0);
				  	
						break;
				}
			}
			else{
				
				updateProgress(Events.FAIL, context.getString(R.string.timeline_post_upload_failed), 0, 0);
			}
		}
		catch(Exception e){
			
			e.printStackTrace();
			
			updateProgress(Events.FAIL, context.getString(R.string.timeline_post_upload_failed), 0, 0);
		}
		finally{
			
			// Runs on every path, including exceptions, so the worker's Looper.loop() returns and
			// run() ends.
			isAlive = false;
			looper.quit();
		}
	}
	
	@Override
	public void handleRequestFailed(Exception e, RequestData requestData) {
		
		updateProgress(Events.FAIL, context.getString(R.string.timeline_post_upload_failed), 0, 0);
		
		isAlive = false;
		looper.quit();
	}

	@Override
	public void handleMockResponse(Object mockResponse) {
		
	}
	
	private void updateProgress(Events event, String message, int maxLevel, int currentLevel) {
		
		Progress progress = new Progress();
        progress.setMessage(message);
        progress.setMax(maxLevel);
        progress.setProgress(currentLevel);
        
        // Handler.post returns false when the target Looper is exiting; in that case the worker is
        // marked to stop.
        if(!handler.post(new ProgressUpdater(notifier, event, progress))){
        	
        	isAlive = false;
        }
	}
	
	/*
	 * Run-able Class
	 */
	private class ProgressUpdater implements Runnable{
		
		private Notifier notifier;
		private Events event;
		private Progress progress;
		
		public ProgressUpdater(Notifier notifier, Events event, Progress progress){
			
			this.notifier = notifier;
			this.event = event;
			this.progress = progress;
		}

		/**
		 * START passes only the event, PROGRESS passes the whole Progress, and SUCCESS and FAIL
		 * pass just its message; a null notifier makes every case do nothing.
		 */
		@Override
		public void run() {
			
			switch(event){
			
			case START:
							
				if(notifier != null)
					notifier.notifyActivity(event);
						
				break;
			
			case PROGRESS:
				
				if(notifier != null)
					notifier.notifyActivity(event, progress);
				
				break;
				
			case SUCCESS:
				
				if(notifier != null)
					notifier.notifyActivity(event, progress.getMessage());
				
				break;				
			
			case FAIL:
				
				if(notifier != null)
					notifier.notifyActivity(event, progress.getMessage());
								
				break;

			default:

				break;
			}
		}
	}
}

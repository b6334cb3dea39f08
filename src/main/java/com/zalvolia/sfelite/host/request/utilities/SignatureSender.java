/*
 * Uploads stored signature images to the host, either one signature looked up by call id or every
 * unsent signature in turn, on a worker thread that runs its own Looper. send or sendAll sets the
 * mode and starts the thread. run then reads signatures from DataLayer, builds either a multipart
 * or a base64 request depending on setting 53, and hands it to an HTTP handler. The
 * RequestDataOwner callbacks route the reply back through the same mode, stamp each accepted
 * signature with status 1, and in batch mode move on to the next item. Progress and the final
 * outcome are posted to the static handler and reach the Notifier through ProgressUpdater, and
 * stopLoop ends the worker.
 */
package com.zalvolia.sfelite.host.request.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.zalvolia.sfelite.R;
import com.zalvolia.sfelite.constants.Events;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.host.data.URL;
import com.zalvolia.sfelite.host.request.MultiPartSignatureRequest;
import com.zalvolia.sfelite.host.request.SignatureSendRequest;
import com.zalvolia.sfelite.host.response.ResponseData;
import com.zalvolia.sfelite.host.utilities.interfaces.old.RequestData;
import com.zalvolia.sfelite.host.utilities.interfaces.old.RequestDataOwner;
import com.zalvolia.sfelite.host.utilities.utility.old.HttpMultipartPostHandler;
import com.zalvolia.sfelite.host.utilities.utility.old.HttpPostHandler;
import com.zalvolia.sfelite.object.Signature;
import com.zalvolia.sfelite.object.utility.FileAttachment;
import com.zalvolia.sfelite.object.utility.Progress;
import com.zalvolia.sfelite.utilities.ImageUtility;
import com.zalvolia.sfelite.utilities.Notifier;
import com.zalvolia.sfelite.utilities.TimerUtil;
import com.zalvolia.sfelite.utilities.UserUtil;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import cz.msebera.android.httpclient.HttpResponse;

import java.io.File;
import java.util.ArrayList;

public final class SignatureSender implements RequestDataOwner, Runnable {

	// UTILITY
	private static final int SINGLE 						= 1;
	private static final int BATCH 							= 2;
    /**
     * Static and shared by every instance; a Handler built with no arguments binds to the Looper
     * of the thread that initializes the class, so Notifier calls run there rather than on the
     * worker thread.
     */
    public static Handler handler = new Handler();
	private Thread runner;
	private boolean isAlive;
	/**
	 * Set by the worker thread in run and read by stopLoop, which may be called from a request
	 * callback on another thread.
	 */
	private volatile Looper looper;
    
    // OTHER
    private int mode;
    /**
     * Position in unsentSignatures of the item being sent; it starts at -1 so the first
     * pre-increment in sendSignatures lands on 0.
     */
    private int currentIndex;
    /**
     * Counts batch items that could not be sent, whether the file was missing, the image did not
     * decode, the host rejected it or the request failed.
     */
    private int failCount;
    private long callId;
    private String username;
    private String deviceId;
    private String imei;
	private PreferencesManager prefs;
    private Context mContext;
    private Notifier notifier;
    /**
     * Single-mode target, kept so handleRequestSentSingle can stamp its id once the host accepts
     * it.
     */
    private Signature unsentSignature;
    private ArrayList<Signature> unsentSignatures;
    
    // TEST
    private ResponseData mockResponseData											= null;

    public SignatureSender(Context context, Notifier notifier) {
    	mContext = context;
    	this.notifier = notifier;
    	isAlive = false;
    	runner = null;
    	prefs = PreferencesManager.getInstance(context);
    	// falls back to the username when no device code is stored
    	imei = prefs.getString(prefs.getString("DEVICE_CODE").equalsIgnoreCase("") ? 
				"USERNAME" : "DEVICE_CODE");
    }
    
    /**
     * Each call starts a new worker thread; callId is read by sendSignature on that thread.
     */
    public void send(long callId) {
    	mode = SINGLE;
    	this.callId = callId;
    	start();
    }
    
    public void sendAll() {
    	mode = BATCH;
        start();
    }
    
    private void start() {
    	isAlive = true;
    	runner = new Thread(this);
    	runner.start();
    }
    
    /**
     * Clearing isAlive before quitting matters: when Looper.loop returns in run, the while check
     * sees false and the thread exits instead of sending again.
     */
    private void stopLoop() {
    	isAlive = false;
    	looper.quit();
    }
    
	@Override
	public void run() {
		// Gives the worker thread its own message queue so it can block in Looper.loop until a
		// callback or early exit calls stopLoop.
		Looper.prepare();
		looper = Looper.myLooper();
		while(isAlive) {
			switch(mode) {
			case SINGLE:
				sendSignature();
				break;
			case BATCH:
				fetchUnsentSignatures();
				break;
			}
			// Blocks here after the request has been handed off; it returns only once stopLoop
			// quits the looper.
			Looper.loop();
		}
		Looper.myLooper().quit();
	}
	
	private void sendSignature() {
		// A null result means there is nothing to send for this call, which is reported as SUCCESS
		// rather than as a failure.
		unsentSignature = DataLayer.signature.getUnsentSignature(callId);
		
		if (unsentSignature == null) {
			updateProgress(Events.SUCCESS, null, 0, 0);
			stopLoop();
		} else {
			username = prefs.getString("USERNAME");
			deviceId = prefs.getString("DEVICE_ID");
			
			updateProgress(Events.START, null, 0, 0);
			
			// setting 53: non-zero sends the file as multipart, zero sends it as base64
			int pref = 1;
	    	// A missing or non-numeric setting value throws, and the catch keeps the multipart
	    	// default of 1.
	    	try {
	    		pref = Integer.valueOf(DataLayer.setting.getValue(53L));
	    	} catch(Exception e) {
	    		pref = 1;
	    	}
	    	
			if (pref!= 0)
	    	{
				MultiPartSignatureRequest request = new MultiPartSignatureRequest(this);
				request.setPicFlag("1");
				request.setData(TimerUtil.getInstance().getCurrentDate().getDate("yyyyMMddHHmmss") + "^" + username);
				
				// Keeps only the text after the last separator, e.g. "/sdcard/sig/42.png" gives
				// "42.png"; with no separator lastIndexOf returns -1, so the whole path is kept.
				String filename = unsentSignature.getPath().substring(unsentSignature.getPath().lastIndexOf(File.separator) + 1);
				request.setMapping(unsentSignature.serialize() + "^" + filename);
				
				
				File file = new File(unsentSignature.getPath());
				// A missing file ends the single send at once with FAIL, because no request goes
				// out and so no callback would ever stop the loop.
				if (file.exists()) {
					FileAttachment photo = new FileAttachment(); 
					photo.setData(file);
					photo.setDir("");
					photo.setIndex(deviceId);
					photo.setName(filename);
					request.setFileAttachment(photo);
					request.setDeviceId(deviceId);
					request.setUserName(username);
					request.setImei(imei);
					request.setHostURL(URL.getInstance(mContext).signatureSend);
					HttpMultipartPostHandler.getInstance().sendRequest(request);
				}else {
					updateProgress(Events.FAIL, mContext.getString(R.string.send_signature_single_failed), 0, 0);
					stopLoop();
				}
	    	}else
	    	{
		    	SignatureSendRequest request = new SignatureSendRequest(this);
		    	// decodeFile returns null for a missing or unreadable image, which takes the same
		    	// early FAIL-and-stop path as a missing file in the multipart branch.
		    	Bitmap bmp = BitmapFactory.decodeFile(unsentSignature.getPath());
				if (bmp != null) {
					String image = ImageUtility.convertBitmapToBase64(bmp);
					String filename = unsentSignature.getPath().substring(unsentSignature.getPath().lastIndexOf(File.separator) + 1);
					
					request.setDeviceId(deviceId);
					request.setSignatureImage(image);
					request.setSignatureData(TimerUtil.getInstance().getCurrentDate().getDate("yyyyMMddHHmmss") + "^" + username);
					request.setSignatureMapping(unsentSignature.serialize() + "^" + filename);
					request.setSignaturePicFlag("1");
					request.setSignatureFilename(filename);
					request.setUserName(prefs.getString("USERNAME"));
					request.setImei(imei);
					request.setHostURL(URL.getInstance(mContext).signatureSend64);					

					HttpPostHandler.getInstance().sendRequest(request, UserUtil.getInstance().getUserData());
		          } else {
		        	  updateProgress(Events.FAIL, mContext.getString(R.string.send_signature_single_failed), 0, 0);
		        	  stopLoop();
		        }
	    	}
		}
	}
	
	private void fetchUnsentSignatures() {
		unsentSignatures = DataLayer.signature.getUnsentSignatures();
		
		// A null list is reported as SUCCESS; an empty list goes on to sendSignatures, which ends
		// at once with SUCCESS and the message "0".
		if (unsentSignatures == null) {
			updateProgress(Events.SUCCESS, null, 0, 0);
			stopLoop();
		} else {
			currentIndex = -1;
			failCount = 0;
			
			username = prefs.getString("USERNAME");
			deviceId = prefs.getString("DEVICE_ID");
			
			updateProgress(Events.START, null, 0, 0);
			
			sendSignatures();
		}
	}
	
	private void sendSignatures() {
		// Advances and checks the index, so each call sends one item and each callback's later
		// call sends the next; with 3 signatures the progress shown is 1 of 3, then 2 of 3, then 3
		// of 3.
		if (++currentIndex < unsentSignatures.size()) {
			updateProgress(Events.PROGRESS, null, unsentSignatures.size(), currentIndex + 1);
			
			int pref = 1;
	    	try {
	    		pref = Integer.valueOf(DataLayer.setting.getValue(53L));
	    	} catch(Exception e) {
	    		pref = 1;
	    	}
			if (pref!=0)
			{
				MultiPartSignatureRequest request = new MultiPartSignatureRequest(this);
				request.setPicFlag("1");
				request.setData(TimerUtil.getInstance().getCurrentDate().getDate("yyyyMMddHHmmss") + "^" + username);
				
				String filename = unsentSignatures.get(currentIndex).getPath().substring(unsentSignatures.get(currentIndex).getPath().lastIndexOf(File.separator) + 1);
				request.setMapping(unsentSignatures.get(currentIndex).serialize() + "^" + filename);
				
				File file = new File(unsentSignatures.get(currentIndex).getPath());
				if (file.exists()) {
					FileAttachment photo = new FileAttachment(); 
					photo.setData(file);
					photo.setDir("");
					photo.setIndex(deviceId);
					photo.setName(filename);
					request.setFileAttachment(photo);
					request.setDeviceId(deviceId);
					request.setUserName(username);
					request.setImei(imei);
					request.setHostURL(URL.getInstance(mContext).signatureSend);
					HttpMultipartPostHandler.getInstance().sendRequest(request);
				} else {
					// A missing file counts as a failure, and the next item is tried right away by
					// a direct recursive call, since no network callback will come.
					failCount++;
					sendSignatures();
				}
			}else
			{
				SignatureSendRequest request = new SignatureSendRequest(this);
				Bitmap bmp = BitmapFactory.decodeFile(unsentSignatures.get(currentIndex).getPath());
				
				if (bmp != null) {
					String image = ImageUtility.convertBitmapToBase64(bmp);
					String filename = unsentSignatures.get(currentIndex).getPath().substring(unsentSignatures.get(currentIndex).getPath().lastIndexOf(File.separator) + 1);
					
					request.setDeviceId(deviceId);
					request.setSignatureImage(image);
					request.setSignatureData(TimerUtil.getInstance().getCurrentDate().getDate("yyyyMMddHHmmss") + "^" + username);
					request.setSignatureMapping(unsentSignatures.get(currentIndex).serialize() + "^" + filename);
					request.setSignaturePicFlag("1");
					request.setSignatureFilename(filename);
					request.setUserName(prefs.getString("USERNAME"));
					request.setImei(imei);
					request.setHostURL(URL.getInstance(mContext).signatureSend64);					

					HttpPostHandler.getInstance().sendRequest(request, UserUtil.getInstance().getUserData());
				} else {
					failCount++;
					sendSignatures();
				}
			}
		} else {
			// The message carries the number sent; for 5 signatures with 2 failures it is "3",
			// with event FAIL because failCount is above zero.
			if (failCount > 0) {
				updateProgress(Events.FAIL, String.valueOf(unsentSignatures.size() - failCount), 0, 0);
			} else {
				updateProgress(Events.SUCCESS, String.valueOf(unsentSignatures.size() - failCount), 0, 0);
			}
			stopLoop();
		}
	}
	
	// REQUEST DATA OWNER
	@Override
	public void handleRequestSent(HttpResponse response) {
		switch(mode) {
		case SINGLE:
			handleRequestSentSingle(response);
			break;
		case BATCH:
			handleRequestSentBatch(response);
			break;
		}
	}
	
	/**
	 * Code 1 stamps the signature as sent; code 0 fails with the host's message appended when one
	 * exists; any other code, a missing code or a parse error fails with the generic text.
	 */
	private void handleRequestSentSingle(HttpResponse response) {
		ResponseData data = new ResponseData();
		data.parseResponse(response);
		
		try {
			if (data.getResponseCode() != null) {
				switch(Integer.valueOf(data.getResponseCode())) {
				case 0:
					String responseMessage = mContext.getString(R.string.send_signature_single_failed);
					if (data.getResponseMessage() != null) {
						responseMessage = responseMessage + " " + data.getResponseMessage();
					}
					updateProgress(Events.FAIL, responseMessage, 0, 0);
					break;
				case 1:
					DataLayer.signature.stampStatus(unsentSignature.getId(), 1);
					updateProgress(Events.SUCCESS, null, 0, 0);
					break;
				default:
					updateProgress(Events.FAIL, mContext.getString(R.string.send_signature_single_failed), 0, 0);
					break;
				}
			} else {
				updateProgress(Events.FAIL, mContext.getString(R.string.send_signature_single_failed), 0, 0);
			}
		} catch(Exception e) {
			e.printStackTrace();
			updateProgress(Events.FAIL, mContext.getString(R.string.send_signature_single_failed), 0, 0);
		} finally {
			// Always stops the loop, because a single send ends after one reply whatever its
			// outcome.
			stopLoop();
		}
	}
	
	/**
	 * Any reply other than a code 0 that carries a message counts as one item's result and moves
	 * on to the next item through sendSignatures.
	 */
	private void handleRequestSentBatch(HttpResponse response) {
		ResponseData data = new ResponseData();
		data.parseResponse(response);
		
		try {
			if (data.getResponseCode() != null) {
				switch(Integer.valueOf(data.getResponseCode())) {
				case 0:
					String responseMessage = String.valueOf(0);
					if (data.getResponseMessage() != null) {
						// A code 0 that carries a host message aborts the whole batch: the
						// remaining items are not tried and FAIL is reported with that message.
						responseMessage = mContext.getString(R.string.send_signature_batch_failed) + " " + data.getResponseMessage();
						updateProgress(Events.FAIL, responseMessage, 0, 0);
						stopLoop();
						return;
					}
					else {
						failCount++;
					}
					break;
				case 1:
					// currentIndex still points at the item whose request produced this reply,
					// because sendSignatures does not advance it until the next call.
					DataLayer.signature.stampStatus(unsentSignatures.get(currentIndex).getId(), 1);
					break;
				default:
					failCount++;
					break;
				}
			} else {
				failCount++;
			}
		} catch(Exception e) {
			e.printStackTrace();
			failCount++;
		}
		
		sendSignatures();
	}

	@Override
	public void handleRequestFailed(Exception exception, RequestData requestData) {
		switch(mode) {
		case SINGLE:
			handleRequestFailedSingle(exception, requestData);
			break;
		case BATCH:
			handleRequestFailedBatch(exception, requestData);
			break;
		}
	}
	
	private void handleRequestFailedSingle(Exception exception, RequestData requestData) {
		updateProgress(Events.FAIL, mContext.getString(R.string.send_signature_single_failed), 0, 0);
		stopLoop();
	}
	
	/**
	 * A transport failure costs one item only; the batch carries on with the next signature.
	 */
	private void handleRequestFailedBatch(Exception exception, RequestData requestData) {
		failCount++;
		sendSignatures();
	}
		
	/**
	 * Packs the message and counts into a Progress and posts delivery to the static handler, so
	 * this may be called from the worker thread or from a callback.
	 */
	private void updateProgress(Events event, String message, int max, int progress) {
		Progress p = new Progress();
		p.setMessage(message);
		p.setMax(max);
		p.setProgress(progress);
    	boolean delivered = handler.post(new ProgressUpdater(notifier, event, p));
    	// post returns false when the handler's looper is exiting; the worker is then stopped,
    	// since nobody would receive further updates.
    	if (!delivered) {
    		stopLoop();
    	}
	}


    private class ProgressUpdater implements Runnable {
    	private Notifier notifier;
    	private Events event;
    	private Progress progress;

    	public ProgressUpdater(Notifier notifier, Events event, Progress progress) {
    		this.notifier = notifier;
    		this.event = event;
    		this.progress = progress;
    	}

		@Override
		public void run() {
			// START sends only the event, PROGRESS sends the full Progress with max and current
			// count, and SUCCESS and FAIL send only the message text.
			switch(event) {
			case START:
				notifier.notifyActivity(event);
				break;
			case PROGRESS:
				notifier.notifyActivity(event, progress);
				break;
			case SUCCESS:
				notifier.notifyActivity(event, progress.getMessage());
				break;
			case FAIL:
				notifier.notifyActivity(event, progress.getMessage());
				break;
			}
		}
    }

	@Override
	public void handleMockResponse(Object object)
	{
		mockResponseData = (ResponseData)object;
		handleRequestSent(null);
	}

}

/*
 * Sends signed off-territory calls to the host as one HTTP post on a dedicated Looper thread,
 * together with their rescheduled calls, joint-call details and activity notes, and stamps them
 * with status 1 when the host answers with code 1. send targets one call and sendAll gathers every
 * unsent set; both start a worker that builds a request with this object as its RequestDataOwner,
 * so the result comes back through handleRequestSent or handleRequestFailed. The mode, the fetched
 * lists and isAlive are shared between the worker and those callbacks. Each terminal SUCCESS or
 * FAIL passed to updateProgress quits the worker's Looper, which is what lets run return.
 */
package com.zalvolia.sfelite.host.request.utilities;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zalvolia.sfelite.R;
import com.zalvolia.sfelite.constants.Events;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.host.data.URL;
import com.zalvolia.sfelite.host.request.OffTerritoryCallSendRequest;
import com.zalvolia.sfelite.host.response.ResponseData;
import com.zalvolia.sfelite.host.utilities.interfaces.old.RequestData;
import com.zalvolia.sfelite.host.utilities.interfaces.old.RequestDataOwner;
import com.zalvolia.sfelite.host.utilities.utility.old.HttpPostHandler;
import com.zalvolia.sfelite.object.ActivityDistrictManager;
import com.zalvolia.sfelite.object.ActivityNote;
import com.zalvolia.sfelite.object.OffTerritoryCall;
import com.zalvolia.sfelite.object.RescheduledOffTerritoryCall;
import com.zalvolia.sfelite.object.utility.Progress;
import com.zalvolia.sfelite.utilities.Notifier;
import com.zalvolia.sfelite.utilities.UserUtil;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import cz.msebera.android.httpclient.HttpResponse;

import java.util.ArrayList;
import java.util.List;

public final class OffTerritoryCallSender implements RequestDataOwner, Runnable {

	private static final int SINGLE = 1;
	private static final int BATCH = 2;

	private int mode;
	private long offTerritoryCallId;
	private boolean isAlive;
	private Thread runner;
	/**
	 * Set by the worker in run and read by updateProgress, possibly from another thread, hence
	 * volatile.
	 */
	private volatile Looper looper;
	private Context context;
	private Notifier notifier;
	/**
	 * Filled by sendCall and read later by the response handler to know which row to stamp.
	 */
	private OffTerritoryCall unsentCall;
	private ArrayList<OffTerritoryCall> unsentCalls;
	private ArrayList<RescheduledOffTerritoryCall> rescheduledCalls;
	private String deviceId;
	private PreferencesManager prefs;
	private String imei;

	/**
	 * Fixes here the imei value sent with every request: the stored DEVICE_CODE if it is
	 * non-empty, otherwise the stored USERNAME.
	 */
	public OffTerritoryCallSender(Context context, Notifier notifier) {
		this.context = context;
		this.notifier = notifier;
		this.isAlive = false;
		this.runner = null;
		prefs = PreferencesManager.getInstance(context);
		String imeiKey = "";
		String deviceId = prefs.getString("DEVICE_CODE");
		// fall back to the user name when no device code is stored
		if (deviceId.equalsIgnoreCase(""))
			imeiKey = "USERNAME";
		else
			imeiKey = "DEVICE_CODE";
		imei = prefs.getString(imeiKey);
	}

	/**
	 * Starts a worker for one call; calling send or sendAll again before the response arrives
	 * overwrites the mode and the stored lists that the response handlers read.
	 */
	public void send(long offTerritoryCallId) {
		mode = SINGLE;
		this.offTerritoryCallId = offTerritoryCallId;
		start();
	}

	public void sendAll() {
		Log.d(getClass().getSimpleName(), "sendAll()");
		mode = BATCH;
		start();
	}

	/**
	 * Builds a new Thread each time, because a Thread object can be started only once.
	 */
	private void start() {
		Log.d(getClass().getSimpleName(), "start()");
		isAlive = true;
		runner = new Thread(this);
		runner.start();
	}

	@Override
	public void run() {
		Log.d(getClass().getSimpleName(), "run()");
		// Prepares a Looper for the worker and publishes it so that updateProgress can quit it;
		// Looper.loop then blocks until a terminal update calls quit, after which isAlive is false
		// and the while ends.
		Looper.prepare();
		looper = Looper.myLooper();
		while (isAlive) {
			switch (mode) {
				case SINGLE:
					sendCall();
					break;
				case BATCH:
					Log.d(getClass().getSimpleName(), "entered BATCH mode");
					// BATCH falls through to the empty default, so the missing break has no
					// effect.
					fetchUnsentCalls();
				default:
					break;
			}
			// If the send step already reported SUCCESS because there was nothing to send, the
			// Looper was quit before this call, so loop returns immediately.
			Looper.loop();
		}
		Looper.myLooper().quit();
	}

	/**
	 * Single-call path: a null result from the data layer means nothing is waiting, and this is
	 * reported as SUCCESS with a null message.
	 */
	private void sendCall() {
		unsentCall = DataLayer.offTerritoryCallLayer
				.getUnsentSignedCall(offTerritoryCallId);
		if (unsentCall == null) {
			updateProgress(Events.SUCCESS, null, 0, 0);
			isAlive = false;
		} else {
			// Reads DEVICE_ID for the request's device id, separately from the DEVICE_CODE or
			// USERNAME value chosen as imei in the constructor.
			deviceId = prefs.getString("DEVICE_ID");
			OffTerritoryCallSendRequest request = new OffTerritoryCallSendRequest(
					this);
			request.setDeviceId(deviceId);
			request.setOffTerritoryCall(unsentCall);
			request.setUserName(prefs.getString("USERNAME"));
			request.setImei(imei);
			// The rescheduled calls are kept in a field rather than a local, because
			// handleRequestSentSingle stamps them on success.
			rescheduledCalls = DataLayer.rescheduledOffTerritoryCallLayer
					.getUnsentRescheduledOffTerritoryCalls(offTerritoryCallId);
			if (rescheduledCalls != null) {
				request.setRescheduledOffTerritoryCalls(rescheduledCalls);
			}
			ArrayList<ActivityDistrictManager> jointCallDetails = DataLayer.activityDistrictManagerLayer
					.getUnsentSignedActivityCallDistrictManagers(offTerritoryCallId);
			if (jointCallDetails != null) {
				request.setJointCallDetails(jointCallDetails);
			}
			List<ActivityNote> callNotes = DataLayer.activityNote
					.getUnsentSignedCallNotes(offTerritoryCallId);
			if (callNotes != null) {
				// Each note gets the activity id and the call start time of the off-territory call
				// that its callId points to, looked up one note at a time.
				for (ActivityNote activityNote : callNotes) {
					OffTerritoryCall offTerritoryCall = (OffTerritoryCall) DataLayer.offTerritoryCallLayer
							.get(Long.valueOf(activityNote.getCallId()));
					activityNote.setActivityId(offTerritoryCall
							.getOffTerritoryActivityId());
					activityNote.setCallStartDate(offTerritoryCall
							.getStartDateTime());
				}
				request.setActivityNotes(callNotes);
			}
			request.setHostURL(URL.getInstance(context).offTerritoryCallSend);
			// Posts the request; the answer comes back through the RequestDataOwner callbacks on
			// this object.
			HttpPostHandler.getInstance().sendRequest(request,
					UserUtil.getInstance().getUserData());
		}
	}

	/**
	 * Batch path: the run ends as a success with nothing sent only when both lookups return null;
	 * a non-null empty list still leads to START and a request.
	 */
	private void fetchUnsentCalls() {
		Log.d(getClass().getSimpleName(), "fetchUnsentCalls()");
		unsentCalls = DataLayer.offTerritoryCallLayer
				.getUnsentSignedCalls(0, 0, 1);
		rescheduledCalls = DataLayer.rescheduledOffTerritoryCallLayer
				.getUnsentRescheduledOffTerritoryCalls();
		if (unsentCalls == null && rescheduledCalls == null) {
			Log.d(getClass().getSimpleName(), "unsentCalls = " + unsentCalls
					+ ", rescheduledCalls = " + rescheduledCalls);
			updateProgress(Events.SUCCESS, null, 0, 0);
			isAlive = false;
		} else {
			Log.d(getClass().getSimpleName(), "unsentCalls = " + unsentCalls
					+ ", rescheduledCalls = " + rescheduledCalls);
			deviceId = PreferencesManager.getInstance(context).getString(
					"DEVICE_ID");
			updateProgress(Events.START, null, 0, 0);
			// Passes 0 and 0, which are forwarded as the batch size and call number to the
			// activity note query.
			sendCalls(0, 0);
		}
	}

	/**
	 * Builds one request that carries every fetched call and rescheduled call; the null check
	 * repeats the one in fetchUnsentCalls, so this method also handles being reached with nothing
	 * fetched.
	 */
	private void sendCalls(int batchSize, int callNo) {
		if (unsentCalls == null && rescheduledCalls == null) {
			updateProgress(Events.SUCCESS, null, 0, 0);
			isAlive = false;
		} else {
			OffTerritoryCallSendRequest request = new OffTerritoryCallSendRequest(
					this);
			request.setDeviceId(deviceId);
			request.setUserName(prefs.getString("USERNAME"));
			request.setImei(imei);
			if (unsentCalls != null) {
				request.setOffTerritoryCalls(unsentCalls);
			}
			if (rescheduledCalls != null) {
				request.setRescheduledOffTerritoryCalls(rescheduledCalls);
			}
			List<ActivityNote> callNotes = DataLayer.activityNote
					.getUnsentSignedActivityNotes(batchSize, callNo, 0);
			if (callNotes != null) {
				request.setActivityNotes(callNotes);
			}
			ArrayList<ActivityDistrictManager> jointCallDetails = DataLayer.activityDistrictManagerLayer
					.getUnsentSignedActivityCallDistrictManagers(0);
			if (jointCallDetails != null) {
				request.setJointCallDetails(jointCallDetails);
			}
			request.setHostURL(URL.getInstance(context).offTerritoryCallSend);
			HttpPostHandler.getInstance().sendRequest(request,
					UserUtil.getInstance().getUserData());
		}
	}

	/**
	 * Dispatches on the value that mode holds when the response arrives.
	 */
	@Override
	public void handleRequestSent(HttpResponse response) {
		switch (mode) {
			case SINGLE:
				handleRequestSentSingle(response);
				break;
			case BATCH:
				handleRequestSentBatch(response);
				break;
			default:
				break;
		}
	}

	/**
	 * Response code "1" stamps the call and its rescheduled calls with status 1 and reports
	 * SUCCESS. Code "0" reports FAIL, with the host's message appended when present. Any other
	 * code, a missing code, or a code Integer.valueOf can't parse (caught below) reports the plain
	 * single-send failure text.
	 */
	private void handleRequestSentSingle(HttpResponse response) {
		ResponseData responseData = new ResponseData();
		responseData.parseResponse(response);
		try {
			if (responseData.getResponseCode() != null) {
				switch (Integer.valueOf(responseData.getResponseCode())) {
					case 1:
						if (rescheduledCalls != null) {
							for (RescheduledOffTerritoryCall rescheduledCall : rescheduledCalls) {
								DataLayer.rescheduledOffTerritoryCallLayer
										.stampStatus(rescheduledCall.getId(), 1);
							}
						}
						if (unsentCall != null) {
							DataLayer.offTerritoryCallLayer.stampStatus(
									unsentCall.getId(), 1);
						}
						updateProgress(Events.SUCCESS, null, 0, 0);
						break;
					case 0:
						String msg = context
								.getString(R.string.send_off_territory_call_single_failed);
						if (responseData.getResponseMessage() != null) {
							msg += " " + responseData.getResponseMessage();
						}
						updateProgress(Events.FAIL, msg, 0, 0);
						break;
					default:
						msg = context
								.getString(R.string.send_off_territory_call_single_failed);
						updateProgress(Events.FAIL, msg, 0, 0);
						break;
				}
			} else {
				String msg = context
						.getString(R.string.send_off_territory_call_single_failed);
				updateProgress(Events.FAIL, msg, 0, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
			String msg = context
					.getString(R.string.send_off_territory_call_single_failed);
			updateProgress(Events.FAIL, msg, 0, 0);
		} finally {
			// Cleared on every path; the Looper was already quit by the terminal updateProgress
			// call.
			isAlive = false;
		}
	}

	private void handleRequestSentBatch(HttpResponse response) {
		ResponseData responseData = new ResponseData();
		responseData.parseResponse(response);
		try {
			if (responseData.getResponseCode() != null) {
				switch (Integer.valueOf(responseData.getResponseCode())) {
				case 1:
					// The count covers off-territory calls only; for example, stamping 3 calls and
					// 2 rescheduled calls reports "3".
					int success = 0;
					if (rescheduledCalls != null) {
						for (RescheduledOffTerritoryCall rescheduledCall : rescheduledCalls) {
							DataLayer.rescheduledOffTerritoryCallLayer
									.stampStatus(rescheduledCall.getId(), 1);
						}
					}
					if (unsentCalls != null) {
						for (OffTerritoryCall offTerritoryCall : unsentCalls) {
							DataLayer.offTerritoryCallLayer.stampStatus(
									offTerritoryCall.getId(), 1);
							success++;
						}
					}
					updateProgress(Events.SUCCESS,
							String.valueOf(success), 0, 0);
					break;
				case 0:
					// Without a host message the FAIL message is just "0"; with one, it is the
					// batch failure text followed by that message.
					String msg = String.valueOf(0);
					if (responseData.getResponseMessage() != null) {
						msg = context
								.getString(R.string.send_off_territory_call_batch_failed);
						msg += " " + responseData.getResponseMessage();
					}
					updateProgress(Events.FAIL, msg, 0, 0);
					break;
				default:
					msg = context
							.getString(R.string.send_off_territory_call_batch_failed);
					updateProgress(Events.FAIL, msg, 0, 0);
					break;
				}
			} else {
				String msg = context
						.getString(R.string.send_off_territory_call_batch_failed);
				updateProgress(Events.FAIL, msg, 0, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
			String msg = context
					.getString(R.string.send_off_territory_call_batch_failed);
			updateProgress(Events.FAIL, msg, 0, 0);
		} finally {
			isAlive = false;
		}
	}

	@Override
	public void handleRequestFailed(Exception e, RequestData requestData) {
		switch (mode) {
			case SINGLE:
				handleRequestFailedSingle(e, requestData);
				break;
			case BATCH:
				handleRequestFailedBatch(e, requestData);
				break;
			default:
				break;
		}
	}

	/**
	 * A transport failure reports the localized single-send failure text and stops the worker; the
	 * exception itself isn't used.
	 */
	private void handleRequestFailedSingle(Exception e, RequestData requestData) {
		String msg = context.getString(R.string.send_off_territory_call_single_failed);
		updateProgress(Events.FAIL, msg, 0, 0);
		isAlive = false;
	}

	private void handleRequestFailedBatch(Exception e, RequestData requestData) {
		String msg = context
				.getString(R.string.send_off_territory_call_batch_failed);
		updateProgress(Events.FAIL, msg, 0, 0);
		isAlive = false;
	}

	/**
	 * Bound at class initialisation to the Looper of the initialising thread, so notifier calls
	 * run on that thread rather than on the worker.
	 */
	public static Handler handler = new Handler();

	private void updateProgress(Events event, String msg, int max,
			int progress) {
		Progress p = new Progress();
		p.setMessage(msg);
		p.setMax(max);
		p.setProgress(progress);
		Log.d(getClass().getSimpleName(), "updateProgress = "
				+ event.name() + " max = " + max + ", level = "
				+ progress + ", msg = " + msg);
		// A rejected post also stops the worker.
		if (!handler.post(new ProgressUpdater(notifier, event, p)))
			isAlive = false;
		// SUCCESS and FAIL are terminal: quitting the saved Looper is what makes Looper.loop in
		// run return. The volatile field is read once into a local so that the null check and the
		// quit use the same value.
		if (event == Events.SUCCESS || event == Events.FAIL) {
			isAlive = false;
			Looper l = looper;
			if (l != null)
				l.quit();
		}
	}

	/**
	 * Delivers one event to the notifier on the handler's thread and logs its name first: START
	 * carries nothing, PROGRESS carries the whole Progress, SUCCESS and FAIL carry only its
	 * message, and a null notifier is skipped.
	 */
	private class ProgressUpdater implements Runnable {
		private Notifier notifier;
		private Events event;
		private Progress progress;

		public ProgressUpdater(Notifier notifier, Events event, Progress p) {
			this.notifier = notifier;
			this.event = event;
			this.progress = p;
		}

		@Override
		public void run() {
			switch (event) {
				case START:
					if (notifier != null) {
						Log.d(getClass().getSimpleName(), event.name());
						notifier.notifyActivity(event);
					}
					break;
				case PROGRESS:
					if (notifier != null) {
						Log.d(getClass().getSimpleName(), event.name());
						notifier.notifyActivity(event, progress);
					}
					break;
				case SUCCESS:
					if (notifier != null) {
						Log.d(getClass().getSimpleName(), event.name());
						notifier.notifyActivity(event,
								progress.getMessage());
					}
					break;
				case FAIL:
					if (notifier != null) {
						Log.d(getClass().getSimpleName(), event.name());
						notifier.notifyActivity(event,
								progress.getMessage());
					}
					break;
				default:
					break;
			}
		}
	}

	private ResponseData mockResponseData = null;

	/**
	 * Stores the data cast to ResponseData, which throws ClassCastException for any other type,
	 * then runs the normal response handling with a null HttpResponse.
	 */
	@Override
	public void handleMockResponse(Object data) {
		mockResponseData = (ResponseData) data;
		handleRequestSent(null);
	}
}

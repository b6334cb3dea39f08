/*
 * Drives three server exchanges for a plan cycle: uploading a plan, querying a cycle's plan
 * status, and, depending on that status, downloading plan data through MCPDownloader or
 * ACPDownloader. sendMCP() and requestStatus() show a progress dialog and start a worker thread
 * with its own Looper, which issues the request for the current mode. Response callbacks and the
 * downloaders' Notifier callbacks update the data layer and report through updateProgress(). That
 * method posts codes to the handler, so dialogs and the outer notifier are touched on the thread
 * that built this object. Success or failure also quits the worker's Looper, ending run().
 */
package com.zalvolia.sfelite.host.request.utilities.manager;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MenuItem;

import com.zalvolia.sfelite.R;
import com.zalvolia.sfelite.constants.Events;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.host.data.URL;
import com.zalvolia.sfelite.host.request.MCPSendRequest;
import com.zalvolia.sfelite.host.request.MCPStatusRequest;
import com.zalvolia.sfelite.host.request.utilities.ACPDownloader;
import com.zalvolia.sfelite.host.request.utilities.MCPDownloader;
import com.zalvolia.sfelite.host.response.ResponseData;
import com.zalvolia.sfelite.host.utilities.interfaces.old.RequestData;
import com.zalvolia.sfelite.host.utilities.interfaces.old.RequestDataOwner;
import com.zalvolia.sfelite.host.utilities.utility.old.HttpPostHandler;
import com.zalvolia.sfelite.object.Cycle;
import com.zalvolia.sfelite.object.Plan;
import com.zalvolia.sfelite.object.PlanDetail;
import com.zalvolia.sfelite.object.PlanDetailOffTerritory;
import com.zalvolia.sfelite.utilities.DateUtils;
import com.zalvolia.sfelite.utilities.DialogHelper;
import com.zalvolia.sfelite.utilities.NetworkUtils;
import com.zalvolia.sfelite.utilities.Notifier;
import com.zalvolia.sfelite.utilities.UserUtil;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import cz.msebera.android.httpclient.HttpResponse;

import java.util.ArrayList;

public class MCPManager implements RequestDataOwner, Notifier, Runnable{
	
	/* RUN MODE */
	private static final int MCP_SEND 		= 1;
	private static final int MCP_STATUS 	= 2;
	/**
	 * mode selects both the request run() sends and the response handler used; ACP_DOWNLOAD is set
	 * only when the status check hands over to ACPDownloader, and neither run() nor
	 * handleRequestSent() has a case for it.
	 */
	private static final int ACP_DOWNLOAD	= 3;
	
	/* HANDLER MESSAGE */
	private static final int MSG_FAIL			= 2;
	/**
	 * These codes travel in Message.arg1 to the handler; only their being distinct matters.
	 */
	private static final int MSG_SUCCESS		= 3;
	private static final int MSG_SHOW_DIALOG	= 4;
	private static final int MSG_DISMISS_DIALOG	= 5;
	private static final int MSG_REFRESH		= 6;
	
	private Context context;
	private Notifier notifier;
	private PreferencesManager prefs;
	private DialogHelper dialogHelper;

	private ResponseData mockResponseData = null;
	
	/* Thread */
	private Thread runner;
	/**
	 * Set by run() once the worker prepares its Looper; it stays null until then, which
	 * quitRunner() allows for.
	 */
	private volatile Looper runnerLooper;
	private boolean isAlive;

	private int mode;
	private Plan plan;
	private long cycleSetId;
	private int cycleNumber;
	/**
	 * True when the requested cycle matches the stored current cycle; it then triggers a REFRESH
	 * and sets the reload flags after a download.
	 */
	private boolean isCurrentCycle;	
	
	private ProgressDialog dialog;
	
	public MCPManager(Context context, Notifier notifier){
		
		this.context = context;
		this.notifier = notifier;
		prefs = PreferencesManager.getInstance(context);
		dialogHelper = new DialogHelper(context);
	}
	
	/**
	 * Title and message follow the current mode. The same dialog is reused, so switching to
	 * ACP_DOWNLOAD only retitles the one already showing. The user cannot cancel it, so it stays
	 * until a MSG_DISMISS_DIALOG arrives.
	 */
	private void setupDialog(){
		
		String title = "";
		String message = "";
		
		switch(mode){
		
			case MCP_SEND:
				
				title = context.getString(R.string.mcp_send_title);
				message  = context.getString(R.string.mcp_send_message);
				
				break;
				
			case MCP_STATUS:
				
				title = context.getString(R.string.mcp_status_title);
				message  = context.getString(R.string.mcp_status_message);
						
				break;
			
			case ACP_DOWNLOAD:
				
				title = context.getString(R.string.acp_download_title);
				message  = context.getString(R.string.acp_download_message);
							
				break;
		}
				
		if(dialog == null)
			dialog = new ProgressDialog(context);		
		
		dialog.setTitle(title);				
		dialog.setMessage(message + context.getString(R.string.wait));
		dialog.setIndeterminate(true);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setCancelable(false);
		
		if(!dialog.isShowing())
			dialog.show();
	}
	
	private void dismissDialog(){
		
		if(dialog != null && dialog.isShowing())
			dialog.dismiss();
	}
	
	@Override
	public void run() {
		
		Looper.prepare();
		runnerLooper = Looper.myLooper();
		
		// Sends the request for the current mode, then blocks in Looper.loop() while the HTTP
		// callbacks arrive; quitRunner() makes loop() return, and the cleared isAlive ends the
		// while.
		while (isAlive){
			
			switch(mode){
			
				case MCP_SEND:
					
					sendMCPSendRequest();
					
					break;
					
				case MCP_STATUS:
					
					sendMCPStatusRequest();
					
					break;
			}
			
			Looper.loop();
		}
		
		Looper.myLooper().quit();
	}
	
	/**
	 * Without a network only NO_CONNECTION is reported and no dialog is shown. The plan is loaded
	 * before the worker starts because sendMCPSendRequest() reads it; an unknown id closes the
	 * dialog and fails immediately.
	 */
	public void sendMCP(long id){
		
		if(NetworkUtils.isNetworkAvailable(context)){
			
			mode = MCP_SEND;
						
			setupDialog();
						
			if((plan = (Plan) DataLayer.plan.get(id)) != null){
		
				isAlive = true;
                runner = new Thread(this);
                runner.start();
            }
			else{
				
				dismissDialog();
				
			    notifier.notifyActivity(Events.FAIL, context.getString(R.string.mcp_send_failed));
			}			
		}
		else{
			
			notifier.notifyActivity(Events.NO_CONNECTION, context.getString(R.string.no_connection));
		}
	}
	
	private void sendMCPSendRequest(){
		
		// Falls back to the user name when no device code is stored; for example, a DEVICE_CODE of
		// "" sends USERNAME as the code.
		String code = prefs.getString("DEVICE_CODE").equalsIgnoreCase("") ? prefs.getString("USERNAME") : prefs.getString("DEVICE_CODE");
		
		MCPSendRequest request = new MCPSendRequest(this);
		request.setDeviceId(prefs.getString("DEVICE_ID"));
		request.setUserName(prefs.getString("USERNAME"));
		request.setCode(code);
		request.setCycleSetId(plan.getCycleSetId());
		request.setCycleNumber(plan.getCycleNumber());
		request.setHostURL(URL.getInstance(context).mcpSend);
		
		ArrayList<PlanDetail> planDetails = DataLayer.planDetail.getByPlanId(plan.getId());
		ArrayList<PlanDetailOffTerritory> planDetailOffTerritories = DataLayer.planDetailOffTerritoryLayer.getByPlanId(plan.getId());
		
		// Detail lists are attached only when non-empty, so an empty plan is sent without them.
		if(planDetails != null && planDetails.size() > 0)
			request.setPlanDetails(planDetails);
		
		if(planDetailOffTerritories != null && planDetailOffTerritories.size() > 0)
			request.setPlanDetailsOffTerritory(planDetailOffTerritories);
		
		HttpPostHandler.getInstance().sendRequest(request, UserUtil.getInstance().getUserData());
	}
	
	/**
	 * Unlike sendMCP(), nothing is looked up before the worker starts; the cycle ids are stored
	 * for the request, the later downloads and the current-cycle check.
	 */
	public void requestStatus(long cycleSetId, int cycleNumber){
		
		if(NetworkUtils.isNetworkAvailable(context)){
			
			mode = MCP_STATUS;
			
			setupDialog();
						
			this.cycleSetId = cycleSetId;
			this.cycleNumber = cycleNumber;
			
			checkIfCurrentCycle();
			
			isAlive = true;
		    runner = new Thread(this);
		    runner.start();
		}
		else{
			
			notifier.notifyActivity(Events.NO_CONNECTION, context.getString(R.string.no_connection));
		}
	}
	
	private void sendMCPStatusRequest(){
		
		MCPStatusRequest request = new MCPStatusRequest(this);
		request.setDeviceId(prefs.getString("DEVICE_ID"));
		request.setCycleSetId(cycleSetId);
		request.setCycleNumber(cycleNumber);
		request.setHostURL(URL.getInstance(context).mcpStatus);
		
		HttpPostHandler.getInstance().sendRequest(request, UserUtil.getInstance().getUserData());
	}
	
	private void checkIfCurrentCycle(){
		
		isCurrentCycle = (cycleSetId == prefs.getLong("CURRENT_CYCLE_SET") && cycleNumber == prefs.getInt("CURRENT_CYCLE_NUMBER"));
	}
	
	@Override
	public void handleRequestSent(HttpResponse httpResponse) {
		
		switch(mode){
		
			case MCP_SEND:
				
				handleMCPSendResponse(httpResponse);
				
				break;
				
			case MCP_STATUS:
				
				handleMCPStatusResponse(httpResponse);
				
				break;
		}
	}
	
	private void handleMCPSendResponse(HttpResponse httpResponse){
		
		ResponseData responseData = new ResponseData();
		responseData.parseResponse(httpResponse);		
		
		if(responseData.getResponseCode() != null){
		
			switch(Integer.valueOf(responseData.getResponseCode())){
						
				case 1:
					
					// The server accepted the plan, so its cycle is stamped with status 1 and the
					// server's date from value 2B04.
					DataLayer.plan.stampStatus(plan.getCycleSetId(), plan.getCycleNumber(), 1, responseData.getValue("2B04"));
					
					updateProgress(MSG_DISMISS_DIALOG, null);
					updateProgress(MSG_SUCCESS, null);			
										
					break;
										
				case 0:
					
					updateProgress(MSG_DISMISS_DIALOG, null);
					
					String errorMessage = responseData.getResponseMessage() != null ? responseData.getResponseMessage() : context.getString(R.string.mcp_send_failed);
					
					updateProgress(MSG_FAIL, errorMessage);
					
					break;
				
				default:
					
					updateProgress(MSG_DISMISS_DIALOG, null);
					updateProgress(MSG_FAIL, context.getString(R.string.mcp_send_failed));
							  	
					break;
			}
		}
		else{
			
			updateProgress(MSG_DISMISS_DIALOG, null);
			
			updateProgress(MSG_FAIL, context.getString(R.string.mcp_send_failed));
		}
		
		// Also set on the success path; updateProgress() with MSG_SUCCESS or MSG_FAIL has already
		// quit the worker.
		isAlive = false;
	}
	
	private void handleMCPStatusResponse(HttpResponse httpResponse){
		
		ResponseData responseData = new ResponseData();
		responseData.parseResponse(httpResponse);		
		
		if(responseData.getResponseCode() != null){
		
			switch(Integer.valueOf(responseData.getResponseCode())){
			
				case 1:
					
					// The plan status from the server decides the branch: 1 and 3 sync the plan
					// record, and 2 leads to an ACP download; other values match no case and send
					// no message.
					int status = Integer.valueOf(responseData.getValue("3B05"));
					
					switch(status){
							
						case 1:
						case 3:		
							
							// If either the plan or its off-territory plan is missing locally,
							// MCPDownloader fetches them with this object as its Notifier, so any
							// Notifier call it makes lands in the notifyActivity() overloads
							// below; the dialog stays up meanwhile.
							if(!DataLayer.plan.hasPlanForCycleRegardlessOfStatus(cycleSetId, cycleNumber) || !DataLayer.plan.hasOffTerritoryPlanForCycleRegardlessOfStatus(cycleSetId, cycleNumber)){

								new MCPDownloader(context, this).download(cycleSetId, cycleNumber); 
							}
							else{
								
								Plan plan = DataLayer.plan.getPlan(cycleSetId, cycleNumber);
								
								if(plan == null){
									
									Plan newPlan = new Plan();
									newPlan.setCycleSetId(cycleSetId);
									newPlan.setCycleNumber(cycleNumber);
									newPlan.setStatus(status);
									newPlan.setStatusDate(responseData.getValue("2B04"));
									
									DataLayer.plan.add(newPlan);
								}
								else if(DateUtils.convertToDate(plan.getStatusDate(), "yyyy-MM-dd HH:mm:ss").compareTo(DateUtils.convertToDate(responseData.getValue("2B04"), "yyyy-MM-dd HH:mm:ss")) < 0){
										
									// Reached only when the stored date, parsed as yyyy-MM-dd
									// HH:mm:ss, is earlier than the server's; an equal or later
									// local date leaves the record untouched.
									DataLayer.plan.stampStatus(cycleSetId, cycleNumber, status, responseData.getValue("2B04"));
								}
								
								updateProgress(MSG_DISMISS_DIALOG, null);
								updateProgress(MSG_SUCCESS, null);
								
								isAlive = false;
							}
							
							break;
							
						case 2:		
							
							Cycle cycle = new Cycle();
							cycle.setSetId(cycleSetId);
							cycle.setNumber(cycleNumber);
								
							// Reloading is refused once a call of this cycle has been covered
							if(DataLayer.call.getCoveredCallCount(cycle, true, 1, true, null) > 0 || DataLayer.offTerritoryCallLayer.getCoveredCallCount(cycle, true) > 0){
								
								updateProgress(MSG_DISMISS_DIALOG, null);
								updateProgress(MSG_FAIL, context.getString(R.string.acp_download_aborted));
								
								isAlive = false;
								
								return;
							}							
																			
							// A null plan means there is no local record yet, so the download
							// starts without asking: the dialog is retitled through
							// MSG_SHOW_DIALOG and ACPDownloader gets this object as its Notifier.
							Plan plan = DataLayer.plan.getPlan(cycleSetId, cycleNumber);
							
							if(plan == null){
								
								if(isCurrentCycle)
									updateProgress(MSG_REFRESH, null);
								
								mode = ACP_DOWNLOAD;
								
								updateProgress(MSG_SHOW_DIALOG, null);
								
								new ACPDownloader(context, this).download(cycleSetId, cycleNumber);
							}
							else if(plan.getStatus() == 2 && plan.getStatusDate().equalsIgnoreCase(responseData.getValue("2B04"))){
													
								// A local status of 2 with the same date string, compared
								// case-insensitively, means the local copy already matches; this
								// is reported as a failure with the acp_is_latest text.
								updateProgress(MSG_DISMISS_DIALOG, null);
								updateProgress(MSG_FAIL, context.getString(R.string.acp_is_latest));
								
								isAlive = false;
							}
							else{
	
								String statusDate = responseData.getValue("2B04");
								
								// The server date is reformatted from yyyy-MM-dd HH:mm:ss into the
								// MMM d, yyyy (h:mm a) pattern and placed between the header and
								// footer strings.
								String output = context.getString(R.string.acp_download_confirmation_header) + " " + DateUtils.convertToString(statusDate, "yyyy-MM-dd HH:mm:ss", "MMM d, yyyy (h:mm a)") + " " + context.getString(R.string.acp_download_confirmation_footer);

								updateProgress(MSG_DISMISS_DIALOG, null);
								quitRunner();
								
								// The UPDATE event handed over here is handled in
								// notifyActivity(Events) by starting the ACP download. The worker
								// is no longer needed and is ended here.
								dialogHelper.confirmAndNotifyEvent(this, Events.UPDATE, context.getString(R.string.confirmation), output);																	
							}
							
							break;
					}
					
					break;
					
				case 0:
					
					// A message of __EMPTY__ is shown as the no_mcp_uploaded text, and a missing
					// message falls back to mcp_status_failed.
					String errorMessage = responseData.getResponseMessage() != null ? (responseData.getResponseMessage().equalsIgnoreCase("__EMPTY__") ? context.getString(R.string.no_mcp_uploaded) : responseData.getResponseMessage()) : context.getString(R.string.mcp_status_failed);
					
					updateProgress(MSG_DISMISS_DIALOG, null);
					updateProgress(MSG_FAIL, errorMessage);
					
					isAlive = false;
					
					break;
				
				default:
					
					updateProgress(MSG_DISMISS_DIALOG, null);
					updateProgress(MSG_FAIL, context.getString(R.string.mcp_status_failed));
							  	
					isAlive = false;

					break;
			}
		}
		else{
			
			updateProgress(MSG_DISMISS_DIALOG, null);
			updateProgress(MSG_FAIL, context.getString(R.string.mcp_status_failed));
			
			isAlive = false;
		}
	}
	
	/**
	 * The exception's own message wins; otherwise the text depends on whether a send or a status
	 * request failed.
	 */
	@Override
	public void handleRequestFailed(Exception e, RequestData requestData) {
		
		String message = null;
		
		if(e != null && e.getMessage() != null)
			message = e.getMessage();
		else{
			
			switch(mode){
				
				case MCP_SEND:
					
					message = context.getString(R.string.mcp_send_failed);
					
					break;
					
				case MCP_STATUS:
					
					message = context.getString(R.string.mcp_status_failed);
					
					break;
			}
		}
		
		updateProgress(MSG_DISMISS_DIALOG, null);
		updateProgress(MSG_FAIL, message);
		
		isAlive = false;
	}

	/**
	 * UPDATE, handed over by the confirmation dialog, repeats the no-local-plan path of the status
	 * handler. SUCCESS sets the RELOAD_* preference flags only for the current cycle, then
	 * dismisses the dialog and reports success.
	 */
	@Override
	public void notifyActivity(Events event) {
		
		switch(event){
		
			case UPDATE:
				
				if(isCurrentCycle)
					updateProgress(MSG_REFRESH, null);
				
				mode = ACP_DOWNLOAD;
				
				updateProgress(MSG_SHOW_DIALOG, null);
				
				new ACPDownloader(context, this).download(cycleSetId, cycleNumber);
				
				break;
					
			case SUCCESS:
				
				if(isCurrentCycle){
					
					prefs.putBoolean("RELOAD_MCP", true);
					prefs.putBoolean("RELOAD_ACP", true);
					prefs.putBoolean("RELOAD_DOCTOR_INFO", true);
					prefs.putBoolean("RELOAD_CALL_REPORT", true);
					prefs.putBoolean("RELOAD_STATUS_SUMMARY", true);
				}
				
				updateProgress(MSG_DISMISS_DIALOG, null);
				updateProgress(MSG_SUCCESS, null);
				
				isAlive = false;
				
				break;

			default:

				break;
		}
	}
	
	/**
	 * Only FAIL is acted on: the dialog is closed and the message passed on unchanged.
	 */
	@Override
	public void notifyActivity(Events event, String message) {
		
		switch(event){
		
			case FAIL:
				
				updateProgress(MSG_DISMISS_DIALOG, null);
				updateProgress(MSG_FAIL, message);
				
				isAlive = false;

				break;

			default:

				break;
		}
	}
	
	@Override
	public void notifyActivity() {}

	@Override
	public void notifyActivity(Events event, MenuItem item, Object tag) {}

	@Override
	public void notifyActivity(Events event, Object object) {}
	
	/**
	 * Stores the mock and runs the normal response path with a null HttpResponse, so the outcome
	 * follows the current mode.
	 */
	@Override
	public void handleMockResponse(Object mockResponse) {
		
		mockResponseData = (ResponseData) mockResponse;
		
		handleRequestSent(null);
	}
	
	/**
	 * Terminal codes quit the worker first, then every code is queued to the handler with the
	 * message in obj; for example, MSG_FAIL with a text ends run() and later shows that text
	 * through the notifier.
	 */
	private void updateProgress(int event, String message) {
		
		if(event == MSG_SUCCESS || event == MSG_FAIL)
			quitRunner();
		
		Message msg = handler.obtainMessage();
		msg.arg1 = event;
		msg.obj = message;
		handler.sendMessage(msg);
	}
	
	private void quitRunner() {
		
		isAlive = false;
		
		// Reads the volatile field once, so the null check and quit() act on the same Looper;
		// before run() has prepared it, only isAlive is cleared.
		Looper looper = runnerLooper;
		if(looper != null)
			looper.quit();
	}
	
	/*
	 * Handler Class
	 */
	private final Handler handler = new Handler(){
		
		// Runs on the Looper of the thread that constructed this object, so all dialog and
		// notifier work happens there rather than on the worker; MSG_FAIL calls toString() on obj,
		// so it needs a non-null message.
		@Override
		public void handleMessage(Message msg){
			
			switch(msg.arg1){
			
				case MSG_SHOW_DIALOG:
					
					setupDialog();
					
					break;
					
				case MSG_DISMISS_DIALOG:
					
					dismissDialog();
					
					break;
					
				case MSG_REFRESH:
					
					notifier.notifyActivity(Events.REFRESH);
					
					break;
					
				case MSG_SUCCESS:
					
					notifier.notifyActivity(Events.SUCCESS);
					
					break;
					
				case MSG_FAIL:
					
					notifier.notifyActivity(Events.FAIL, msg.obj.toString());
					
					break;
			}
		}
	};
}

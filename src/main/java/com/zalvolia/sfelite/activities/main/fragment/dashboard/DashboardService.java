/*
 * Builds three Dashboard objects (call rate, call reach and call concentration) from DataLayer
 * counts and stored cycle-set reports, and starts refreshes of that data from the host.
 * fetchDashboardData runs the three private builders in a fixed order. Rate and reach each combine
 * a whole-cycle ratio with one graph series per specialization group, and the point for the
 * current cycle is recomputed from local counts. downloadDashboardData passes this object to a
 * DashboardDownloader as its Notifier; the callbacks set a warning flag in preferences and report
 * the outcome to the listener. The current cycle day and the incidental flag are read once, at
 * construction, and every builder uses them.
 */
package com.zalvolia.sfelite.activities.main.fragment.dashboard;

import android.content.Context;
import android.view.MenuItem;

import com.zalvolia.sfelite.R;
import com.zalvolia.sfelite.constants.ColorsConst;
import com.zalvolia.sfelite.constants.Enums;
import com.zalvolia.sfelite.constants.Events;
import com.zalvolia.sfelite.constants.SettingIdentifiersStrings;
import com.zalvolia.sfelite.constants.Strings;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.host.request.utilities.DashboardDownloader;
import com.zalvolia.sfelite.object.CycleDay;
import com.zalvolia.sfelite.object.Dashboard;
import com.zalvolia.sfelite.object.SpecializationGroup;
import com.zalvolia.sfelite.object.utility.CallConcentration;
import com.zalvolia.sfelite.object.utility.DashboardDescription;
import com.zalvolia.sfelite.object.utility.GraphData;
import com.zalvolia.sfelite.utilities.FlagHelper;
import com.zalvolia.sfelite.utilities.NetworkUtils;
import com.zalvolia.sfelite.utilities.Notifier;
import com.zalvolia.sfelite.utilities.NumberUtility;
import com.zalvolia.sfelite.utilities.TimerUtil;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;
import com.github.mikephil.charting.components.LegendEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Serves as its own Notifier for the download. Only the (event, message) overload, which signals
 * failure, and the (event) overload, which signals success, do anything; the other overloads are
 * empty.
 */
public class DashboardService implements Notifier
{
	private Context mContext;
	private PreferencesManager prefs;
	/**
	 * Read once in init. Later code calls getCycleNumber and getCycleSetId on it without a null
	 * check, so a current cycle day must exist when the service is built.
	 */
	private CycleDay mCurrentCycleDay;
	private DashboardServiceListener mListener;
	/**
	 * Passed as the first argument to the covered-call counts in fetchCallRateData.
	 */
	private boolean mIncudeIncidental;
	// Added to divisors so that a zero count does not divide by zero
	private double TOLERANCE = 0.00000001;
	
	/**
	 * init runs at once and reads preferences and the DataLayer, so both must be usable before the
	 * service is constructed.
	 */
	public DashboardService(Context context, DashboardServiceListener listener)
	{
		mContext = context;
		mListener = listener;
		init();
	}
	
	private void init()
	{
		initVariables();
		initSettings();
	}
	
	private void initVariables()
	{
		prefs = PreferencesManager.getInstance(mContext);
		mCurrentCycleDay = DataLayer.cycleDay.getCurrentCycleDay();
	}
	
	private void initSettings()
	{
		try
		{
			// The setting is stored as text that holds an integer. A missing or non-numeric value
			// throws, and the catch then sets the flag to false.
			Integer isIncludeIncidental = Integer.valueOf(DataLayer.setting.getValue(SettingIdentifiersStrings.CALL_REPORT_INCLUDE_INCIDENTAL.toString()));
			mIncudeIncidental = FlagHelper.parseBoolean(isIncludeIncidental);
		}
		catch(Exception e)
		{
			mIncudeIncidental = false;
		}
		// Incidental calls are always left out, whatever the setting says
		mIncudeIncidental = false;
	}
	
	/**
	 * Returns the display text written by updateLastSyncDate, already formatted with the pattern
	 * "MMM d, yyyy (h:mm a)".
	 */
	public String getDashboardLastSyncDate()
	{
		return prefs.getString("LAST_DASHBOARD_SYNC_DATE");
	}
	
	public void updateLastSyncDate()
	{
		// Stored as formatted display text rather than a timestamp, so it can be shown as is but
		// not compared.
		prefs.putString("LAST_DASHBOARD_SYNC_DATE", TimerUtil.getInstance().getCurrentDate().getDate("MMM d, yyyy (h:mm a)"));
	}
	
	private String getEmployeeId()
	{
		return prefs.getString("EMPLOYEE_ID");
	}
	
	/**
	 * True after a failed download or after an attempt with no network; the success callback
	 * clears it.
	 */
	public boolean hasDashboardWarning()
	{
		return prefs.getBoolean("LAST_DASHBOARD_SYNC_LOCAL");
	}
	
	public void setDashboardWarning(boolean isNotUpdated)
	{
		prefs.putBoolean("LAST_DASHBOARD_SYNC_LOCAL", isNotUpdated);
	}
	
	public List<Dashboard> fetchDashboardData()
	{
		// Arrays.asList returns a fixed-size list. Its order is call rate, call reach, call
		// concentration, and each builder queries the DataLayer as it runs.
		List<Dashboard> dashboardList = Arrays.asList(fetchCallRateData(), fetchCallReachData(), fetchCallConcentrationData());
		return dashboardList;
	}
	
	private Dashboard fetchCallRateData()
	{
		Dashboard callRateDashboard = new Dashboard();
		int noCoveredCalls = DataLayer.call.getCoveredCallCountForCurrentCycle(mIncudeIncidental, 1, true);
		int noPlannedCalls = DataLayer.call.getCallCountForCurrentCycle(false, 1);
		double callRate = 0;
		
		// An int divided by a double gives a double, so there is no integer truncation. Example:
		// 45 covered and 60 planned gives 45 / 60.00000001, about 0.75.
		callRate = (noCoveredCalls)/(noPlannedCalls+TOLERANCE);
		
		ArrayList<GraphData> graphData = new ArrayList<GraphData>();
		ArrayList<String> graphLabel = null;
		
		// The synthetic group with code "ALL" and id 0 comes first and the stored groups follow.
		// generateSpecializationGroupLegends builds the same order, so series i matches legend
		// entry i and its color.
		List<SpecializationGroup> specGroupList = new ArrayList<SpecializationGroup>();
		SpecializationGroup defaultGroup = new SpecializationGroup(0L, "ALL", mContext.getResources().getString(R.string.all));
		specGroupList.add(defaultGroup);
		specGroupList.addAll(DataLayer.specializationGroupLayer.getAll());
		for(SpecializationGroup group : specGroupList)
		{
			// Report type 1 holds call rate history; fetchCallReachData asks for type 2. The
			// result is iterated as a map from cycle number text to value.
			GraphData callRateGraphData = DataLayer.cycleSetReport.getCycleSetReportByTypeAndGroup(1, group.getCode());
			if(callRateGraphData!=null && callRateGraphData.size()>0)
			{
				// Recreated for each group that has data, so the labels that are kept come from
				// the last such group. The labels stay null if no group has any report data.
				graphLabel = new ArrayList<String>();
				Iterator it = callRateGraphData.entrySet().iterator();
				while(it.hasNext())
				{
					Map.Entry<String, Double> entry = (Map.Entry<String, Double>)it.next();
					String cycleNo = entry.getKey();
					// The key is parsed as an int, so a non-numeric key throws
					// NumberFormatException. Only the entry for the current cycle is replaced;
					// entries for earlier cycles keep their report values.
					if(mCurrentCycleDay.getCycleNumber()==Integer.parseInt(cycleNo))
					{
						// When the group code equals SPECIALIZATION_GROUP_CODE_ALL, null is passed
						// in place of the code, so the counts are not restricted to one group.
						int currentCycleNoCovertedCalls = DataLayer.call.getCoveredCallCountForCurrentCycle(mIncudeIncidental, 1, true, Strings.SPECIALIZATION_GROUP_CODE_ALL.equals(group.getCode()) ? null : group.getCode());
						int currentCycleNoPlannedCalls = DataLayer.call.getCallCountForCurrentCycle(false, 1, Strings.SPECIALIZATION_GROUP_CODE_ALL.equals(group.getCode()) ? null : group.getCode());
						
						double currentCycleCallRate = 0;
						// With zero planned calls the point stays 0 instead of being divided by
						// TOLERANCE alone.
						if(currentCycleNoPlannedCalls > 0)
						{
							currentCycleCallRate = currentCycleNoCovertedCalls/(currentCycleNoPlannedCalls + TOLERANCE);	
						}
						
						currentCycleCallRate = NumberUtility.decimalToPercent(currentCycleCallRate);
						
						// Writes through the map entry, so the GraphData object returned by the
						// DataLayer is itself changed.
						entry.setValue(currentCycleCallRate);
					}
					
					// The contains check keeps each cycle label once, in the map's iteration
					// order.
					if(!graphLabel.contains(cycleNo))
					{
						graphLabel.add(cycleNo);
					}
				}
			}
			
			// A null or empty report is still added, which keeps series positions aligned with the
			// group and legend positions.
			graphData.add(callRateGraphData);
		}
		
		DashboardDescription currentCycleCallRate = new DashboardDescription();
		// The left text uses the whole-cycle ratio computed above, not any single group's value.
		currentCycleCallRate.setText(NumberUtility.convertToPattern(callRate, "##0.00%", 2));
		
		DashboardDescription noCoveredCallsAndPlannedCalls = new DashboardDescription();
		// The ratio format receives the two counts as strings, for example "45" and "60".
		noCoveredCallsAndPlannedCalls.setText(String.format(mContext.getString(R.string.dashboard_ratio_format), String.valueOf(noCoveredCalls), String.valueOf(noPlannedCalls)));
		
		callRateDashboard.addDescription(DashboardDescription.DescriptionLocation.LEFT, DashboardDescription.DescriptionType.MAIN_TEXT, currentCycleCallRate);
		callRateDashboard.addDescription(DashboardDescription.DescriptionLocation.RIGHT, DashboardDescription.DescriptionType.MAIN_TEXT, noCoveredCallsAndPlannedCalls);
		
		callRateDashboard.setTitle(mContext.getResources().getString(R.string.call_rate));
		// Type 1 is shared with call reach; call concentration uses 2.
		callRateDashboard.setType(1);
		callRateDashboard.setGraphDataList(graphData);
		callRateDashboard.setGraphLabel(graphLabel);
		callRateDashboard.setTag(Enums.DashboardType.CALL_RATE);
		callRateDashboard.setCustomLegends(generateSpecializationGroupLegends());
				
		return callRateDashboard;
	}
	
	/**
	 * Works like fetchCallRateData, but uses doctor counts and report type 2.
	 */
	private Dashboard fetchCallReachData()
	{
		Dashboard callReachDashboard = new Dashboard();
		// Passes a literal true as the first argument, where the call rate counts pass
		// mIncudeIncidental.
		int noDoctorsReachedForCurrentCycle = DataLayer.call.getReachedDoctorCountForCurrentCycle(true, 1, true);
		int noPlannedDoctors = DataLayer.call.getDoctorCountForCurrentCycle(false, 1);
		double callReachRate = 0;
		
		callReachRate = noDoctorsReachedForCurrentCycle/(noPlannedDoctors+TOLERANCE);
		
		ArrayList<GraphData> graphData = new ArrayList<GraphData>();
		ArrayList<String> graphLabel = null;
		
		List<SpecializationGroup> specGroupList = new ArrayList<SpecializationGroup>();
		SpecializationGroup defaultGroup = new SpecializationGroup(0L, "ALL", mContext.getResources().getString(R.string.all));
		specGroupList.add(defaultGroup);
		specGroupList.addAll(DataLayer.specializationGroupLayer.getAll());
		for(SpecializationGroup group : specGroupList)
		{
			GraphData callReachGraphData = DataLayer.cycleSetReport.getCycleSetReportByTypeAndGroup(2, group.getCode());
			if(callReachGraphData!=null && callReachGraphData.size()>0)
			{
				graphLabel = new ArrayList<String>();
				Iterator it = callReachGraphData.entrySet().iterator();
				while(it.hasNext())
				{
					Map.Entry<String, Double> entry = (Map.Entry<String, Double>)it.next();
					String cycleNo = entry.getKey();
					if(mCurrentCycleDay.getCycleNumber()==Integer.parseInt(cycleNo))
					{
						int currentCycleNoDoctorsReached = DataLayer.call.getReachedDoctorCountForCurrentCycle(true, 1, true, Strings.SPECIALIZATION_GROUP_CODE_ALL.equals(group.getCode()) ? null : group.getCode());
						int currentCyclePlannedDoctors = DataLayer.call.getDoctorCountForCurrentCycle(false, 1, Strings.SPECIALIZATION_GROUP_CODE_ALL.equals(group.getCode()) ? null : group.getCode());
						
						double currentCycleCallReach = 0;
						// With zero planned doctors the point stays 0 rather than the reached
						// count divided by TOLERANCE.
						if(currentCyclePlannedDoctors > 0)
						{
							currentCycleCallReach = currentCycleNoDoctorsReached/(currentCyclePlannedDoctors + TOLERANCE);
						}
						
						currentCycleCallReach = NumberUtility.decimalToPercent(currentCycleCallReach);
						
						entry.setValue(currentCycleCallReach);
					}
					
					if(!graphLabel.contains(cycleNo))
					{
						graphLabel.add(cycleNo);
					}
				}
			}
			
			graphData.add(callReachGraphData);
		}
		
		DashboardDescription currentCycleCallReach = new DashboardDescription();
		currentCycleCallReach.setText(NumberUtility.convertToPattern(callReachRate, "##0.00%", 2));
		
		DashboardDescription noDoctorsReachedAndPlannedDoctors = new DashboardDescription();
		noDoctorsReachedAndPlannedDoctors.setText(String.format(mContext.getResources().getString(R.string.dashboard_ratio_format), String.valueOf(noDoctorsReachedForCurrentCycle), String.valueOf(noPlannedDoctors)));
		
		callReachDashboard.addDescription(DashboardDescription.DescriptionLocation.LEFT, DashboardDescription.DescriptionType.MAIN_TEXT, currentCycleCallReach);
		callReachDashboard.addDescription(DashboardDescription.DescriptionLocation.RIGHT, DashboardDescription.DescriptionType.MAIN_TEXT, noDoctorsReachedAndPlannedDoctors);
		
		callReachDashboard.setTitle(mContext.getResources().getString(R.string.call_reach));
		callReachDashboard.setType(1);
		callReachDashboard.setGraphDataList(graphData);
		callReachDashboard.setGraphLabel(graphLabel);
		callReachDashboard.setTag(Enums.DashboardType.CALL_REACH);
		callReachDashboard.setCustomLegends(generateSpecializationGroupLegends());

		return callReachDashboard;
	}
	
	private Dashboard fetchCallConcentrationData()
	{
		Dashboard callConcentrationDashboard = new Dashboard();
		CallConcentration currentCycleCallConcentration = DataLayer.call.getTotalCallConcentrationCurrentCycle(1);
		// A null total is replaced with a default CallConcentration so that the percentage and
		// counts below can still be read.
		if(currentCycleCallConcentration==null)
		{
			currentCycleCallConcentration = new CallConcentration();
		}
		
		DashboardDescription currentCycleTotalCallConcentration = new DashboardDescription();
		currentCycleTotalCallConcentration.setText(NumberUtility.convertToPattern(currentCycleCallConcentration.getPercentage(), "##0.00%", 2));
		
		callConcentrationDashboard.addDescription(DashboardDescription.DescriptionLocation.LEFT, DashboardDescription.DescriptionType.MAIN_TEXT, currentCycleTotalCallConcentration);
		
		// The labels come from this query, while the graph points come from
		// getCallConcentrationsByClassForCurrentCycle below. Labels and points are paired only by
		// their positions.
		List<CallConcentration> callConcenByClass = DataLayer.call.getCallConcentrationsByClassCurrentCycle(true, 1);
		ArrayList<String> aDoctorClass = new ArrayList<String>();
		for(CallConcentration newConcentration: callConcenByClass)
		{
			aDoctorClass.add(newConcentration.getDoctorClass().getCode());
		}
		
		ArrayList<GraphData> graphDatas = new ArrayList<GraphData>();
		graphDatas.add(DataLayer.call.getCallConcentrationsByClassForCurrentCycle());
		
		DashboardDescription currentCycleCallconcenDetails = new DashboardDescription();
		
		currentCycleCallconcenDetails.setText(String.format(mContext.getResources().getString(R.string.dashboard_ratio_format), String.valueOf(currentCycleCallConcentration.getCompleted()),String.valueOf(currentCycleCallConcentration.getPlanned())));
		
		callConcentrationDashboard.addDescription(DashboardDescription.DescriptionLocation.RIGHT, DashboardDescription.DescriptionType.MAIN_TEXT, currentCycleCallconcenDetails);
		callConcentrationDashboard.setTitle(mContext.getResources().getString(R.string.call_concentration_dialog_title));
		callConcentrationDashboard.setType(2);
		callConcentrationDashboard.setTag(Enums.DashboardType.CALL_CONCENTRATION);
		callConcentrationDashboard.setGraphDataList(graphDatas);
		callConcentrationDashboard.setGraphLabel(aDoctorClass);
		// There are no custom legends here because this dashboard has a single series.
		callConcentrationDashboard.setCustomLegends(null);
		
		return callConcentrationDashboard;
	}
	
	/**
	 * Uses the same group order as the builders, but names the default group with R.string.summary
	 * instead of R.string.all. The colors are taken by position, so a color is needed at every
	 * index from 0 up to the number of stored groups.
	 */
	private ArrayList<LegendEntry> generateSpecializationGroupLegends()
	{
		ArrayList<LegendEntry> NullString = new ArrayList<LegendEntry>();
		ArrayList<SpecializationGroup> SpecializationGroupArrayList = new ArrayList<SpecializationGroup>();
		
		SpecializationGroup defaultGroup = new SpecializationGroup();
		defaultGroup.setId((long)0);
		defaultGroup.setCode("ALL");
		defaultGroup.setName(mContext.getResources().getString(R.string.summary));
		SpecializationGroupArrayList.add(defaultGroup);
		SpecializationGroupArrayList.addAll(DataLayer.specializationGroupLayer.getAll());
		
				for (int i=0; i<SpecializationGroupArrayList.size(); i++)
				{
					SpecializationGroup SpecializationGroupList = SpecializationGroupArrayList.get(i);
					LegendEntry legendDataEntry = new LegendEntry();
					legendDataEntry.label = SpecializationGroupList.getName();
					legendDataEntry.formColor = ColorsConst.getDashboardColors().get(i);
					NullString.add(legendDataEntry);
				}
		
		return NullString;
	}
	
	/**
	 * With no network the downloader is never created: the warning is set and failure is reported
	 * at once. Otherwise the result arrives later through the notifyActivity callbacks.
	 */
	public void downloadDashboardData()
	{
		if(NetworkUtils.isNetworkAvailable(mContext))
		{
			DashboardDownloader downloader = new DashboardDownloader(mContext, this);
			// The employee id comes from preferences; the cycle set id and cycle number come from
			// the cycle day read at construction.
			downloader.download(getEmployeeId(), mCurrentCycleDay.getCycleSetId(), mCurrentCycleDay.getCycleNumber());
		}
		else
		{
			setDashboardWarning(true);
			mListener.onDashboardDownloadResult(false);
		}
	}
	
	/**
	 * Receives a single result for each downloadDashboardData call, either the immediate
	 * no-network failure or one of the callbacks below.
	 */
	public interface DashboardServiceListener
	{
		public void onDashboardDownloadResult(boolean success);
	}

	@Override
	public void notifyActivity(Events event, Object data) {}

	@Override
	public void notifyActivity(Events event, MenuItem menuItem, Object data) {}

	/**
	 * The failure path: the event and the message are ignored, and only the warning flag and the
	 * listener result change.
	 */
	@Override
	public void notifyActivity(Events event, String message)
	{
		setDashboardWarning(true);
		mListener.onDashboardDownloadResult(false);
	}

	/**
	 * The success path clears the warning. It does not call updateLastSyncDate, so the stored sync
	 * date changes only when a caller does that.
	 */
	@Override
	public void notifyActivity(Events event)
	{
		setDashboardWarning(false);
		mListener.onDashboardDownloadResult(true);
	}

	@Override
	public void notifyActivity() {}
}

/*
 * Describes one dashboard widget for display: its code, title, type and order, chart labels and
 * data series, calendar and alert entries, text settings, and custom legend entries for the
 * charting library. Text descriptions sit in a two-level map, keyed first by location and then by
 * type. They are filled through addDescription and read back through getDescription, which returns
 * null when either level is missing. A widget can hold child Dashboard objects in dashboardData,
 * so a container and its members use the same class. Getters return the stored lists and maps
 * themselves, so changes a caller makes to them show up in this object.
 */
package com.zalvolia.sfelite.object;

import com.zalvolia.sfelite.constants.Enums;
import com.zalvolia.sfelite.constants.Enums.DashboardType;
import com.zalvolia.sfelite.object.utility.DashboardAlert;
import com.zalvolia.sfelite.object.utility.DashboardCalendar;
import com.zalvolia.sfelite.object.utility.DashboardDescription;
import com.zalvolia.sfelite.object.utility.DashboardDescription.DescriptionLocation;
import com.zalvolia.sfelite.object.utility.DashboardDescription.DescriptionType;
import com.zalvolia.sfelite.object.utility.GraphData;
import com.github.mikephil.charting.components.LegendEntry;

import java.util.ArrayList;
import java.util.HashMap;

public class Dashboard {

	private String code;
	private String title;
	private int type;
	private int sequence;
	private ArrayList<String> graphLabel;
	private ArrayList<GraphData> graphDataList;
	private ArrayList<DashboardCalendar> calendarData;
	private ArrayList<DashboardAlert> alertData;
	/**
	 * Created lazily by addDescription; it stays null until the first description is added or
	 * setDescriptions is called.
	 */
	private HashMap<DescriptionLocation, HashMap<DescriptionType, DashboardDescription>> descriptions;
	private ArrayList<Dashboard> dashboardData;
	private float leftMainTextSize;
	private float rightMainTextSize;
	private String centerText;
	private Enums.DashboardType tag;
	private boolean markCurrentDate;
	/**
	 * Starts at 0 unless a caller sets another index.
	 */
	private int defaultWidgetShownIndex = 0;
	private boolean helpEnabled;
	private int displayDecimalCount;
	private ArrayList<LegendEntry> customLegends;


	/**
	 * Checks both map levels before the lookup, so a widget with no descriptions returns null
	 * instead of failing. A location whose inner map is empty also gives null, as does a type that
	 * is not present.
	 */
	public DashboardDescription getDescription(DescriptionLocation location, DescriptionType type) {
		if (descriptions != null && descriptions.size() > 0) {
			if (descriptions.get(location) != null && descriptions.get(location).size() > 0) {
				return descriptions.get(location).get(type);
			}
		}
		return null;
	}

	/**
	 * Creates the outer map on first use and an inner map for a new location, then stores the
	 * description. A second call with the same location and type replaces the earlier entry. A
	 * null description is stored as null, which getDescription returns just as it does for a
	 * missing entry.
	 */
	public void addDescription(DescriptionLocation location, DescriptionType type, DashboardDescription description) {
		if (descriptions == null) {
			descriptions = new HashMap<DescriptionLocation, HashMap<DescriptionType, DashboardDescription>>();
		}
		HashMap<DescriptionType, DashboardDescription> hashMap = descriptions.get(location);
		if (hashMap == null) {
			hashMap = new HashMap<DescriptionType, DashboardDescription>();
		}

		hashMap.put(type, description);

		// Putting the inner map back only matters when it was just created; for an existing
		// location, it puts the same object back under the same key.
		descriptions.put(location, hashMap);
	}


	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public ArrayList<String> getGraphLabel() {
		return graphLabel;
	}

	public void setGraphLabel(ArrayList<String> graphLabel) {
		this.graphLabel = graphLabel;
	}

	public ArrayList<GraphData> getGraphDataList() {
		return graphDataList;
	}

	public void setGraphDataList(ArrayList<GraphData> graphDataList) {
		this.graphDataList = graphDataList;
	}

	public ArrayList<DashboardCalendar> getCalendarData() {
		return calendarData;
	}

	public void setCalendarData(ArrayList<DashboardCalendar> calendarData) {
		this.calendarData = calendarData;
	}

	public ArrayList<DashboardAlert> getAlertData() {
		return alertData;
	}

	public HashMap<DescriptionLocation, HashMap<DescriptionType, DashboardDescription>> getDescriptions() {
		return descriptions;
	}

	public void setDescriptions(HashMap<DescriptionLocation, HashMap<DescriptionType, DashboardDescription>> descriptions) {
		this.descriptions = descriptions;
	}

	public void setAlertData(ArrayList<DashboardAlert> alertData) {
		this.alertData = alertData;
	}

	public ArrayList<Dashboard> getDashboardData() {
		return dashboardData;
	}

	/**
	 * Stores the given list of nested widgets as it is, under the field name dashboardData.
	 */
	public void setDashboardData(ArrayList<Dashboard> widgetData) {
		this.dashboardData = widgetData;
	}

	public float getLeftMainTextSize() {
		return leftMainTextSize;
	}

	public void setLeftMainTextSize(float leftMainTextSize) {
		this.leftMainTextSize = leftMainTextSize;
	}

	public float getRightMainTextSize() {
		return rightMainTextSize;
	}

	public void setRightMainTextSize(float rightMainTextSize) {
		this.rightMainTextSize = rightMainTextSize;
	}

	public String getCenterText() {
		return centerText;
	}

	public void setCenterText(String centerText) {
		this.centerText = centerText;
	}

	public DashboardType getTag() {
		return tag;
	}

	public void setTag(DashboardType tag) {
		this.tag = tag;
	}

	public boolean isMarkCurrentDate() {
		return markCurrentDate;
	}

	public void setMarkCurrentDate(boolean markCurrentDate) {
		this.markCurrentDate = markCurrentDate;
	}

	public int getDefaultWidgetShownIndex() {
		return defaultWidgetShownIndex;
	}

	public void setDefaultWidgetShownIndex(int defaultWidgetShownIndex) {
		this.defaultWidgetShownIndex = defaultWidgetShownIndex;
	}

	public boolean isHelpEnabled() {
		return helpEnabled;
	}

	public void setHelpEnabled(boolean helpEnabled) {
		this.helpEnabled = helpEnabled;
	}

	public int getDisplayDecimalCount() {
		return displayDecimalCount;
	}

	public void setDisplayDecimalCount(int displayDecimalCount) {
		this.displayDecimalCount = displayDecimalCount;
	}

	/**
	 * LegendEntry comes from the MPAndroidChart library; the list is stored by reference and stays
	 * null until set.
	 */
	public void setCustomLegends(ArrayList<LegendEntry> customLegends) {
		this.customLegends = customLegends;
	}

	public ArrayList<LegendEntry> getCustomLegends() {
		return customLegends;
	}
}

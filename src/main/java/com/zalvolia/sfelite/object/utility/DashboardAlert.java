/*
 * Holds a dashboard alert's icon value, count, tag and a show-count flag. Nothing links the flag
 * to the count, so a count of 0 can be marked shown and a positive count can be hidden.
 */
package com.zalvolia.sfelite.object.utility;

public class DashboardAlert {

    private int icon;
    private int alertCount;
    private boolean showAlertCount;
    private String tag;

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getAlertCount() {
        return alertCount;
    }

    public void setAlertCount(int alertCount) {
        this.alertCount = alertCount;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean isShowAlertCount() {
        return showAlertCount;
    }

    public void setShowAlertCount(boolean showAlertCount) {
        this.showAlertCount = showAlertCount;
    }
}

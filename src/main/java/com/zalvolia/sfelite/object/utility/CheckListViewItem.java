/*
 * Base for checkable items: subclasses supply getLabel, and the checked flag kept here starts
 * false.
 */
package com.zalvolia.sfelite.object.utility;

public abstract class CheckListViewItem {

    protected boolean isChecked;

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public abstract String getLabel();
}

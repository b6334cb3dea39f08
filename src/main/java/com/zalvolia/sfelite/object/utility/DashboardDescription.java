/*
 * Holds only the text shown on a dashboard widget. The two nested enums are the keys used to place
 * that text.
 */
package com.zalvolia.sfelite.object.utility;

/**
 * Text shown on a dashboard widget. Where it goes is given by the location and type it is added
 * under in Dashboard, not by the description itself.
 */
public class DashboardDescription {

    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Only two places: LEFT and RIGHT.
     */
    public enum DescriptionLocation { LEFT, RIGHT }

    /**
     * MAIN_TEXT is the only kind so far.
     */
    public enum DescriptionType { MAIN_TEXT }
}

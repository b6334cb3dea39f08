/*
 * A LinkedHashMap from label to value, so entries keep insertion order, extended with a chart
 * type, a colour list, a single colour, a label and a tag.
 */
package com.zalvolia.sfelite.object.utility;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class GraphData extends LinkedHashMap<String,Double> {

    private GraphType type;
    /**
     * Null unless set or copied; the copy constructor turns a null source list into an empty list.
     */
    private ArrayList<Integer> graphColors;
    private String graphLabel, tag;
    private int graphColor;

    public GraphData() {
        super();
    }

    /**
     * The argument must be a GraphData. Any other Map passes super but then throws
     * ClassCastException, and null throws NullPointerException. The colour list is copied into a
     * new list, while graphLabel is not copied and stays null.
     */
    public GraphData(Map<? extends String, ? extends Double> map) {
        super(map);
        graphColors = ((GraphData) map).getGraphColors() != null ?
                new ArrayList<>(((GraphData) map).getGraphColors()) : new ArrayList<>();
        graphColor =  ((GraphData) map).getGraphColor();
        type =  ((GraphData) map).getType();
        tag =  ((GraphData) map).getTag();
    }

    public ArrayList<Integer> getGraphColors() {
        return graphColors;
    }

    public void setGraphColors(ArrayList<Integer> graphColors) {
        this.graphColors = graphColors;
    }

    public int getGraphColor() {
        return graphColor;
    }

    public void setGraphColor(int graphColor) {
        this.graphColor = graphColor;
    }

    public GraphType getType() {
        return type;
    }

    public void setType(GraphType type) {
        this.type = type;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getGraphLabel() {
        return graphLabel;
    }

    public void setGraphLabel(String graphLabel) {
        this.graphLabel = graphLabel;
    }

    public enum GraphType { PIE, BAR, LINE, BUBBLE, CANDLE }
}

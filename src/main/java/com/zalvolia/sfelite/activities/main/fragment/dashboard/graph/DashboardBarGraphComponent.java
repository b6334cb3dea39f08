/*
 * Builds a dashboard card that shows one series of percentage values as a bar chart, with a title
 * and left and right summary texts above it. The constructor keeps the first graph-data map, a
 * copy of the column labels and a zoom threshold read from settings. generateView inflates the
 * layout, fills the header texts, then calls generateData before generateGraph, because the chart
 * is built from the entries that step produces. Each bar sits at its label's index, so the x-axis
 * formatter can map the bar back to its label. Taps on the left text or on the chart are passed to
 * the Notifier as CLICK or PREVIEW events.
 */
package com.zalvolia.sfelite.activities.main.fragment.dashboard.graph;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvolia.sfelite.R;
import com.zalvolia.sfelite.constants.Events;
import com.zalvolia.sfelite.constants.SettingIdentifiersStrings;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.object.Dashboard;
import com.zalvolia.sfelite.object.utility.DashboardDescription;
import com.zalvolia.sfelite.object.utility.GraphData;
import com.zalvolia.sfelite.utilities.Notifier;
import com.zalvolia.sfelite.utilities.NumberUtility;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class DashboardBarGraphComponent extends LinearLayout implements View.OnClickListener{

    /**
     * Turns an x-axis position into its label by truncating the float to an int index into labels.
     * Positions at or past the end, or an empty list, give an empty string. With wrapText on,
     * labels longer than six characters are broken after the sixth, so "Northeast" becomes
     * "Northe" and "ast" on two lines.
     */
    public static class LabelFormatter extends ValueFormatter {

        private List<String> labels;
        boolean wrapText = false;
        boolean zoomed = false;
        int divider;
        final int WRAP_TEXT_LENGTH_THRESHOLD = 6;
        public LabelFormatter(List<String> labels, int d){
            this.labels = labels;
            // divider is the smaller of the label count and d, so 10 labels with d = 1 give 1.
            this.divider = ( labels.size() <= d ? labels.size() : d );
        }
        public LabelFormatter(List<String> labels, int d, boolean wrapText){
           this(labels,d);
           this.wrapText = wrapText;
        }
        public LabelFormatter(List<String> labels, int d, boolean wrapText, boolean zoomed){
            this(labels,d);
            this.wrapText = wrapText;
            this.zoomed = zoomed;
        }
        int counter = -1;
        @Override
        public String getFormattedValue(float value) {
            int v = (int) value;
            String label = (  labels != null && labels.size() > 0 && labels.size() > v ? labels.get(v) : "");
            StringBuilder sb = new StringBuilder();
            if( wrapText && label.length() > WRAP_TEXT_LENGTH_THRESHOLD ) {
                sb.append(label, 0, 6);
                sb.append("\n");
                sb.append(label.substring(6));
            }else {
                sb.append(label);
            }
            return sb.toString();
        }
    }

    /**
     * Zoom threshold used when the GRAPH_MAX_TRESHOLD setting cannot be read as an integer.
     */
    private final int GRAPH_DIVIDER = 6;

    private Context context;
    private LayoutInflater inflater;
    private Dashboard data;
    private Notifier notifier;
    private boolean previewMode;
    /**
     * Number of columns shown per screen width; generateGraph divides the column count by it to
     * choose the horizontal zoom.
     */
    private int graphThreshold;

    private LinkedHashMap<String,Double> graphData;
    private ArrayList<String> column;

    private ArrayList<BarEntry> dataPerColumn;

    private View view;
    public TextView headerTitle;
    public TextView leftMainText;
    public TextView rightText;
    private RelativeLayout header;
    private BarChart barGraph;

    public DashboardBarGraphComponent(Context context, Dashboard data, Notifier notifier, boolean previewMode) {
        super(context);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.data = data;
        // Only the first series in the list is charted. A null or empty list, or a null first
        // element, gives an empty GraphData, so every lookup in generateData returns null and the
        // bar is plotted as 0.
        this.graphData = (data.getGraphDataList()!= null && data.getGraphDataList().size() > 0 && data.getGraphDataList().get(0) != null ? new GraphData(data.getGraphDataList().get(0)) : new GraphData() );
        // A null label list becomes empty, which produces no bars and skips the zoom setup in
        // generateGraph.
        this.column = (data.getGraphLabel() != null ? new ArrayList<>(data.getGraphLabel()) : new ArrayList<>() );
        this.notifier = notifier;
        this.previewMode = previewMode;
        // Any failure falls back to GRAPH_DIVIDER, including a null setting value, because
        // Integer.parseInt throws on null.
        try {
            final String threshold = DataLayer.setting.getValue(SettingIdentifiersStrings.GRAPH_MAX_TRESHOLD.toString());
            graphThreshold = Integer.parseInt(threshold);
        }catch (Exception e) {
            graphThreshold = GRAPH_DIVIDER;
        }
    }

    public View generateView() {
        // The layout is inflated only once, but each call looks up the child views again and
        // rebuilds the header and the chart.
        if( view == null ) {
            view = inflater.inflate(R.layout.dashboard_bar_graph,null);
        }
        header = (RelativeLayout)view.findViewById(R.id.text_bar);
        headerTitle = (TextView) view.findViewById(R.id.tvTitle);
        leftMainText = (TextView) view.findViewById(R.id.left_main_text);
        rightText = (TextView) view.findViewById(R.id.right_text);
        barGraph = (BarChart) view.findViewById(R.id.bar_graph);
        leftMainText.setOnClickListener(this);
        rightText.setOnClickListener(this);
        barGraph.setOnClickListener(this);
        if( data != null ) {
            if( data.getTitle() != null ) {
                this.headerTitle.setText(data.getTitle());
            }
            DashboardDescription mainDescLeft = data.getDescription(DashboardDescription.DescriptionLocation.LEFT,
                    DashboardDescription.DescriptionType.MAIN_TEXT);
            DashboardDescription mainDescRight = data.getDescription(DashboardDescription.DescriptionLocation.RIGHT,DashboardDescription.DescriptionType.MAIN_TEXT);
            if(mainDescLeft != null && mainDescLeft.getText() != null){
                leftMainText.setText(mainDescLeft.getText());
                String text = mainDescLeft.getText();
                // A text such as "85.25" is shown as "85" followed by ".25" at half size. The span
                // covers the dot plus the fraction digits, which is why it ends at length + 1.
                String[] split = text.split("\\.");
                if( split.length > 1 ) {
                    leftMainText.setText(split[0]);
                    SpannableString ss1=  new SpannableString("."+split[1]);
                    ss1.setSpan(new RelativeSizeSpan(0.5f), 0,split[1].length()+1, 0);
                    leftMainText.append(ss1);
                }else {
                    leftMainText.setText(mainDescLeft.getText());
                }
            }

            if( mainDescRight != null && mainDescRight.getText() != null) {
                rightText.setText(mainDescRight.getText());
            }
        }

        generateData();
        generateGraph();
        return view;
    }

    /**
     * Builds one BarEntry for each non-empty label, at x equal to that label's index in column.
     * Empty labels leave a gap because counter still advances, so labels ["A", "", "C"] give
     * entries at x = 0 and x = 2. A label that is missing from graphData is plotted as 0.
     */
    private void generateData() {
        dataPerColumn = new ArrayList<>();
        int counter = 0;
        for(String d: column) {
            if(d.equals("")) { // Ignore empty descrition...
                counter ++;
                continue;
            }
            double v = (graphData.get(d) != null ? graphData.get(d) : 0.0);
            dataPerColumn.add(new BarEntry(counter, (float)v));
            counter++;
        }
    }

    private void generateGraph() {
        // The dataset label is null because the chart's built-in legend is turned off below.
        BarDataSet dataSet = new BarDataSet(dataPerColumn,null);
        dataSet.setValueTextSize(12);
        dataSet.setValueTextColor(getResources().getColor(R.color.md_grey_900));
        dataSet.setColor(getResources().getColor(R.color.md_light_blue_A400));
        // Values printed over the bars go through percentToDecimal and are then formatted with the
        // "##0.00%" pattern to two decimals.
        dataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return NumberUtility.convertToPattern(NumberUtility.percentToDecimal(value), "##0.00%", 2);
            }
        });
        // Values are drawn on the bars only in preview mode.
        if(!previewMode){
            dataSet.setDrawValues(false);
        }
        BarData barData = new BarData(dataSet);

        // Hide Legend
        Legend legend = barGraph.getLegend();
        legend.setEnabled(false);
        // Format X axis
        XAxis xAxis = barGraph.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(getResources().getColor(R.color.md_grey_900));
        xAxis.setYOffset(10);
        xAxis.setXOffset(10);
        xAxis.setGranularity(1F);
        // The formatter receives the full column list, empty labels included, so each entry's int
        // x indexes its own label.
        final LabelFormatter axisValueFormatter = new LabelFormatter(column, 1, false);
        xAxis.setValueFormatter(axisValueFormatter);

        // Format the Y axis.
        YAxis yAxisLeft = barGraph.getAxisLeft();
        // The bars use the library's default left axis, which is hidden here. Its maximum of 110
        // leaves room above a value of 100, while the right axis supplies the visible 0–100 scale
        // and grid.
        yAxisLeft.setDrawLabels(false);
        yAxisLeft.setDrawAxisLine(false);
        yAxisLeft.setDrawGridLines(false);
        yAxisLeft.setAxisMinimum(0F);
        yAxisLeft.setAxisMaximum(110F);
        yAxisLeft.setXOffset(10);
        yAxisLeft.setYOffset(10);

        YAxis yAxisRight = barGraph.getAxisRight();
        yAxisRight.setDrawLabels(true);
        yAxisRight.setDrawAxisLine(false);
        yAxisRight.setDrawGridLines(true);
        yAxisRight.setAxisMinimum(0F);
        yAxisRight.setAxisMaximum(100F);
        yAxisRight.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Right-axis labels are shown as whole numbers rounded down, so 66.7 prints as 66.
                return String.valueOf((int)Math.floor(value));
            }
        });
        yAxisRight.setXOffset(10);
        yAxisRight.setXOffset(10);

        barGraph.setData(barData);
        barGraph.setDescription(null);
        barGraph.setDrawGridBackground(false);
        barGraph.setDrawBorders(false);

        barGraph.setPinchZoom(false);
        barGraph.setScaleEnabled(false);
        barGraph.setExtraBottomOffset(16);
        if( column != null && column.size() > 0 ) {
            // This is integer division. With a threshold of 6, 20 columns give 3, so the chart
            // zooms 3x horizontally and shows 6 labels. 11 columns give 1, which is not above 1,
            // so all 11 labels are shown with no zoom.
            double factor =  column.size() / graphThreshold;
            if( factor > 1 ) {
                barGraph.zoom((float)factor,(float) 1, 1, 1, YAxis.AxisDependency.RIGHT);
                xAxis.setLabelCount(graphThreshold);
            }else {
                barGraph.zoom( 1,(float) 1, 1, 1);
                xAxis.setLabelCount(column.size());
            }
            // A granularity of 1 keeps the x labels on whole positions, one for each column index.
            barGraph.getXAxis().setGranularity(1f);
            barGraph.getXAxis().setGranularityEnabled(true);
        }
        barGraph.invalidate();
        // Preview mode hides the header and uses 20-point text with six right-axis labels. The
        // card view keeps the header and uses 12-point text with three labels.
        if( previewMode ) {
            header.setVisibility(GONE);
            xAxis.setTextSize(20);
            yAxisRight.setTextSize(20);
            yAxisRight.setLabelCount(6,true);
            dataSet.setValueTextSize(20);
            dataSet.setValueTypeface(Typeface.DEFAULT_BOLD);

        }else {
            header.setVisibility(VISIBLE);
            xAxis.setTextSize(12);
            yAxisRight.setTextSize(12);
            yAxisRight.setLabelCount(3,true);
            dataSet.setValueTextSize(12);
            dataSet.setValueTypeface(Typeface.DEFAULT);
        }
    }

    /**
     * A tap on the left text sends CLICK, with the dashboard tag when it is set. A tap on the
     * chart sends PREVIEW, with the whole Dashboard as payload when the tag is set. Any other view
     * id sends nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_main_text: {
                if(data.getTag() != null && data.getTag() != null){
                    notifier.notifyActivity(Events.CLICK,data.getTag());
                }else {
                    notifier.notifyActivity(Events.CLICK);
                }
                break;
            }
            case R.id.bar_graph: {
                if(data.getTag() != null && data.getTag() != null){
                    notifier.notifyActivity(Events.PREVIEW,data);
                }else {
                    notifier.notifyActivity(Events.PREVIEW);
                }
                break;
            }
        }
    }
}

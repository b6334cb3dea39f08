/*
 * Builds a dashboard card that charts each series in the dashboard's graph-data list as a filled
 * line, with a title, left and right summary texts, and an optional row of custom legends.
 * generateView inflates the layout once, fills the header texts, then runs generateData,
 * generateGraph and generateLegend in that order, because the chart is built from the datasets
 * generateData creates. Points sit at their label's index in column, so the x-axis formatter can
 * map each point back to its label. In preview mode the chart is enlarged, and tapping a point
 * shows the values of that point's series only. Taps on the left text or on the chart are passed
 * to the Notifier as CLICK or PREVIEW events.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvolia.sfelite.R;
import com.zalvolia.sfelite.activities.main.fragment.dashboard.graph.adapter.DashboardGraphLegendAdapter;
import com.zalvolia.sfelite.constants.ColorsConst;
import com.zalvolia.sfelite.constants.Events;
import com.zalvolia.sfelite.constants.SettingIdentifiersStrings;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.object.Dashboard;
import com.zalvolia.sfelite.object.utility.DashboardDescription;
import com.zalvolia.sfelite.object.utility.GraphData;
import com.zalvolia.sfelite.utilities.Notifier;
import com.zalvolia.sfelite.utilities.NumberUtility;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.List;

public class DashboardLineGraphComponent extends LinearLayout implements View.OnClickListener {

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

    private GraphData graphData;
    private ArrayList<String> column;

    private ArrayList<Entry> dataPerColumn;
    /**
     * Holds one LineDataSet per series. generateData fills it; generateGraph and the selection
     * listener read it, and generateGraph casts each entry back to LineDataSet.
     */
    private List<ILineDataSet> lineDataSets;

    private View view;
    public TextView headerTitle;
    public TextView leftMainText;
    public TextView rightText;
    private RelativeLayout header;
    private LineChart lineGraph;
    private LinearLayout legendContainer;
    private RecyclerView legendListView;

    public DashboardLineGraphComponent(Context context, Dashboard data, Notifier notifier, boolean previewMode) {
        super(context);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.data = data;
        // Wraps the first series, or an empty GraphData when the list is null, empty or starts
        // with null.
        this.graphData = (data.getGraphDataList()!= null && data.getGraphDataList().size() > 0 && data.getGraphDataList().get(0) != null ? new GraphData(data.getGraphDataList().get(0)) : new GraphData() );
        // A null label list becomes empty, which gives every series zero points and skips the zoom
        // setup.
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
        // The layout is inflated only once, but each call looks up the views again and rebuilds
        // the chart and the legend.
        if( view == null ) {
            view = inflater.inflate(R.layout.dashboard_line_graph,null);
        }

        header = (RelativeLayout)view.findViewById(R.id.text_bar);
        headerTitle = (TextView) view.findViewById(R.id.tvTitle);
        leftMainText = (TextView) view.findViewById(R.id.left_main_text);
        rightText = (TextView) view.findViewById(R.id.right_text);
        lineGraph = (LineChart) view.findViewById(R.id.line_graph);

        leftMainText.setOnClickListener(this);
        rightText.setOnClickListener(this);
        lineGraph.setOnClickListener(this);

        if( data != null ) {
            if( data.getTitle() != null ) {
                this.headerTitle.setText(data.getTitle());
            }
            DashboardDescription mainDescLeft = data.getDescription(DashboardDescription.DescriptionLocation.LEFT, DashboardDescription.DescriptionType.MAIN_TEXT);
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
        generateLegend();
        return view;
    }

    /**
     * Each series in getGraphDataList becomes one line, so the list must be non-null here. Points
     * sit at x equal to the label's index, and empty labels are skipped but still counted, so
     * labels ["Q1", "", "Q3"] give points at x = 0 and x = 2. A label missing from a series is
     * plotted as 0.
     */
    private void generateData() {
        lineDataSets = new ArrayList<>();
        final ArrayList<GraphData> graphDataList = data.getGraphDataList();
        for(int i = 0; i < graphDataList.size(); i++) {
            final GraphData dt = graphDataList.get(i);
            int counter = 0;
            ArrayList<Entry> entries = new ArrayList<>();
            for(String d: column) {
                if(d.equals("")) { // Ignore empty description...
                    counter++;
                    continue;
                }
                double v = (dt.get(d) != null ? dt.get(d) : 0.0);
                entries.add(new BarEntry(counter, (float) v));
                counter++;
            }
            LineDataSet dataset = new LineDataSet(entries, null);
            dataset.setDrawFilled(true);
            // Series i takes the i-th dashboard color for both its line and its fill, so the color
            // list needs at least as many entries as there are series.
            dataset.setFillColor(ColorsConst.getDashboardColors().get(i));
            dataset.setColor(ColorsConst.getDashboardColors().get(i));
            dataset.setValueTypeface(Typeface.DEFAULT_BOLD);
            // Point values go through percentToDecimal and are then formatted with the "##0.00%"
            // pattern; they appear only when the selection listener turns them on.
            dataset.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    return NumberUtility.convertToPattern(NumberUtility.percentToDecimal(value), "##0.00%", 2);
                }
            });
            lineDataSets.add(dataset);
        }
    }

    private void generateGraph() {
        LineData lineData = new LineData(lineDataSets);

        XAxis xAxis = lineGraph.getXAxis();
        xAxis.setDrawLabels(true);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGridLineWidth(5);
        xAxis.setTextColor(getResources().getColor(R.color.md_grey_900));
        // Starting the axis at -0.2 keeps the first point, at x = 0, away from the left edge.
        xAxis.setAxisMinimum(-0.2f);
        xAxis.setGranularity(1f);
        xAxis.setXOffset(10);
        xAxis.setYOffset(10);
        // Truncates the x value to an index into column. Positions at or past the end show
        // nothing, and any exception while reading the label shows the raw number instead.
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                String toReturn = "";
                try {
                    toReturn = column != null && column.size() > 0 && column.size() > value ? column.get((int)value) : "";
                }catch (Exception e) {
                    toReturn = String.valueOf(value);
                }
                return toReturn;
            }
        });
        // Format the Y axis.
        YAxis yAxisLeft = lineGraph.getAxisLeft();
        // The lines use the library's default left axis, which is hidden. Both axes span 0–100, so
        // the labels on the right axis line up with the plotted values.
        yAxisLeft.setDrawLabels(false);
        yAxisLeft.setDrawAxisLine(false);
        yAxisLeft.setDrawGridLines(false);
        yAxisLeft.setAxisMinimum(0F);
        yAxisLeft.setAxisMaximum(100F);
        yAxisLeft.setTextSize(12);
        yAxisLeft.setXOffset(10);
        yAxisLeft.setYOffset(10);

        YAxis yAxisRight = lineGraph.getAxisRight();
        yAxisRight.setDrawLabels(true);
        yAxisRight.setDrawAxisLine(true);
        yAxisRight.setDrawGridLines(true);
        yAxisRight.setAxisMinimum(0F);
        yAxisRight.setAxisMaximum(100F);
        yAxisRight.setTextColor(getResources().getColor(R.color.md_grey_900));
        yAxisRight.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Right-axis labels are shown as whole numbers rounded down.
                return String.valueOf((int)Math.floor(value));
            }
        });
        yAxisRight.setXOffset(10);
        yAxisRight.setYOffset(10);

        lineGraph.setData(lineData);
        lineGraph.setDescription(null);
        lineGraph.setDrawGridBackground(false);
        lineGraph.setDrawBorders(false);

        Legend l = lineGraph.getLegend();
        // The built-in legend is off; generateLegend shows the dashboard's custom legends instead.
        l.setEnabled(false);

        lineGraph.setPinchZoom(false);
        lineGraph.setScaleEnabled(false);

        // Preview mode draws red circles on each point and starts with values hidden. The value
        // text size of 16 applies once the selection listener turns values on for a series. The
        // header is hidden, and the text is enlarged to 20 with six right-axis labels.
        if( previewMode ) {
            for(int i = 0 ; i <  lineDataSets.size(); i++) {
                LineDataSet lns = (LineDataSet)lineDataSets.get(i);
                lns.setDrawCircles(true);
                lns.setCircleColor(getResources().getColor(R.color.redCustom));
                lns.setCircleHoleColor(getResources().getColor(R.color.redCustom));
                lns.setCircleRadius(5);lns.setValueTextSize(16);
                lns.setDrawValues(false);
            }
            lineGraph.setExtraBottomOffset(10);
            lineGraph.setExtraTopOffset(40);
            header.setVisibility(GONE);
            xAxis.setTextSize(20);
            yAxisRight.setTextSize(20);
            yAxisRight.setLabelCount(6,true);
        }else {
            // The card view draws plain lines with no circles or values, keeps the header, and
            // shows three right-axis labels.
            for(int i = 0 ; i <  lineDataSets.size(); i++) {
                LineDataSet lns = (LineDataSet)lineDataSets.get(i);
                lns.setDrawCircles(false);
                lns.setDrawValues(false);
            }
            lineGraph.setExtraBottomOffset(10);
            lineGraph.setExtraTopOffset(10);
            header.setVisibility(VISIBLE);
            xAxis.setTextSize(12);
            yAxisRight.setTextSize(12);
            yAxisRight.setLabelCount(3,true);

        }

        if( column != null && column.size() > 0 ) {
            // This is integer division. With a threshold of 6, 20 columns give 3, so the chart
            // zooms 3x horizontally, centred at x = 20, and shows 6 labels. 11 columns give 1, so
            // all 11 labels are shown with no zoom.
            double factor =  column.size() / graphThreshold;
            if( factor > 1 ) {
                lineGraph.zoom((float)factor,(float) 1, (float) column.size(), 1, YAxis.AxisDependency.RIGHT);
                xAxis.setLabelCount(graphThreshold);
            }else {
                lineGraph.zoom( 1,(float) 1, 1, 1);
                xAxis.setLabelCount(column.size());
            }
        }

        // Acts only in preview mode. It hides values on every series, then shows them on the
        // series of the tapped point, so at most one series is labelled at a time.
        lineGraph.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                if(previewMode){ // show values only for the selected data set
                    lineGraph.getLineData().setDrawValues(false);
                    lineGraph.getLineData().getDataSetByIndex(h.getDataSetIndex()).setDrawValues(true);
                }
            }
            @Override
            public void onNothingSelected() {}
        });
        lineGraph.invalidate();
    }

    /**
     * Shows the dashboard's custom legends in a horizontal list when it has at least one;
     * otherwise the legend container is hidden.
     */
    private void generateLegend(){
        legendContainer = (LinearLayout) view.findViewById(R.id.legend_container);
        if(data != null && data.getCustomLegends() != null &&  data.getCustomLegends().size() > 0) {
            legendContainer.setVisibility(VISIBLE);
            // Load legends...
            legendListView = (RecyclerView) view.findViewById(R.id.legend_list_view);
            legendListView.setLayoutManager(new LinearLayoutManager(context,  LinearLayoutManager.HORIZONTAL, false));
            final DashboardGraphLegendAdapter adapter = new DashboardGraphLegendAdapter(context, data.getCustomLegends());
            legendListView.setAdapter(adapter);
        }else {
            legendContainer.setVisibility(GONE);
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
            case R.id.line_graph: {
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

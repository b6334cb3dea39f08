/*
 * Binds chart legend entries to RecyclerView rows, one row per entry. Each row shows the entry's
 * color as a swatch and its label as text. The row count is read straight from the list the caller
 * passed in, so later changes to that list appear once the adapter is notified.
 */
package com.zalvolia.sfelite.activities.main.fragment.dashboard.graph.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvolia.sfelite.R;
import com.github.mikephil.charting.components.LegendEntry;

import java.util.ArrayList;

public class DashboardGraphLegendAdapter extends RecyclerView.Adapter<DashboardGraphLegendAdapter.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<LegendEntry> legends;

    public DashboardGraphLegendAdapter(Context context, ArrayList<LegendEntry> legends){
        this.context = context;
        this.legends = legends;

        // The inflater is created once from the constructor's context and reused for every row
        // that onCreateViewHolder builds.
        inflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row the parent's layout params and
        // leaves attaching it to RecyclerView.
        View view = inflater.inflate(R.layout.dashboard_pie_graph_legend_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        LegendEntry entry = legends.get(position);

        // formColor is an int color, so the swatch's background becomes a solid fill of that
        // color.
        holder.color.setBackgroundColor(entry.formColor);
        holder.legendName.setText(entry.label);
    }

    @Override
    public int getItemCount() {
        return legends.size();
    }

    /**
     * Caches the swatch and label views, found once per inflated row, so binding does not repeat
     * findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        View color;
        TextView legendName;

        ViewHolder(View itemView) {
            super(itemView);

            color = itemView.findViewById(R.id.color);
            legendName = (TextView)itemView.findViewById(R.id.name);
        }
    }
}

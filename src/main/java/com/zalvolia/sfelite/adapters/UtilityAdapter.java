/*
 * Binds a list of utility entries, each with a title and subtitle, into RecyclerView rows and
 * reports which entry was tapped. onBindViewHolder stores the bound item as the row's view tag,
 * and the click listener set once in each ViewHolder reads that tag back, so a recycled row
 * reports the item it last bound.
 */
package com.zalvolia.sfelite.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvolia.sfelite.R;
import com.zalvolia.sfelite.object.utility.UtilityItem;

import java.util.List;

public class UtilityAdapter extends RecyclerView.Adapter<UtilityAdapter.ViewHolder> {

    private List<UtilityItem> mUtilityItems;
    private UtilityAdapterListener mListener;

    public UtilityAdapter(List<UtilityItem> utilities, UtilityAdapterListener listener){
        this.mUtilityItems = utilities;
        this.mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_utility, parent, false);
        return new ViewHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        UtilityItem item = mUtilityItems.get(position);
        holder.tvTitle.setText(item.getTitle());
        holder.tvSubtitle.setText(item.getSubtitle());
        // Must stay in step with the click listener below, which takes the item from this tag
        // rather than from the adapter position.
        holder.itemView.setTag(item);
    }

    @Override
    public int getItemCount() {
        return mUtilityItems.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private TextView tvSubtitle;

        ViewHolder(View itemLayoutView){
            super(itemLayoutView);
            tvTitle = (TextView) itemLayoutView.findViewById(R.id.tvTitle);
            tvSubtitle = (TextView) itemLayoutView.findViewById(R.id.tvSubtitle);

            itemLayoutView.setOnClickListener(clicked -> {
                mListener.onUtilitySelected((UtilityItem) itemLayoutView.getTag());
            });
        }
    }

    /**
     * Implemented by the caller to react to a tapped entry.
     */
    public interface UtilityAdapterListener {
        void onUtilitySelected(UtilityItem item);
    }
}

/*
 * Lists off-territory calls by date, one row per call with the date as "MMM dd" and a status icon.
 * The constructor keeps the caller's list and at once sets each call's cycle day, because binding
 * reads the date from that cycle day. A planned call's icon colour comes from its status, its
 * make-up flag and whether its date is before, on or after the date captured at construction. An
 * unplanned call always shows yellow. Tapping a row passes the call in that row's tag to the
 * listener.
 */
package com.zalvolia.sfelite.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvolia.sfelite.R;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.object.CycleDay;
import com.zalvolia.sfelite.object.OffTerritoryCall;
import com.zalvolia.sfelite.utilities.DateUtils;
import com.zalvolia.sfelite.utilities.TimerUtil;

import java.util.List;

public class ActivityCallAdapter extends RecyclerView.Adapter<ActivityCallAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * The caller's list is used as it is, without a copy. It must not be null, because
     * initCallDate and getItemCount iterate it and read its size.
     */
    private List<OffTerritoryCall> mOffTerritoryCalls;
    private ActivityCallAdapterListener listener;
    /**
     * Captured once in yyyy-MM-dd form, so rows compare against the construction date rather than
     * the time they are bound.
     */
    private String currentDateString;

    public ActivityCallAdapter(Context context,
                               List<OffTerritoryCall> offTerritoryCallList,
                               ActivityCallAdapterListener adapterListener) {
        mInflater = LayoutInflater.from(context);
        this.mContext = context;
        listener = adapterListener;

        mOffTerritoryCalls = offTerritoryCallList;
        // Must run before any bind, because onBindViewHolder reads each call's cycle day without a
        // null check.
        initCallDate();

        currentDateString = TimerUtil.getInstance().getCurrentDate().getDate("yyyy-MM-dd");
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView tvDate;
        ImageView ivStatus;

        ViewHolder(View itemView) {
            super(itemView);

            tvDate = itemView.findViewById(R.id.tvDate);
            ivStatus = itemView.findViewById(R.id.ivStatus);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if(listener != null) {
                OffTerritoryCall call = (OffTerritoryCall) view.getTag();
                listener.onActivityCallSelected(call);
            }
        }
    }

    /**
     * The signed day wins if its id is above 0, then the reschedule day if that is above 0, then
     * the call's own cycle day. For example, signedDayId 0 and rescheduleDate 42 give day 42.
     */
    private void initCallDate() {
        for(OffTerritoryCall call : mOffTerritoryCalls) {
            CycleDay initialCycleDay = DataLayer.cycleDay.get(call.getCycleDayId());
            CycleDay overrideCycelDay = initialCycleDay;
            if(call.getSignedDayId() > 0) {
                overrideCycelDay = DataLayer.cycleDay.get(call.getSignedDayId());
            } else if(call.getRescheduleDate() > 0) {
                overrideCycelDay = DataLayer.cycleDay.get(call.getRescheduleDate());
            }
            call.setCycleDay(overrideCycelDay);
        }
    }

    @Override
    public ActivityCallAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_date_call_content, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ActivityCallAdapter.ViewHolder holder, int position) {
        OffTerritoryCall call = mOffTerritoryCalls.get(position);

        // Parses the cycle day's yyyy-MM-dd string into a Calendar, then formats it as a short
        // month and day.
        holder.tvDate.setText(DateUtils.convertToString(DateUtils.convertToCalendar(call.getCycleDay().getDate(), "yyyy-MM-dd").getTime(), "MMM dd"));
        // Set visible on every bind, because the default case below hides the icon on a row that
        // may later be recycled.
        holder.ivStatus.setVisibility(View.VISIBLE);

        if (call.isPlanned()) {
            switch (call.getStatus()) {
                case 0:
                    holder.ivStatus.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_dry));

                    // Cleared first because a past call that is not missed matches no branch
                    // below; without this it would keep a recycled row's colour.
                    holder.ivStatus.clearColorFilter();

                    // Red needs both a past date and a missed record from the data layer. A past
                    // call that is not missed is shown with no colour filter.
                    if(call.getCycleDay().getDate().compareToIgnoreCase(currentDateString) < 0 &&
                            DataLayer.offTerritoryCallLayer.hasMissed(call.getCycleDay().getDate(), call.getOffTerritoryActivityId())) {
                        holder.ivStatus.setColorFilter(mContext.getColor(R.color.md_red_400));
                    } else if(call.getCycleDay().getDate().compareToIgnoreCase(currentDateString) == 0) {
                        holder.ivStatus.setColorFilter(mContext.getColor(R.color.md_blue_400));
                    } else if(call.getCycleDay().getDate().compareToIgnoreCase(currentDateString) > 0) {
                        holder.ivStatus.setColorFilter(mContext.getColor(R.color.md_purple_400));
                    }
                    break;
                case 1:
                    // Status 1: red for a make-up call, green otherwise.
                    holder.ivStatus.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_email));

                    if(call.isMakeUp()) {
                        holder.ivStatus.setColorFilter(mContext.getColor(R.color.md_red_400));
                    } else {
                        holder.ivStatus.setColorFilter(mContext.getColor(R.color.md_green_400));
                    }
                    break;
                case 15:
                    holder.ivStatus.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_create));

                    // Status 15: a make-up call is red whatever its date. Otherwise a past date is
                    // red, a future date purple and today blue; the string comparison works
                    // because both sides use yyyy-MM-dd.
                    if(call.isMakeUp()) {
                        holder.ivStatus.setColorFilter(mContext.getColor(R.color.md_red_400));
                    } else if(call.getCycleDay().getDate().compareToIgnoreCase(currentDateString) < 0) {
                        holder.ivStatus.setColorFilter(mContext.getColor(R.color.md_red_400));
                    } else if(call.getCycleDay().getDate().compareToIgnoreCase(currentDateString) > 0) {
                        holder.ivStatus.setColorFilter(mContext.getColor(R.color.md_purple_400));
                    } else {
                        holder.ivStatus.setColorFilter(mContext.getColor(R.color.md_blue_400));
                    }
                    break;
                case 16:
                    // Status 16: red for a make-up call, orange otherwise.
                    holder.ivStatus.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_sign));

                    if(call.isMakeUp()) {
                        holder.ivStatus.setColorFilter(mContext.getColor(R.color.md_red_400));
                    } else {
                        holder.ivStatus.setColorFilter(mContext.getColor(R.color.md_orange_400));
                    }
                    break;
                default:
                    // An unknown status on a planned call hides the icon.
                    holder.ivStatus.setVisibility(View.GONE);
                    break;
            }
        } else {
            // Unplanned calls pick only the icon by status, fall back to the dry icon for an
            // unknown status, and are always tinted yellow.
            switch (call.getStatus()) {
                case 0:
                    holder.ivStatus.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_dry));
                    break;
                case 1:
                    holder.ivStatus.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_email));
                    break;
                case 15:
                    holder.ivStatus.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_create));
                    break;
                case 16:
                    holder.ivStatus.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_sign));
                    break;
                default:
                    holder.ivStatus.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_dry));
                    break;
            }

            holder.ivStatus.setColorFilter(mContext.getColor(R.color.md_yellow_400));
        }

        // Read by the ViewHolder's onClick to find the tapped call.
        holder.itemView.setTag(call);
    }

    @Override
    public int getItemCount() {
        return mOffTerritoryCalls.size();
    }

    public interface ActivityCallAdapterListener {
        void onActivityCallSelected(OffTerritoryCall offTerritoryCall);
    }
}

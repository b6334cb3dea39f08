/*
 * Shows off-territory calls in a RecyclerView, one row per call with its name and either a status
 * icon (ACP mode) or a count of plan details for the active cycle (MCP mode), chosen by the mode
 * passed to the constructor. In ACP mode, setData first sets a cycle day on each call so that
 * binding can compare dates. setData then keeps two copies of the list. One copy is shown and is
 * rebuilt by filter and resetFilter. The other stays whole and is used for filtering and for
 * getSelectedActivities. Tapping a row passes the call stored in that row's tag to the listener.
 */
package com.zalvolia.sfelite.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvolia.sfelite.R;
import com.zalvolia.sfelite.constants.Enums;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.object.Cycle;
import com.zalvolia.sfelite.object.CycleDay;
import com.zalvolia.sfelite.object.OffTerritoryCall;
import com.zalvolia.sfelite.utilities.TimerUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ActivityAdapter extends RecyclerView.Adapter<ActivityAdapter.ViewHolder> {

    /**
     * Rows currently shown. filter and resetFilter clear and refill this list in place; only
     * setData replaces it.
     */
    private List<OffTerritoryCall> mActivityList;
    /**
     * Full list from the last setData call. Filtering never changes it, so each filter starts from
     * every call.
     */
    private List<OffTerritoryCall> mActivityListCopy;

    private LayoutInflater mInflater;
    private Context mContext;
    private ActivityAdapterListener listener;
    private String mCurrentDate;
    private Enums.ContactListMode mContactListMode;
    /**
     * Set only by the two-argument setData. MCP binding reads it, so in MCP mode the data must be
     * given through that overload before rows bind.
     */
    private Cycle mActiveCycle;

    public ActivityAdapter(Context context, ActivityAdapterListener adapterListener, Enums.ContactListMode aContactListMode) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        listener = adapterListener;
        mContactListMode = aContactListMode;
        mCurrentDate = TimerUtil.getInstance().getCurrentDate().getDate("yyyy-MM-dd");
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        FrameLayout divider;
        TextView tvActivityName;
        TextView tvDetail;
        ImageView ivStatus;

        ViewHolder(View itemView) {
            super(itemView);

            divider = itemView.findViewById(R.id.divider);
            tvActivityName = itemView.findViewById(R.id.tvActivityName);
            tvDetail = itemView.findViewById(R.id.tvDetail);
            ivStatus = itemView.findViewById(R.id.ivStatus);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if(listener != null) {
                // The tag is set in onBindViewHolder, so it holds the call currently bound to this
                // row.
                OffTerritoryCall call = (OffTerritoryCall) view.getTag();
                listener.onActivitySelected(call);
            }
        }
    }

    public void setData(List<OffTerritoryCall> aOffTerritoryCallList) {
        // Runs before the copies are made. It changes the call objects themselves, which the
        // caller's list and both copies share.
        initCallData(aOffTerritoryCallList);
        // Separate copies let filtering change the shown list without touching the full list or
        // the caller's list. A null input gives empty lists, not null ones.
        mActivityList = aOffTerritoryCallList != null ? new ArrayList<>(aOffTerritoryCallList) : new ArrayList<>();
        mActivityListCopy = aOffTerritoryCallList != null ? new ArrayList<>(aOffTerritoryCallList) : new ArrayList<>();
        notifyDataSetChanged();
    }

    public void setData(List<OffTerritoryCall> aOffTerritoryCallList, Cycle aCurrentActiveCycle) {
        initCallData(aOffTerritoryCallList);
        mActivityList = aOffTerritoryCallList != null ? new ArrayList<>(aOffTerritoryCallList) : new ArrayList<>();
        mActivityListCopy = aOffTerritoryCallList != null ? new ArrayList<>(aOffTerritoryCallList) : new ArrayList<>();

        // Stored before notifyDataSetChanged so that MCP rows bound by the refresh already see the
        // cycle.
        mActiveCycle = aCurrentActiveCycle;
        notifyDataSetChanged();
    }

    /**
     * Only in ACP mode: each call's cycle day becomes the signed day if its id is above 0,
     * otherwise the reschedule day if that is above 0, otherwise the call's own cycle day. For
     * example, signedDayId 7 and rescheduleDate 42 give day 7, because the signed day is checked
     * first.
     */
    private void initCallData(List<OffTerritoryCall> pOffTerritoryCallList) {
        if(mContactListMode == Enums.ContactListMode.ContactListModeACP && pOffTerritoryCallList != null) {
            for(OffTerritoryCall call : pOffTerritoryCallList) {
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
    }

    /**
     * True if the call id still has an unsent signature, photo or note image. The checks stop at
     * the first one that is true.
     */
    private boolean hasUnsentDetails(long appCallId) {
        return DataLayer.offTerritorySignLayer.hasUnsentSignaturesForOffTerritoryCallId(appCallId) ||
                DataLayer.offTerritoryPhotoLayer.hasUnsentPhotosForOffTerritoryCallId(appCallId) ||
                DataLayer.activityNoteAttachment.getUnsentImages(appCallId).size() > 0;
    }

    @Override
    public ActivityAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_activity_content, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ActivityAdapter.ViewHolder holder, int position) {
        OffTerritoryCall currentDCP = mActivityList.get(position);

        holder.tvActivityName.setText(currentDCP.getName());
        holder.itemView.setTag(currentDCP);

        switch (mContactListMode) {
            case ContactListModeACP:
                holder.ivStatus.setVisibility(View.VISIBLE);
                // Status is looked up in the data layer by call id on every bind, not read from
                // the call object.
                switch (DataLayer.offTerritoryCallLayer.getStatus(currentDCP.getId())) {
                    // Status 0: an unplanned call gets a yellow dry icon, and a planned call shows
                    // no image.
                    case 0:
                        if (!currentDCP.isPlanned()) {
                            holder.ivStatus.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_dry));
                            holder.ivStatus.setColorFilter(mContext.getColor(R.color.md_yellow_400));
                        } else {
                            holder.ivStatus.setImageDrawable(null);
                        }

                        break;
                    // Status 1: the email icon is replaced by the broken-email icon when details
                    // are unsent. The colour is red for a planned make-up, yellow for an unplanned
                    // call and green for any other planned call.
                    case 1:
                        holder.ivStatus.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_email));

                        if (currentDCP.isPlanned() && currentDCP.isMakeUp()) {
                            if (hasUnsentDetails(currentDCP.getId())) {
                                holder.ivStatus.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_email_broken));
                            }
                            holder.ivStatus.setColorFilter(mContext.getColor(R.color.md_red_400));
                        } else if (!currentDCP.isPlanned()) {
                            if (hasUnsentDetails(currentDCP.getId())) {
                                holder.ivStatus.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_email_broken));
                            }
                            holder.ivStatus.setColorFilter(mContext.getColor(R.color.md_yellow_400));
                        } else {
                            if (hasUnsentDetails(currentDCP.getId())) {
                                holder.ivStatus.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_email_broken));
                            }
                            holder.ivStatus.setColorFilter(mContext.getColor(R.color.md_green_400));
                        }
                        break;
                    // Status 15: planned calls are coloured by the make-up flag alone. Unplanned
                    // calls are coloured by comparing their cycle day's date with today.
                    case 15:
                        holder.ivStatus.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_create));

                        if (currentDCP.isPlanned() && currentDCP.isMakeUp()) {
                            holder.ivStatus.setColorFilter(mContext.getColor(R.color.md_red_400));
                        } else if (currentDCP.isPlanned()) {
                            holder.ivStatus.setColorFilter(mContext.getColor(R.color.md_yellow_400));
                        } else {
                            CycleDay cycleDay = currentDCP.getCycleDay();
                            if (cycleDay != null) {
                                // Both strings use the yyyy-MM-dd pattern, so string order equals
                                // date order: a date before today is red, one after today is deep
                                // purple, and today itself is green. No colour is set when the
                                // call has no cycle day.
                                if (cycleDay.getDate().compareToIgnoreCase(TimerUtil.getInstance().getCurrentDate().getDate("yyyy-MM-dd")) < 0) {
                                    holder.ivStatus.setColorFilter(mContext.getColor(R.color.md_red_400));
                                } else if (cycleDay.getDate().compareToIgnoreCase(TimerUtil.getInstance().getCurrentDate().getDate("yyyy-MM-dd")) > 0) {
                                    holder.ivStatus.setColorFilter(mContext.getColor(R.color.md_deep_purple_400));
                                } else {
                                    holder.ivStatus.setColorFilter(mContext.getColor(R.color.md_green_400));
                                }
                            }
                        }
                        break;
                    // Status 16: red for a planned make-up, green for any other planned call,
                    // yellow for an unplanned call.
                    case 16:
                        holder.ivStatus.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_sign));

                        if (currentDCP.isPlanned() && currentDCP.isMakeUp()) {
                            holder.ivStatus.setColorFilter(mContext.getColor(R.color.md_red_400));
                        } else if (currentDCP.isPlanned()) {
                            holder.ivStatus.setColorFilter(mContext.getColor(R.color.md_green_400));
                        } else {
                            holder.ivStatus.setColorFilter(mContext.getColor(R.color.md_yellow_400));
                        }
                        break;
                    default:
                        // An unknown status hides the icon. Known statuses set it visible again
                        // above, so a recycled row that was hidden shows its icon once more.
                        holder.ivStatus.setVisibility(View.GONE);
                        break;
                }
                break;
            case ContactListModeMCP:
                // Counts plan details for the active cycle's set and number and this call id, and
                // shows the count as text.
                int numberOfDetails = DataLayer.planDetailOffTerritoryLayer.getPlanDetailsCount(mActiveCycle.getSetId(), mActiveCycle.getNumber(), currentDCP.getId());
                holder.tvDetail.setVisibility(View.VISIBLE);
                holder.tvDetail.setText(String.valueOf(numberOfDetails));
                break;
            default:
                holder.ivStatus.setVisibility(View.GONE);
                break;
        }

        // Both states set all three colours on every bind, so a recycled row never keeps the other
        // state's colours.
        if(currentDCP.isSelected()) {
            holder.divider.setBackgroundColor(mContext.getColor(R.color.md_white_1000));
            holder.tvActivityName.setTextColor(mContext.getColor(R.color.md_white_1000));
            holder.itemView.setBackgroundColor(mContext.getColor(R.color.colorPrimaryDark));
        } else {
            holder.divider.setBackgroundColor(mContext.getColor(R.color.colorPrimaryDark));
            holder.tvActivityName.setTextColor(mContext.getColor(R.color.black));
            holder.itemView.setBackgroundColor(mContext.getColor(R.color.md_white_1000));
        }

    }

    @Override
    public int getItemCount() {
        // Before the first setData the list is null, which gives zero rows.
        return mActivityList == null ? 0 : mActivityList.size();
    }

    /**
     * Case-insensitive substring match on the name, run over the full copy. An empty query matches
     * every call. The method does nothing before setData has run.
     */
    public void filter(CharSequence charSequence) {
        if (mActivityList != null) {
            mActivityList.clear();

            for (OffTerritoryCall offTerritoryCall : mActivityListCopy) {
                if (offTerritoryCall.getName().toLowerCase(Locale.getDefault()).contains(charSequence.toString().toLowerCase())) {
                    mActivityList.add(offTerritoryCall);
                }
            }

            notifyDataSetChanged();
        }
    }

    /**
     * Shows every call from the full copy again, in setData order.
     */
    public void resetFilter() {
        if (mActivityList != null) {
            mActivityList.clear();
            mActivityList.addAll(mActivityListCopy);
            notifyDataSetChanged();
        }
    }

    /**
     * Scans the full copy rather than the shown rows, so selected calls hidden by a filter are
     * still returned, in setData order.
     */
    public List<OffTerritoryCall> getSelectedActivities() {
        List<OffTerritoryCall> selectedList = new ArrayList<>();
        if (mActivityListCopy != null) {
            for (OffTerritoryCall offTerritoryCall : mActivityListCopy) {
                if (offTerritoryCall.isSelected()) {
                    selectedList.add(offTerritoryCall);
                }
            }
        }
        return selectedList;
    }

    public interface ActivityAdapterListener {
        void onActivitySelected(OffTerritoryCall offTerritoryCall);
    }

}

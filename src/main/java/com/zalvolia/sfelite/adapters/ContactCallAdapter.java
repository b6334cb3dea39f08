/*
 * Lists calls, each row showing its date and a status icon whose colour depends on planning,
 * make-up state and the date against today. The constructor writes each call's display date into
 * the Call itself and captures today's date once, and binding reads both. Each row's Call is
 * stored as its view tag, so the holder's click handler can pass it to the listener.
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
import com.zalvolia.sfelite.object.Call;
import com.zalvolia.sfelite.object.CycleDay;
import com.zalvolia.sfelite.utilities.DateUtils;
import com.zalvolia.sfelite.utilities.TimerUtil;

import java.util.List;

public class ContactCallAdapter extends RecyclerView.Adapter<ContactCallAdapter.ViewHolder> {

    /**
     * Held by reference; initCallDate writes a display date into each of these Call objects.
     */
    private List<Call> mCalls;
    private LayoutInflater mInflater;
    private ContactCallAdapterListener listener;
    /**
     * Today's date as yyyy-MM-dd, taken once in the constructor, so rows are compared with the day
     * the adapter was built.
     */
    private String currentDateString;
    private Context mContext;

    public ContactCallAdapter(Context context, List<Call> calls, ContactCallAdapterListener callListener) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        listener = callListener;
        mCalls = calls;

        // Must run before any bind, because binding parses getCallDateString.
        initCallDate();

        currentDateString = TimerUtil.getInstance().getCurrentDate().getDate("yyyy-MM-dd");
    }

    /**
     * Chooses each call's display day: the signed day when its id is positive, else the reschedule
     * value when positive, else the call's cycle day. The chosen day's date string is saved on the
     * call with setCallDateString.
     */
    private void initCallDate () {
        for (Call call : mCalls) {
            CycleDay cycleDay = DataLayer.cycleDay.get(call.getCycleDayId());
            if (call.getSignedDayId() > 0) {
                //Call is signed on a priorly rescheduled date
                cycleDay = DataLayer.cycleDay.get(call.getSignedDayId());
            } else if (call.getRescheduleDate() > 0) {
                //Call is being rescheduled to a different date
                cycleDay = DataLayer.cycleDay.get(call.getRescheduleDate());
            }
            call.setCallDateString(cycleDay.getDate());
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_date_call_content, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Call call = mCalls.get(position);
        // The stored yyyy-MM-dd string is parsed and shown as an abbreviated month and day.
        holder.tvDate.setText(DateUtils.convertToString(DateUtils.convertToCalendar(call.getCallDateString(), "yyyy-MM-dd").getTime(), "MMM dd"));
        // Reset on every bind because the planned default branch hides the icon and holders are
        // reused.
        holder.ivStatus.setVisibility(View.VISIBLE);

        if (call.isPlanned()) {
            switch (call.getStatus()) {
                case 0://not met
                    holder.ivStatus.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_dry));

                    // The date tests compare yyyy-MM-dd strings, whose lexical order is calendar
                    // order. A past not-met call is red only when hasMissed confirms it; otherwise
                    // it fails the today and future tests and its icon has no filter. Today is
                    // blue, a future date purple.
                    if (call.getCallDateString().compareToIgnoreCase(currentDateString) < 0 && DataLayer.call.hasMissed(call.getCallDateString(), call.getInstitutionDoctorId())) {
                        holder.ivStatus.setColorFilter(mContext.getColor(R.color.md_red_400));
                    } else if (call.getCallDateString().compareToIgnoreCase(currentDateString) == 0) {
                        holder.ivStatus.setColorFilter(mContext.getColor(R.color.md_blue_400));
                    } else if (call.getCallDateString().compareToIgnoreCase(currentDateString) > 0) {
                        holder.ivStatus.setColorFilter(mContext.getColor(R.color.md_purple_400));
                    } else {
                        holder.ivStatus.clearColorFilter();
                    }
                    break;
                case 1://Posted
                    holder.ivStatus.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_email));
                    // Posted, signed and partial calls are red when they are make-ups; otherwise
                    // posted and partial calls are green and signed calls orange.
                    if (call.isMakeUp()) {
                        holder.ivStatus.setColorFilter(mContext.getColor(R.color.md_red_400));
                    } else {
                        holder.ivStatus.setColorFilter(mContext.getColor(R.color.md_green_400));
                    }
                    break;
                case 15://In Progress
                    holder.ivStatus.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_create));
                    // An in-progress call that is a make-up or dated before today is red, a future
                    // one purple, and one dated today blue.
                    if (call.isMakeUp() || call.getCallDateString().compareToIgnoreCase(currentDateString) < 0) {
                        holder.ivStatus.setColorFilter(mContext.getColor(R.color.md_red_400));
                    } else if (call.getCallDateString().compareToIgnoreCase(currentDateString) > 0) {
                        holder.ivStatus.setColorFilter(mContext.getColor(R.color.md_purple_400));
                    } else {
                        holder.ivStatus.setColorFilter(mContext.getColor(R.color.md_blue_400));
                    }
                    break;
                case 16://Signed
                    holder.ivStatus.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_sign));
                    if (call.isMakeUp()) {
                        holder.ivStatus.setColorFilter(mContext.getColor(R.color.md_red_400));
                    } else {
                        holder.ivStatus.setColorFilter(mContext.getColor(R.color.md_orange_400));
                    }
                    break;
                case 505://Partial Signature
                    holder.ivStatus.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_unconfirmed));
                    if (call.isMakeUp()) {
                        holder.ivStatus.setColorFilter(mContext.getColor(R.color.md_red_400));
                    } else {
                        holder.ivStatus.setColorFilter(mContext.getColor(R.color.md_green_400));
                    }
                    break;
                default:
                    // Planned calls with an unknown status hide the icon.
                    holder.ivStatus.setVisibility(View.GONE);
                    break;
            }
        } else {
            // Unplanned calls take their icon from the status, with the not-met icon for unknown
            // codes, and are always yellow whatever their date.
            switch (call.getStatus()) {
                case 0://not met
                    holder.ivStatus.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_dry));
                    break;
                case 1://Posted
                    holder.ivStatus.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_email));
                    break;
                case 15://In Progress
                    holder.ivStatus.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_create));
                    break;
                case 16://Signed
                    holder.ivStatus.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_sign));
                    break;
                case 505://Partial Signature
                    holder.ivStatus.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_unconfirmed));
                    break;
                default:
                    holder.ivStatus.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_dry));
                    break;
            }
            holder.ivStatus.setColorFilter(mContext.getColor(R.color.md_yellow_400));
        }

        // onClick hands this tag to the listener, so it must be set on every bind to match the
        // row's current call.
        holder.itemView.setTag(call);
    }

    @Override
    public int getItemCount() {
        return mCalls.size();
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
            // Clicks are ignored when no listener was given.
            if (listener != null) {
                listener.onCallSelected((Call) view.getTag());
            }
        }
    }

    public interface ContactCallAdapterListener {
        void onCallSelected(Call call);
    }
}

/*
 * Binds report records to rows that show a doctor name, a class, a date and a status label. The
 * adapter keeps the caller's list itself rather than a copy, so changes the caller makes appear
 * once the adapter is notified. Each status integer is turned into one of three string resources
 * during binding.
 */
package com.zalvolia.sfelite.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvolia.sfelite.R;
import com.zalvolia.sfelite.object.utility.ReportObject;

import java.util.List;

public class DeclaredMissedAdapter extends RecyclerView.Adapter<DeclaredMissedAdapter.ViewHolder> {

    private List<ReportObject> mReports;
    private LayoutInflater mInflater;
    private Context mContext;

    public DeclaredMissedAdapter(Context plContext, List<ReportObject> prReports) {
        this.mInflater = LayoutInflater.from(plContext);
        this.mContext = plContext;
        // This is the same list instance the caller passed in; getItemCount and onBindViewHolder
        // read it directly on every call.
        this.mReports = prReports;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mView = mInflater.inflate(R.layout.item_declared_missed_content, parent, false);
        return new ViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        ReportObject mObject = mReports.get(position);

        holder.tvContact.setText(mObject.getDoctorName());
        holder.tvContactClass.setText(mObject.getClassName());
        holder.tvDate.setText(mObject.getDate());

        // 2 = approved, 3 = disapproved, anything else = pending
        switch (mObject.getStatus()) {
            case 2:
                holder.tvStatus.setText(mContext.getString(R.string.approved));
                break;
            case 3:
                holder.tvStatus.setText(mContext.getString(R.string.disapproved));
                break;
            // Any value other than 2 or 3, including 0 or a negative number, is shown as pending.
            default:
                holder.tvStatus.setText(mContext.getString(R.string.pending));
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mReports.size();
    }

    /**
     * Caches the four text views, looked up once when the row is inflated, so binding does no view
     * lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvContact;
        TextView tvContactClass;
        TextView tvDate;
        TextView tvStatus;

        ViewHolder(View itemView) {
            super(itemView);

            tvContact = (TextView) itemView.findViewById(R.id.tvContact);
            tvContactClass = (TextView) itemView.findViewById(R.id.tvContactClass);
            tvDate = (TextView) itemView.findViewById(R.id.tvDate);
            tvStatus = (TextView) itemView.findViewById(R.id.tvStatus);
        }

        @Override
        public void onClick(View v) {
        }
    }
}

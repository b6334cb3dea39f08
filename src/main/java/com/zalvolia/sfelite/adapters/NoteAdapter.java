/*
 * Shows either call notes or activity notes in a RecyclerView, chosen once by the category mode
 * passed at construction. Both lists are kept, but item count, binding, removal and click dispatch
 * read only the list that matches the mode; any other mode shows no rows. Binding stores the note
 * as the row's tag, and the holder's click listener casts it back and passes it to the listener
 * method for that mode.
 */
package com.zalvolia.sfelite.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvolia.sfelite.R;
import com.zalvolia.sfelite.constants.Enums;
import com.zalvolia.sfelite.object.ActivityNote;
import com.zalvolia.sfelite.object.CallNote;
import com.zalvolia.sfelite.utilities.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class NoteAdapter extends RecyclerView.Adapter<NoteAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    /**
     * The setters copy into these lists rather than keeping the caller's list, while the getters
     * hand out these same lists.
     */
    private List<CallNote> mCallNoteData = new ArrayList<>();
    private List<ActivityNote> mActivityNoteData = new ArrayList<>();
    private Context mContext;
    private NoteAdapterListener listener;
    private Enums.CategoryMode mCategoryMode;


    public NoteAdapter(Context pContext, Enums.CategoryMode prCategoryMode, NoteAdapterListener plListener) {
        this.mContext = pContext;
        this.mInflater = LayoutInflater.from(pContext);
        this.mCategoryMode = prCategoryMode;
        this.listener = plListener;
    }

    /**
     * Replaces the contents and redraws all rows; this data is shown only when the mode is
     * Contact.
     */
    public void setCallNoteData(List<CallNote> prCallNote) {
        mCallNoteData.clear();
        mCallNoteData.addAll(prCallNote);
        notifyDataSetChanged();
    }

    public void setActivityNoteData(List<ActivityNote> prActivityNote) {
        mActivityNoteData.clear();
        mActivityNoteData.addAll(prActivityNote);
        notifyDataSetChanged();
    }

    /**
     * The position indexes the list for the current mode, and notifyItemRemoved updates just that
     * row instead of rebinding every row.
     */
    public void remove(int position) {
        switch (mCategoryMode) {
            case Contact:
                mCallNoteData.remove(position);
                break;
            case Activity:
                mActivityNoteData.remove(position);
                break;
            default:
                break;
        }
        notifyItemRemoved(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mView = mInflater.inflate(R.layout.item_content_note, parent, false);
        return new ViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // These defaults are used only when the mode matches neither case.
        String mRemarks = "", mDate = "";
        int mCallNoteTypeId = 0;
        boolean mHasAttachment = false;

        switch(mCategoryMode) {
            case Contact:
                CallNote mCallNote = mCallNoteData.get(position);
                mRemarks = mCallNote.getNotes();
                // Reformats the stored timestamp into a short month and day, with the time in
                // parentheses on a second line.
                mDate = DateUtils.convertToString(mCallNote.getDateTime(), "yyyy-MM-dd HH:mm:ss", "MMM dd\n(h:mm a)");
                mCallNoteTypeId = mCallNote.getCallNoteTypeId();
                // A null attachment means there is none, which hides the attachment icon below.
                mHasAttachment = (mCallNote.getAttachment() != null);
                holder.itemView.setTag(mCallNote);
                break;
            case Activity:
                ActivityNote mActivityNote = mActivityNoteData.get(position);
                mRemarks = mActivityNote.getNotes();
                mDate = DateUtils.convertToString(mActivityNote.getDateTime(), "yyyy-MM-dd HH:mm:ss", "MMM dd\n(h:mm a)");
                mCallNoteTypeId = mActivityNote.getCallNoteTypeId();
                holder.itemView.setTag(mActivityNote);
                mHasAttachment = (mActivityNote.getAttachment() != null);
        }

        holder.tvRemarks.setText(mRemarks);
        holder.tvDate.setText(mDate);

        // Visibility is set both ways because a recycled holder keeps the previous row's state.
        if (mHasAttachment)
            holder.ivAttachment.setVisibility(View.VISIBLE);
        else
            holder.ivAttachment.setVisibility(View.GONE);

        // Ids 1 to 4 map to four labels. Any other id sets no text, so the row keeps whatever
        // label it showed before it was recycled.
        switch (mCallNoteTypeId) {
            case 1:
                holder.tvNoteType.setText(mContext.getString(R.string.note_pre_call));
                break;
            case 2:
                holder.tvNoteType.setText(mContext.getString(R.string.note_request));
                break;
            case 3:
                holder.tvNoteType.setText(mContext.getString(R.string.note_comment));
                break;
            case 4:
                holder.tvNoteType.setText(mContext.getString(R.string.note_other));
                break;
        }

    }

    @Override
    public int getItemCount() {
        switch (mCategoryMode) {
            case Contact:
                return mCallNoteData.size();
            case Activity:
                return mActivityNoteData.size();
            default:
                return 0;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvNoteType;
        TextView tvRemarks;
        TextView tvDate;
        ImageView ivAttachment;

        ViewHolder(View itemView) {
            super(itemView);

            tvNoteType = (TextView) itemView.findViewById(R.id.tvNoteType);
            tvRemarks = (TextView) itemView.findViewById(R.id.tvRemarks);
            tvDate = (TextView) itemView.findViewById(R.id.tvDate);
            ivAttachment = (ImageView) itemView.findViewById(R.id.ivAttachment);
            // Each holder registers one listener when it is created; the note it reports comes
            // from the tag that each binding refreshes.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The tag was set during binding under the same mode, so the cast matches the list
                // in use.
                switch (mCategoryMode) {
                    case Contact:
                        listener.onCallNoteSelected((CallNote) v.getTag());
                        break;
                    case Activity:
                        listener.onActivityNoteSelected((ActivityNote) v.getTag());
                }
            }
        }
    }

    /**
     * Returns the internal list itself, so edits made through it are not reported to the
     * RecyclerView.
     */
    public List<CallNote> getCallNoteData() {
        return mCallNoteData;
    }

    public List<ActivityNote> getActivityNoteData() {
        return mActivityNoteData;
    }

    public interface NoteAdapterListener {
        void onCallNoteSelected(CallNote prCallNote);
        void onActivityNoteSelected(ActivityNote prActivityNote);
    }
}

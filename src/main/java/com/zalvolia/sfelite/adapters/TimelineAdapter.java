/*
 * Shows timeline posts in a RecyclerView in reverse list order, so the list's last element is the
 * top row, and adds one footer row holding a load-more button. The item count is the post count
 * plus one, and the footer takes the final position. getItemViewType and onBindViewHolder both map
 * a post position p to list index size - 1 - p. Pressing the footer button sets the shared
 * mHideFooter flag to hide the footer, then asks the listener for more posts. The caller hands
 * back the whole updated list through loadMorePosts or refreshTimeline, and can call showFooter to
 * bring the button back.
 */
package com.zalvolia.sfelite.adapters;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvolia.sfelite.R;
import com.zalvolia.sfelite.object.TimelinePost;
import com.zalvolia.sfelite.utilities.DateUtils;
import com.google.android.material.button.MaterialButton;

import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimelineAdapter extends RecyclerView.Adapter<TimelineAdapter.ViewHolder> {

    /**
     * View type ids returned by getItemViewType; the two post types get the same layout and holder
     * setup in onCreateViewHolder.
     */
    private final int TIMELINE_POST = 1;
    private final int LOAD_MORE = 2;
    private final int TIMELINE_POST_WITH_IMAGE = 3;

    public static final String URL_REGEX = "^((https?|ftp)://|(www|ftp)\\.)?[a-z0-9-]+(\\.[a-z0-9-]+)+([/?].*)?$";

    /**
     * Kept by reference and read in reverse, so its last element is drawn first.
     */
    private List<TimelinePost> mPosts;
    private Context mContext;
    private LayoutInflater mInflater;
    private TimelineAdapterListener mListener;
    /**
     * Set by removeFooter and cleared by showFooter; onBindViewHolder reads it to make the footer
     * row GONE or VISIBLE.
     */
    private boolean mHideFooter;

    public TimelineAdapter(Context context, List<TimelinePost> posts, TimelineAdapterListener listener){
        this.mPosts = posts;
        this.mInflater = LayoutInflater.from(context);
        this.mContext = context;
        this.mListener = listener;
        this.mHideFooter = false;
    }


    @Override
    public int getItemViewType(int position) {

        // A position equal to the post count is the extra last row added by getItemCount, so it
        // gets the footer type.
        if( position == mPosts.size()) {
            return LOAD_MORE;
        } else {

            // getItemCount() - (position + 2) equals size - 1 - position: with 3 posts, position 0
            // reads index 2 and position 2 reads index 0. A post type id of 4 selects the image
            // type.
            int post_type = (int) mPosts.get(getItemCount() - (position + 2)).getPostTypeId();
            if( post_type == 4) {
                return TIMELINE_POST_WITH_IMAGE;
            } else {
                return TIMELINE_POST;
            }
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewHolder viewHolder = null;
        View itemLayoutView;

        switch (viewType) {
            case TIMELINE_POST_WITH_IMAGE:
            case TIMELINE_POST:
                itemLayoutView = mInflater.inflate(R.layout.item_timeline_content, parent, false);
                viewHolder = new ViewHolder(itemLayoutView);
                viewHolder.date = (TextView) itemLayoutView.findViewById(R.id.tvPostDate);
                viewHolder.content = (TextView) itemLayoutView.findViewById(R.id.tvPostContent);
                break;
            case LOAD_MORE:
                itemLayoutView = mInflater.inflate(R.layout.content_timeline_footer, parent, false);
                viewHolder = new ViewHolder(itemLayoutView);
                viewHolder.loadMore = (MaterialButton) itemLayoutView.findViewById(R.id.mbFooter);
                // Hides the footer row first, then asks the listener for more posts; the row stays
                // hidden until showFooter is called.
                viewHolder.loadMore.setOnClickListener(clicked -> {
                    removeFooter();
                    mListener.onTimelineLoadMore();
                });
                break;
            default:
                break;
        }

        return viewHolder;
    }

    /**
     * Only flips the flag; notifyItemChanged at index size, the footer's position, makes
     * RecyclerView rebind that row so onBindViewHolder applies the new visibility.
     */
    public void removeFooter() {
        mHideFooter = true;
        notifyItemChanged(mPosts.size());
    }

    public void showFooter() {
        mHideFooter = false;
        notifyItemChanged(mPosts.size());
    }

    /**
     * posts must be the full list; load more adds older posts at the bottom and an edit adds a
     * newest one at the top, so everything is bound again.
     */
    public void loadMorePosts(List<TimelinePost> posts) {
        mPosts = posts;
        notifyDataSetChanged();
    }

    /**
     * Does the same as loadMorePosts: swaps in the new list and rebinds every row, including the
     * footer.
     */
    public void refreshTimeline(List<TimelinePost> posts) {
        mPosts = posts;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The extra row is the footer, so an empty list still yields one row.
        return mPosts.size() + 1;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // With no posts, the only row is the footer at position 0, so only its visibility is set.
        if( mPosts.size() == 0 ) {
            if(mHideFooter) {
                holder.view.setVisibility(View.GONE);
            } else {
                holder.view.setVisibility(View.VISIBLE);
            }
            return;
        }

        if(position < mPosts.size()) {
            // Uses the same reversed index as getItemViewType.
            TimelinePost post = mPosts.get(getItemCount() - (position + 2));
            holder.date.setText(simpleDateTime(post.getCreatedDate(), "yyyy-MM-dd HH:mm:ss"));
            // Messages containing an anchor tag are parsed as HTML and given LinkMovementMethod so
            // their links respond to taps. Other messages, including those with bare URLs, are
            // shown as plain text.
            if( containsHyperLink(post.getMessage()) ) {
                holder.content.setText(Html.fromHtml(post.getMessage()));
                holder.content.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                holder.content.setText(post.getMessage());
            }
        } else {
            if(mHideFooter) {
                holder.view.setVisibility(View.GONE);
            } else {
                holder.view.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Parses dateTime with sourceFormat and reformats it as two lines: month, day and year on the
     * first, and the 12-hour time with AM/PM in parentheses on the second.
     */
    String simpleDateTime(String dateTime, String sourceFormat){
        Date date = DateUtils.convertToDate(dateTime, sourceFormat);
        return DateUtils.convertToString(date,"MMM, d yyyy\n(h:mm a)");
    }
    /**
     * Shared by both row kinds: onCreateViewHolder fills date and content for posts, or loadMore
     * for the footer, and leaves the others null; view is the root whose visibility the footer
     * toggles.
     */
    static class ViewHolder extends RecyclerView.ViewHolder{

        TextView date;
        TextView content;
        MaterialButton loadMore;
        View view;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            view = itemView;
        }
    }

    private boolean containsURL(String str) {
        Pattern p = Pattern.compile(URL_REGEX);
        Matcher m = p.matcher(str);
        return m.find();
    }

    /**
     * A plain substring test for the start of an anchor tag; it does not check that the markup is
     * well formed.
     */
    private boolean containsHyperLink(String str) {
        return str.contains("<a href");
    }

    /**
     * Callback for the footer button, invoked after the footer has been hidden.
     */
    public interface TimelineAdapterListener {

        void onTimelineLoadMore();
    }
}

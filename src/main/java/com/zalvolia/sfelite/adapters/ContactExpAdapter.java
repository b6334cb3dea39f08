/*
 * Keeps a collapsible grouped list for a RecyclerView. setItems stores the flat list and shows
 * only its headers. expandItems, collapseItems and toggleExpandedItems then splice a header's rows
 * in and out of visibleItems. indexList maps each visible row back to its allItems index, and
 * expandedHeaders records open headers by that index, so both must change in step with
 * visibleItems. Every change sends the matching range notification. Subclasses supply
 * onCreateViewHolder and onBindViewHolder and pick layouts by itemType.
 */
package com.zalvolia.sfelite.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Base for a list of header rows (TYPE_HEADER) that expand to show the rows after them, up to the
 * next header. allItems is the whole flattened list; visibleItems holds the rows shown, and
 * adapter positions index visibleItems. setItems shows the headers only, all collapsed.
 */
public abstract class ContactExpAdapter<T extends ContactExpAdapter.ListItem> extends RecyclerView.Adapter<ContactExpAdapter.ViewHolder> {

    /**
     * Rows are taken as headers only by comparing itemType with this value, so other row types
     * must use different numbers.
     */
    public static final int TYPE_HEADER = 1000;

    protected Context mContext;
    protected List<T> allItems = new ArrayList<>();
    protected List<T> visibleItems = new ArrayList<>();
    /**
     * The allItems index of each visible row, kept parallel to visibleItems.
     */
    private List<Integer> indexList = new ArrayList<>();
    /**
     * The allItems indexes of the expanded headers.
     */
    private Set<Integer> expandedHeaders = new HashSet<>();
    /**
     * Callers only set mode 0, in which headers open and close independently.
     */
    private int mMode;

    public ContactExpAdapter(Context context) {
        mContext = context;
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public void setItems(List<T> items) {
        // The caller's list is held, not copied, while visibleItems is always rebuilt as a new
        // list.
        allItems = items;
        visibleItems = new ArrayList<>();
        // Old indexes and expanded marks refer to the previous list, so they are cleared.
        indexList.clear();
        expandedHeaders.clear();

        // For items [H, a, b, H, c], visibleItems becomes [H, H] and indexList becomes [0, 3].
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).itemType == TYPE_HEADER) {
                visibleItems.add(items.get(i));
                indexList.add(i);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return visibleItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Headers report TYPE_HEADER; other rows report their own itemType.
        return visibleItems.get(position).itemType;
    }

    protected View inflate(int resourceId, ViewGroup viewGroup) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        return LayoutInflater.from(mContext).inflate(resourceId, viewGroup, false);
    }

    public boolean isExpanded(int position) {
        // Goes through the allItems index, so the answer stays right after rows above the header
        // are shown or hidden.
        return expandedHeaders.contains(indexList.get(position));
    }

    /**
     * Shows the rows of the header at the given visible position right after it. With notify set
     * the header row is rebound as well, so its arrow follows.
     */
    public void expandItems(int position, boolean notify) {
        // Call only on a collapsed header: the loop does not check, and an expanded header would
        // get its rows inserted again. Example with [H, a, b, H, c] collapsed: position 1 maps to
        // index 3, c is inserted at position 2, insert ends at 2, and one row is notified at 2.
        int index = indexList.get(position);
        int insert = position;

        // Stops at the next header or at the end of allItems; a header with no rows inserts
        // nothing and notifies a zero-length range.
        for (int i = index + 1; i < allItems.size() && allItems.get(i).itemType != TYPE_HEADER; i++) {
            insert++;
            visibleItems.add(insert, allItems.get(i));
            indexList.add(insert, i);
        }
        expandedHeaders.add(index);

        // The inserted rows occupy position + 1 through insert, so their count is insert -
        // position.
        notifyItemRangeInserted(position + 1, insert - position);
        if (notify) {
            // With notify false the caller updates the header itself, as HeaderViewHolder does by
            // animating its arrow.
            notifyItemChanged(position);
        }
    }

    /**
     * Hides the rows shown after the header at the given visible position and returns how many
     * were hidden.
     */
    public int collapseItems(int position, boolean notify) {
        int count = 0;

        // Removes the rows after the header up to the next header or the end, which are the rows
        // expandItems inserted; on a collapsed header nothing is removed.
        while (position + 1 < visibleItems.size() && visibleItems.get(position + 1).itemType != TYPE_HEADER) {
            visibleItems.remove(position + 1);
            // position + 1 is an int, so List.remove(int) drops by position, which keeps indexList
            // parallel to visibleItems.
            indexList.remove(position + 1);
            count++;
        }
        // Looked up after the removals; the header's own position is unchanged by them.
        expandedHeaders.remove(indexList.get(position));

        // A count of zero notifies an empty range.
        notifyItemRangeRemoved(position + 1, count);
        if (notify) {
            notifyItemChanged(position);
        }
        return count;
    }

    /**
     * Returns true if the header is expanded afterwards.
     */
    public boolean toggleExpandedItems(int position, boolean notify) {
        if (isExpanded(position)) {
            collapseItems(position, notify);
            return false;
        }

        expandItems(position, notify);
        return true;
    }

    /**
     * Shows every row and marks every header expanded.
     */
    public void expandAll() {
        // A copy of allItems, so later splicing of visibleItems leaves allItems untouched.
        visibleItems = new ArrayList<>(allItems);
        indexList.clear();
        expandedHeaders.clear();

        for (int i = 0; i < allItems.size(); i++) {
            // Every row is visible at its own index, so indexList becomes 0, 1, …, size - 1.
            indexList.add(i);
            if (allItems.get(i).itemType == TYPE_HEADER) {
                expandedHeaders.add(i);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * A row of the list; itemType is its view type, TYPE_HEADER for a header.
     */
    public static class ListItem {
        public int itemType;

        public ListItem(int itemType) {
            this.itemType = itemType;
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View view) {
            super(view);
        }
    }

    /**
     * A tap on the header row expands or collapses its rows and turns the arrow.
     */
    public class HeaderViewHolder extends ViewHolder {
        ImageView arrow;

        public HeaderViewHolder(View view, ImageView arrow) {
            super(view);
            this.arrow = arrow;

            view.setOnClickListener(v -> {
                // NO_POSITION comes while the row is being removed or before layout; the tap is
                // ignored then.
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;

                // notify is false so a rebind does not snap the arrow; it animates here instead,
                // to 180 degrees for expanded and 0 for collapsed.
                arrow.animate().rotation(toggleExpandedItems(position, false) ? 180 : 0);
            });
        }

        public void bind(int position) {
            // Sets the arrow without animation to match the stored state whenever the row is
            // bound.
            arrow.setRotation(isExpanded(position) ? 180 : 0);
        }
    }
}

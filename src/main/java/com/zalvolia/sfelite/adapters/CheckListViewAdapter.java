/*
 * Backs a ListView of labelled checkboxes over a list of CheckListViewItem objects, writing each
 * tick straight into the item's checked state. getView reuses row views through a ViewHolder and
 * points the checkbox's tag at the current row's item, so the single listener on each row updates
 * the right item; any change sets hasChanges. Callers read the result through
 * getSelectedItemPositions or getItems.
 */
package com.zalvolia.sfelite.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zalvolia.sfelite.R;
import com.zalvolia.sfelite.object.utility.CheckListViewItem;

import java.util.ArrayList;
import java.util.List;

public class CheckListViewAdapter extends BaseAdapter {

    private LayoutInflater inflater;// to inflate custom layout
    private List<? extends CheckListViewItem> items, itemsCopy;
    /**
     * Set on the first checkbox change and never cleared by this class.
     */
    private boolean hasChanges;

    public CheckListViewAdapter(Context context, List<? extends CheckListViewItem> items) {

        this.inflater = LayoutInflater.from(context);
        // A null list becomes an empty one, so the count and lookups never see null.
        this.items = items == null ? new ArrayList<>() : items;
        this.itemsCopy = items == null ? new ArrayList<>() : items;
        hasChanges = false;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {

        return items.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.check_list_item_view, null);
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.text = (TextView) convertView.findViewById(R.id.item);
            viewHolder.checkbox = (CheckBox) convertView.findViewById(R.id.check);

            // Created once per new row; it reads the item from the checkbox tag at event time
            // instead of capturing position, since the row is reused for other positions.
            viewHolder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    CheckListViewItem listViewItem = (CheckListViewItem) viewHolder.checkbox.getTag();
                    listViewItem.setChecked(buttonView.isChecked());
                    hasChanges = true;
                }
            });
            convertView.setTag(viewHolder);
            viewHolder.checkbox.setTag(items.get(position));
        } else {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            // The tag must move to this row's item before setChecked below, because setChecked
            // fires the listener when the state changes and the listener writes into whichever
            // item the tag holds.
            holder.checkbox.setTag(items.get(position));
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.text.setText(items.get(position).getLabel());
        holder.checkbox.setChecked(items.get(position).isChecked());
        return convertView;
    }

    /**
     * Returns indices in list order, or an empty list when nothing is checked.
     */
    public ArrayList<Integer> getSelectedItemPositions() {
        ArrayList<Integer> positions = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isChecked()) {
                positions.add(i);
            }
        }
        return positions;
    }

    /**
     * Returns the list the adapter displays, so ticks made in the rows already show in its items.
     */
    public List<? extends CheckListViewItem> getItems() {
        return items;
    }

    public boolean hasChanges() {
        return this.hasChanges;
    }

    static class ViewHolder {
        protected TextView text;
        protected CheckBox checkbox;
    }
}

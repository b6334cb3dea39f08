/*
 * Shows a list of text rows in a RecyclerView with selection highlighting and text filtering. Two
 * lists are kept: objectsCopy holds every item given at construction, and objects holds the rows
 * currently shown, which filter rebuilds from objectsCopy. Selection lives on the items
 * themselves, so the toggle methods change the shared objects and then redraw every row. A row
 * click reaches the callback through the item stored as the view's tag, and only when a callback
 * was supplied.
 */
package com.zalvolia.sfelite.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvolia.sfelite.R;
import com.zalvolia.sfelite.object.utility.CustomListObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CustomListAdapter  extends RecyclerView.Adapter<CustomListAdapter.MyViewHolder> implements  View.OnClickListener{

    private Context context;
    /**
     * Both lists are new ArrayLists, so later changes to the caller's list don't change the rows.
     * The items are the same instances, though, so setSelected calls are visible to the caller
     * too.
     */
    private List<CustomListObject> objects, objectsCopy;
    private CustomListAdapterInterface customListAdapterInterface;
    /**
     * Only toggleSingleSelectWithObject sets this. Items that were already selected before its
     * first call are not cleared by it.
     */
    private CustomListObject lastSelected;

    public CustomListAdapter(Context plContext, List<CustomListObject> prlistData, CustomListAdapterInterface plCustomListInterface) {
        customListAdapterInterface = plCustomListInterface;
        context = plContext;
        objects =  prlistData != null ? new ArrayList<>(prlistData) : new ArrayList<CustomListObject>();
        objectsCopy = prlistData != null ? new ArrayList<>(prlistData) : new ArrayList<CustomListObject>();
    }

    /**
     * With this constructor the callback stays null, so onBindViewHolder leaves every row without
     * a click listener.
     */
    public CustomListAdapter(Context plContext, ArrayList<CustomListObject> prListData) {
        context = plContext;
        objects =  prListData != null ? new ArrayList<>(prListData) : new ArrayList<CustomListObject>();
        objectsCopy = prListData != null ? new ArrayList<>(prListData) : new ArrayList<CustomListObject>();
    }

    @Override
    public CustomListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_list_row, parent, false);
        return new CustomListAdapter.MyViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(CustomListAdapter.MyViewHolder holder, int position) {
        CustomListObject object = objects.get(position);

        holder.text.setText(object.getValue());

        // Listener and tag are set in both branches because holders are recycled and could
        // otherwise keep another item's tag.
        if(customListAdapterInterface != null) {
            holder.itemView.setOnClickListener(this);
            holder.itemView.setTag(object);
        } else {
            holder.itemView.setOnClickListener(null);
            holder.itemView.setTag(null);
        }

        // Colours are set in both branches so a recycled row does not keep the previous item's
        // highlight.
        if(object.isSelected()) {
            holder.divider.setBackgroundColor(context.getColor(R.color.md_white_1000));
            holder.text.setTextColor(context.getColor(R.color.md_white_1000));
            holder.itemView.setBackgroundColor(context.getColor(R.color.colorPrimaryDark));
        } else {
            holder.divider.setBackgroundColor(context.getColor(R.color.colorPrimaryDark));
            holder.text.setTextColor(context.getColor(R.color.black));
            holder.itemView.setBackgroundColor(context.getColor(R.color.md_white_1000));
        }
    }

    @Override
    public int getItemCount() {
        return objects.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView text;
        public FrameLayout divider;

        public MyViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.text);
            divider = itemView.findViewById(R.id.divider);
        }
    }

    public ArrayList<CustomListObject> getSelectedObjects() {

        ArrayList<CustomListObject> selectedObjects = new ArrayList<>();
        // Reads objectsCopy rather than objects, so selected items hidden by the current filter
        // are still returned.
        for(CustomListObject object : objectsCopy) {
            if(object.isSelected())
                selectedObjects.add(object);
        }
        return  selectedObjects;
    }

    /**
     * Flips the item's flag and redraws all rows; it returns false in every case.
     */
    public boolean toggleMultiSelectWithObject(CustomListObject prObject) {
        prObject.setSelected(!prObject.isSelected());
        notifyDataSetChanged();
        return false;
    }

    /**
     * Clears only the remembered item, then selects prObject. Calling it twice with the same item
     * leaves that item selected.
     */
    public void toggleSingleSelectWithObject(CustomListObject prObject){
        if(lastSelected != null) {
            lastSelected.setSelected(false);
        }
        prObject.setSelected(true);
        lastSelected = prObject;
        notifyDataSetChanged();
    }

    /**
     * Case-insensitive substring match against the full list. For example, text "an" keeps "Anna"
     * and "Dan" but drops "Bob", and clearing the text restores every item.
     */
    public void filter(CharSequence text) {

        objects.clear();

        for(CustomListObject object : objectsCopy) {
            if(object.getValue().toLowerCase(Locale.getDefault()).contains(text.toString().toLowerCase()))
                objects.add(object);
        }

        notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        // The tag holds the CustomListObject bound to this row, which onBindViewHolder sets only
        // when a callback exists.
        if(customListAdapterInterface != null)
            customListAdapterInterface.onCustomItemClick((CustomListObject)view.getTag());
    }

    public interface CustomListAdapterInterface {
        public void onCustomItemClick(CustomListObject prObject);
    }
}

/*
 * Backs a drop-down list of strings whose rows are DropDownItemView instances built with the
 * adapter's mode. The adapter holds the items, one selected value and a listener that it hands to
 * each row. setItems, removeItem and setSelectedItem change this state and call
 * notifyDataSetChanged so the list redraws. getView reuses rows through a ViewHolder tag and
 * rebinds each one from the current state.
 */
package com.qihoo.gamecenter.sdk.login.plugin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qihoo.gamecenter.sdk.login.plugin.login.view.DropDownItemView;

import java.util.ArrayList;

public class DropDownAdapter extends BaseAdapter {

    /**
     * Stored as each row's tag, so a recycled row view can be rebound without being rebuilt.
     */
    static class ViewHolder {
        DropDownItemView itemView;
    }

    @Override
    public Object getItem(int position) {
        return this.getItemAt(position);
    }

    /**
     * Raw list, but every element comes from a String array in setItems, so the String casts in
     * getItemAt and getView hold.
     */
    private ArrayList items;
    /**
     * May be null or a value no longer in items; it is only passed on to the rows.
     */
    private String selectedItem;

    private DropDownItemView.DropDownItemListener listener;
    private Context context;

    private String mode;

    public DropDownAdapter(Context context, String mode, DropDownItemView.DropDownItemListener listener) {
        this.context = context;
        this.items = new ArrayList();
        this.mode = mode;
        this.listener = listener;
    }

    public int getCount()
    {
        return this.items.size();
    }

    public long getItemId(int position)
    {
        // The id is the position, so ids shift whenever items are removed or replaced.
        return position;
    }

    public String getItemAt(int position)
    {
        return (String)this.items.get(position);
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        final ViewHolder holder;
        // A new row is created with the mode only when there is no view to recycle; a recycled
        // view already carries its holder in its tag.
        if (convertView == null)
        {
            holder = new ViewHolder();
            view = new DropDownItemView(this.context,mode);
            holder.itemView = (DropDownItemView)view;
            view.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)view.getTag();
        }
        // New and reused rows alike are rebound with the item, the selection, the listener, the
        // position and the total count.
        holder.itemView.bind((String)this.items.get(position), this.selectedItem, this.listener, position,this.items.size());
        return view;
    }

    public void removeItem(String item)
    {
        if (this.items.remove(item))
        {
            // When the removed item was the selection, the selection moves to the first remaining
            // item: for items a, b, c with b selected, removing b selects a. If the list is now
            // empty, the old value stays selected. Even when the item was absent, notify still
            // runs.
            if ((this.selectedItem != null) && (this.selectedItem.equals(item)) && (this.items.size() > 0)) {
                this.selectedItem = ((String)this.items.get(0));
            }
        }
        notifyDataSetChanged();
    }

    public void setItems(String[] newItems, String selectedItem)
    {
        // A null or empty array leaves the old items and the old selection untouched, so this call
        // cannot clear the list.
        if ((newItems == null) || (newItems.length == 0)) {
            return;
        }
        this.items.clear();
        this.selectedItem = selectedItem;
        // Items are added in array order, and duplicates are kept.
        for (String s : newItems) {
            this.items.add(s);
        }
        notifyDataSetChanged();
    }

    public void setSelectedItem(String selectedItem)
    {
        this.selectedItem = selectedItem;
        notifyDataSetChanged();
    }


}
